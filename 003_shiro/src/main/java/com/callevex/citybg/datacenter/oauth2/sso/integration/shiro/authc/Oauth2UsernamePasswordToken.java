/*
 * Wraps an Oauth2User as a Shiro username-password token built from its login name and password,
 * keeping the whole user for the realm.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.authc;

import com.callevex.citybg.datacenter.authentication.user.common.domain.entity.Oauth2User;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * Oauth2用户名密码 令牌类
 */
public class Oauth2UsernamePasswordToken extends UsernamePasswordToken {

    private final Oauth2User userDetails;

    public Oauth2UsernamePasswordToken(Oauth2User userDetails) {
        super(userDetails.getLoginName(), userDetails.getPassword());
        this.userDetails = userDetails;
        // Every token built here asks for remember-me.
        super.setRememberMe(true);
    }

    public Oauth2User getUserDetails() {
        return userDetails;
    }
}
