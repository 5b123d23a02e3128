/*
 * Adds OAuth2 login and SSO logout to an existing Shiro filter factory and rewrites its URL chain,
 * so /casLogin is open and the SSO login URL runs the oauth2 filter. The catch-all pattern's
 * definition is held in a field between its removal and its re-insertion. The SSO login URL comes
 * from the shared AccessTokenService. The oauth2 filter and the token service must be set before
 * processAfterBean runs.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.bean;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.filter.Oauth2Filter;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.filter.Oauth2LogoutFilter;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.AccessTokenService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.springframework.util.StringUtils;

/**
 * Shiro过滤器，增加Oauth2过滤器
 */
public class Oauth2ShiroFilterFactoryBean extends ShiroFilterFactoryBean {

    private Oauth2Filter oauth2Filter;
    private AccessTokenService accessTokenService;

    private static final String OAUTH2_FILTER_NAME = "oauth2";
    /**
     * Putting a filter under this name replaces any filter the host had registered as logout.
     */
    private static final String LOGOUT_FILTER_NAME = "logout";

    private String matchAllPattern = "/**";
    /**
     * Starts empty, so when no catch-all definition has been cached, def is null and no catch-all
     * entry is put back.
     */
    private Map<String, String> matchAllPatternDefinitions = new HashMap<>();

    /**
     * The oauth2 and logout filters are registered and the chain is rebuilt. The catch-all entry
     * is removed and re-put, so in an insertion-ordered map it moves behind /casLogin and the SSO
     * login URL, which are then matched first.
     */
    public ShiroFilterFactoryBean processAfterBean(ShiroFilterFactoryBean shiroBean) {
        Map<String, Filter> filters = shiroBean.getFilters();
        // 注入过滤器
        filters.put(OAUTH2_FILTER_NAME, getOauth2Filter());
        // 注销过滤器，经由sso登录的用户注销时跳转到sso服务端
        Oauth2LogoutFilter logoutFilter = new Oauth2LogoutFilter();
        logoutFilter.setAccessTokenService(getAccessTokenService());
        filters.put(LOGOUT_FILTER_NAME, logoutFilter);
        //获取过滤链定义
        Map<String, String> filterChainDefinitionMap = shiroBean.getFilterChainDefinitionMap();
        //首先缓存/**的定义并把它从过滤链定义中去除
        removeAndCacheAllPattenDefinitions(filterChainDefinitionMap);

        //放行/casLogin
        filterChainDefinitionMap.put("/casLogin", "anon");

        //单点登录url设置oauth2过滤器，并重新加入缓存的/**定义
        String ssoLoginUrl = getAccessTokenService().getSsoLoginUrl();
        String def = matchAllPatternDefinitions.get(matchAllPattern);
        if (matchAllPattern.equals(ssoLoginUrl)) {
            if (StringUtils.hasText(def)) {
                filterChainDefinitionMap.put(ssoLoginUrl, OAUTH2_FILTER_NAME + "," + def);
            } else {
                filterChainDefinitionMap.put(ssoLoginUrl, OAUTH2_FILTER_NAME);
            }
        } else {
            filterChainDefinitionMap.put(ssoLoginUrl, OAUTH2_FILTER_NAME);
            if (StringUtils.hasText(def)) {
                filterChainDefinitionMap.put(matchAllPattern, def);
            }
        }
        //加入过滤链定义
        shiroBean.setFilterChainDefinitionMap(filterChainDefinitionMap);
        // The bean returned is the one passed in, now carrying the rebuilt chain.
        return shiroBean;
    }

    private void removeAndCacheAllPattenDefinitions(Map<String, String> filterChainDefinitionMap) {
        setAllPattenDefinition(filterChainDefinitionMap);
        removeAllPattenDefinitions(filterChainDefinitionMap);
    }

    private void removeAllPattenDefinitions(Map<String, String> filterChainDefinitionMap) {
        filterChainDefinitionMap.remove(matchAllPattern);
    }

    private void setAllPattenDefinition(Map<String, String> filterChainDefinitionMap) {
        String s = filterChainDefinitionMap.get(matchAllPattern);
        // Only a non-empty definition replaces the cache; otherwise the map from an earlier call,
        // if any, stays.
        if (!StringUtils.isEmpty(s)) {
            Map<String, String> patten = new HashMap<>();
            patten.put(matchAllPattern, s);
            this.matchAllPatternDefinitions = patten;
        }
    }

    /**
     * Changes which key is treated as the catch-all; it must be set before processAfterBean to
     * take effect.
     */
    public void setMatchAllPattern(String pattern) {
        this.matchAllPattern = pattern;
    }

    public Oauth2Filter getOauth2Filter() {
        return oauth2Filter;
    }

    public void setOauth2Filter(Oauth2Filter oauth2Filter) {
        this.oauth2Filter = oauth2Filter;
    }

    public AccessTokenService getAccessTokenService() {
        return accessTokenService;
    }

    public void setAccessTokenService(AccessTokenService accessTokenService) {
        this.accessTokenService = accessTokenService;
    }
}
