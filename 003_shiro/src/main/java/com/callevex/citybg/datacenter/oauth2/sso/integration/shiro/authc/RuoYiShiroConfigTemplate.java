/*
 * Defines two Spring beans for OAuth2 single sign-on: an Oauth2Realm backed by the host's EhCache
 * manager, and an Oauth2SecurityManager that joins the host's realm, the OAuth2 realm and a filter
 * factory carrying the OAuth2 filter. The class is abstract, so these beans exist only through a
 * subclass used as configuration.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.authc;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.bean.Oauth2SecurityManager;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.bean.Oauth2ShiroFilterFactoryBean;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.filter.Oauth2Filter;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.realm.Oauth2Realm;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.AccessTokenService;

import org.apache.shiro.cache.ehcache.EhCacheManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Bean;

public abstract class RuoYiShiroConfigTemplate {

    /**
     * Oauth2身份验证领域
     */
    @Bean("oauth2Realm")
    @ConditionalOnBean(value = EhCacheManager.class)
    public Oauth2Realm oauth2Realm(EhCacheManager cacheManager) {
        // Created only when an EhCacheManager bean exists; the realm then caches through it.
        Oauth2Realm oauth2Realm = new Oauth2Realm();
        oauth2Realm.setCacheManager(cacheManager);
        return oauth2Realm;
    }

    /**
     * Joins the oauth2 parts to the host's DefaultWebSecurityManager and ShiroFilterFactoryBean.
     * The filters and the filter factory are made here with new: as beans they would become
     * servlet filters of their own.
     */
    @Bean
    public Oauth2SecurityManager oauth2SecurityManager(AuthorizingRealm userRealm, Oauth2Realm oauth2Realm, AccessTokenService accessTokenService) {
        Oauth2Filter oauth2Filter = new Oauth2Filter();
        oauth2Filter.setLoginUrl(accessTokenService.getRedirectUrl());
        // One AccessTokenService instance is shared by the filter and the factory, so both read
        // the same SSO URLs.
        oauth2Filter.setAccessTokenService(accessTokenService);
        Oauth2ShiroFilterFactoryBean filterFactoryBean = new Oauth2ShiroFilterFactoryBean();
        filterFactoryBean.setOauth2Filter(oauth2Filter);
        filterFactoryBean.setAccessTokenService(accessTokenService);
        // The host's realm arrives as userRealm and becomes the manager's default realm; the
        // factory is attached here, before post-processing can reach the host's
        // ShiroFilterFactoryBean.
        Oauth2SecurityManager securityManager = new Oauth2SecurityManager(userRealm, oauth2Realm);
        securityManager.setFilterFactoryBean(filterFactoryBean);
        return securityManager;
    }
}
