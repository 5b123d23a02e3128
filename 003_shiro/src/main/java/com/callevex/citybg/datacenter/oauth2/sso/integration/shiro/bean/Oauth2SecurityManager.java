/*
 * Post-processes the host's Shiro beans so OAuth2 login runs beside the existing login. A
 * ShiroFilterFactoryBean is handed to the attached Oauth2ShiroFilterFactoryBean. A
 * DefaultWebSecurityManager has its realms replaced by the OAuth2 realm followed by the original
 * realm, under a ModularRealmAuthenticator. setFilterFactoryBean must be called before
 * post-processing starts.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.bean;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.realm.CustomAuthenticationStrategy;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.realm.Oauth2Realm;

import java.util.Collection;

import org.apache.shiro.authc.Authenticator;
import org.apache.shiro.authc.pam.ModularRealmAuthenticator;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.Ordered;

/**
 * Shiro 安全管理器. As an Ordered post-processor it is registered before the host's
 * ShiroFilterFactoryBean, so it reaches the host's security manager and filter factory.
 */
public class Oauth2SecurityManager extends DefaultWebSecurityManager implements BeanPostProcessor, Ordered {

    /**
     * 原有的realm
     */
    private AuthorizingRealm singleRealm;
    /**
     * Oauth2验证域
     */
    private Oauth2Realm oauth2Realm;
    /**
     * 默认的用户验证域
     */
    private Class<? extends AuthorizingRealm> userRealmClass;
    /**
     * 加入oauth2过滤器的过滤器工厂
     */
    private Oauth2ShiroFilterFactoryBean filterFactoryBean;

    public Oauth2SecurityManager(AuthorizingRealm singleRealm, Oauth2Realm oauth2Realm) {
        // The original realm also becomes this manager's own realm.
        super(singleRealm);
        this.singleRealm = singleRealm;
        this.oauth2Realm = oauth2Realm;
        // Defaults to the runtime class of the original realm; it is read each time an
        // authenticator is built.
        this.userRealmClass = singleRealm.getClass();
    }

    public DefaultWebSecurityManager processAfterBean(DefaultWebSecurityManager manager) throws BeansException {
        Collection<Realm> realms = manager.getRealms();
        // Whatever realms the host manager held are dropped, so only these two remain; e.g. a
        // manager holding [userRealm] ends with [oauth2Realm, userRealm].
        realms.clear();
        realms.add(oauth2Realm); //先加入oauth2Realm
        realms.add(singleRealm); //再加入原有的singleRealm
        // The new authenticator gets the same collection, in this order, and replaces the host's
        // authenticator together with its strategy.
        manager.setAuthenticator(getAuthenticator(realms));
        return manager;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof ShiroFilterFactoryBean) {
            return filterFactoryBean.processAfterBean((ShiroFilterFactoryBean) bean);
        }
        if (bean instanceof DefaultWebSecurityManager) {
            return processAfterBean((DefaultWebSecurityManager) bean);
        }
        // Any other bean passes through unchanged.
        return bean;
    }

    @Override
    public int getOrder() {
        // Lowest precedence puts this processor after the other ordered post-processors.
        return Ordered.LOWEST_PRECEDENCE;
    }

    public void setFilterFactoryBean(Oauth2ShiroFilterFactoryBean filterFactoryBean) {
        this.filterFactoryBean = filterFactoryBean;
    }

    public Class<? extends AuthorizingRealm> getUserRealmClass() {
        return userRealmClass;
    }

    public void setUserRealmClass(Class<? extends AuthorizingRealm> userRealmClass) {
        this.userRealmClass = userRealmClass;
    }

    public Oauth2Realm getOauth2Realm() {
        return oauth2Realm;
    }

    public void setOauth2Realm(Oauth2Realm oauth2Realm) {
        this.oauth2Realm = oauth2Realm;
    }

    Authenticator getAuthenticator(Collection<Realm> realms) {
        ModularRealmAuthenticator authenticator = new ModularRealmAuthenticator();
        // The realm class is read when the authenticator is built, so a later setUserRealmClass
        // call does not affect an authenticator that already exists.
        authenticator.setAuthenticationStrategy(new CustomAuthenticationStrategy(getUserRealmClass()));
        authenticator.setRealms(realms);
        return authenticator;
    }
}
