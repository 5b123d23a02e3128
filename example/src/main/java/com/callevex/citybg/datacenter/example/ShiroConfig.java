/*
 * Builds the host's Shiro stack. One Ehcache-backed cache manager is shared by the in-memory
 * account realm and the web security manager. A filter factory then decides, path by path, what is
 * open to anyone, what logs out, and what needs a signed-in or remembered user.
 */
package com.callevex.citybg.datacenter.example;

import java.util.LinkedHashMap;
import java.util.Map;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.authc.RuoYiShiroConfigTemplate;
import net.sf.ehcache.CacheManager;
import org.apache.shiro.cache.ehcache.EhCacheManager;
import org.apache.shiro.realm.SimpleAccountRealm;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The host's own Shiro configuration; the template adds single sign-on to it.
 */
@Configuration
public class ShiroConfig extends RuoYiShiroConfigTemplate {

    /**
     * Ehcache's own VM-wide cache manager, so that more than one context can run in one VM.
     */
    @Bean
    public EhCacheManager ehCacheManager() {
        EhCacheManager cacheManager = new EhCacheManager();
        cacheManager.setCacheManager(CacheManager.create());
        return cacheManager;
    }

    /**
     * The host's own accounts.
     */
    @Bean
    public SimpleAccountRealm userRealm(EhCacheManager cacheManager) {
        SimpleAccountRealm realm = new SimpleAccountRealm("userRealm");
        // Two fixed accounts with no roles; their login names become the principals that /user
        // reports.
        realm.addAccount("admin", "admin123");
        realm.addAccount("ry", "ry123456");
        realm.setCacheManager(cacheManager);
        return realm;
    }

    @Bean
    public DefaultWebSecurityManager securityManager(SimpleAccountRealm userRealm, EhCacheManager cacheManager) {
        // The single-realm constructor makes the host realm the only realm registered here.
        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager(userRealm);
        securityManager.setCacheManager(cacheManager);
        return securityManager;
    }

    @Bean
    public ShiroFilterFactoryBean shiroFilterFactoryBean(DefaultWebSecurityManager securityManager) {
        ShiroFilterFactoryBean shiroFilter = new ShiroFilterFactoryBean();
        shiroFilter.setSecurityManager(securityManager);
        // Unauthenticated requests for protected paths are redirected here, and the controller
        // then forwards them to the static form.
        shiroFilter.setLoginUrl("/login");
        // Shiro matches chain definitions in insertion order, and the first match wins, so the
        // catch-all pattern must stay last.
        Map<String, String> chain = new LinkedHashMap<>();
        chain.put("/login", "anon");
        chain.put("/login.html", "anon");
        chain.put("/logout", "logout");
        // The SSO callback and the client-info endpoint must answer before any sign-in, because
        // the SSO server's redirect arrives with no signed-in user.
        chain.put("/casLogin", "anon");
        chain.put("/oauth/getClientInfo", "anon");
        // The user filter admits authenticated or remembered subjects and redirects everyone else
        // to the login URL.
        chain.put("/**", "user");
        shiroFilter.setFilterChainDefinitionMap(chain);
        return shiroFilter;
    }
}
