/*
 * Supplies DefaultSsoLoginSuccessHandler as the SSO login success handler unless the application
 * defines its own.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.config;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.DefaultSsoLoginSuccessHandler;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.SsoLoginSuccessHandler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 单点登录配置
 */
@Configuration
public class SsoConfig {

    /**
     * Any SsoLoginSuccessHandler bean of the application takes precedence, and this default is
     * then not created.
     */
    @ConditionalOnMissingBean(SsoLoginSuccessHandler.class)
    @Bean
    public SsoLoginSuccessHandler ssoLoginSuccessHandler() {
        return new DefaultSsoLoginSuccessHandler();
    }
}
