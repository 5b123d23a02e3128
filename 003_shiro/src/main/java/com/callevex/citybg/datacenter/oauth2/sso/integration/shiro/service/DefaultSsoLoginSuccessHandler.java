/*
 * Fallback login handler, registered only when no other SsoLoginSuccessHandler bean exists. Its
 * match accepts any payload, so the interface's default handle always applies.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Configuration;

/**
 * 默认登录处理器
 */
@Configuration
@ConditionalOnMissingBean(SsoLoginSuccessHandler.class)
public class DefaultSsoLoginSuccessHandler implements SsoLoginSuccessHandler {
    @Override
    public boolean match(JsonNode jsonNode) {
        return true;
    }
}
