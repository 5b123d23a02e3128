package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.authc;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.realm.Oauth2Realm;

import org.apache.shiro.cache.ehcache.EhCacheManager;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Bean;

public abstract class RuoYiShiroConfigTemplate {

    /**
     * Oauth2身份验证领域
     */
    @Bean("oauth2Realm")
    @ConditionalOnBean(value = EhCacheManager.class)
    public Oauth2Realm oauth2Realm(EhCacheManager cacheManager) {
        // This bean is created only when an EhCacheManager bean exists, and the realm shares that
        // cache manager.
        Oauth2Realm oauth2Realm = new Oauth2Realm();
        oauth2Realm.setCacheManager(cacheManager);
        return oauth2Realm;
    }
}
