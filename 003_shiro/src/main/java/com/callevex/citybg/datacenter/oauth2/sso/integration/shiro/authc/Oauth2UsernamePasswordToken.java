package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.authc;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * Oauth2用户名密码 令牌类
 */
public class Oauth2UsernamePasswordToken extends UsernamePasswordToken {

    private final UserDetails userDetails;

    public Oauth2UsernamePasswordToken(UserDetails userDetails) {
        super(userDetails.getLoginName(), userDetails.getPassword());
        this.userDetails = userDetails;
        // Every token built from SSO user details asks Shiro for remember-me; this constructor
        // gives no way to turn it off.
        super.setRememberMe(true);
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }
}
