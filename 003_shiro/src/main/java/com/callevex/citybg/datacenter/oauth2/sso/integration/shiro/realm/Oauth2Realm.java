/*
 * Shiro realm that authenticates only Oauth2UsernamePasswordToken logins, built from user details
 * the SSO server already vouched for. It adds no authorization data.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.realm;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.authc.Oauth2UsernamePasswordToken;
import com.callevex.citybg.datacenter.authentication.user.common.domain.entity.Oauth2User;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * oauth2 realm
 */
public class Oauth2Realm extends AuthorizingRealm {
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // Null means this realm grants no roles or permissions.
        return null;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        if(token instanceof Oauth2UsernamePasswordToken){
            Oauth2UsernamePasswordToken usernamePasswordToken = (Oauth2UsernamePasswordToken) token;
            Oauth2User userDetails = usernamePasswordToken.getUserDetails();
            // The Oauth2User itself becomes the principal, which Oauth2Filter checks for null. Its
            // password is the stored credential that the realm's credentials matcher compares with
            // the token.
            return new SimpleAuthenticationInfo(userDetails, userDetails.getPassword(), getName());
        }
        return null;
    }

    @Override
    public boolean supports(AuthenticationToken token) {
        // Makes Shiro skip this realm for every other token type, so doGetAuthenticationInfo's
        // null branch is not reached through normal dispatch.
        return token instanceof Oauth2UsernamePasswordToken;
    }
}
