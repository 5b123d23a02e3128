/*
 * Maps the SSO login URL to a forward to the root path when an AccessTokenService bean exists.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.config;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.properties.SsoProperties;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.AccessTokenService;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Oauth2资源的配置
 */
@ConditionalOnClass({SsoProperties.class})
@Configuration
public class Oauth2ResourceConfig implements WebMvcConfigurer {

    // Optional, so this configuration loads without the SSO service; null then means no view
    // controller is added.
    @Autowired(required = false)
    private AccessTokenService accessTokenService;

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        if (Objects.nonNull(accessTokenService)) {
            String loginUrl = accessTokenService.getSsoLoginUrl();
            if (!loginUrl.contains("*")) {
                registry.addViewController(loginUrl).setViewName("forward:/");
            }
        }
    }
}
