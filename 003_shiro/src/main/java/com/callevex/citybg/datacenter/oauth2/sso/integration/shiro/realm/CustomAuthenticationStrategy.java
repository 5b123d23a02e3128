/*
 * Authentication strategy that still requires at least one realm to succeed. It makes a failure in
 * the given user realm type end the login at once, with that realm's own message, as long as no
 * earlier realm has produced principals. Otherwise results are merged as in the parent strategy.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.realm;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.pam.AtLeastOneSuccessfulStrategy;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.realm.Realm;

public class CustomAuthenticationStrategy extends AtLeastOneSuccessfulStrategy {
    private final Class<? extends AuthorizingRealm> userRealmClass;

    public CustomAuthenticationStrategy(Class<? extends AuthorizingRealm> userRealmClass) {
        this.userRealmClass = userRealmClass;
    }

    @Override
    public AuthenticationInfo afterAttempt(Realm realm, AuthenticationToken token, AuthenticationInfo singleRealmInfo, AuthenticationInfo aggregateInfo, Throwable t) throws AuthenticationException {
        AuthenticationInfo info;
        // Shiro's starting aggregate has no principals until a realm succeeds. Example: the user
        // realm throws "bad password" first, so that message is rethrown. If an earlier realm had
        // succeeded, its principals are non-null and the failure is ignored.
        if (userRealmClass.isAssignableFrom(realm.getClass()) && aggregateInfo.getPrincipals() == null && t != null) {
            throw new AuthenticationException(t.getLocalizedMessage());
        } else {
            if (aggregateInfo == null) {
                info = singleRealmInfo;
            } else {
                info = merge(singleRealmInfo, aggregateInfo);
            }
        }
        return info;
    }
}
