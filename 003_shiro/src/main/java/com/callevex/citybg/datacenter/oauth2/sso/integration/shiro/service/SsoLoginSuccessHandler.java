/*
 * Handler for a decoded SSO login payload: match decides whether this handler applies, and the
 * default handle logs the user into Shiro from the payload's sub field.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.authc.Oauth2UsernamePasswordToken;
import com.callevex.citybg.datacenter.authentication.user.common.domain.entity.Oauth2User;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.util.JsonUtil;

import java.util.Objects;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;

/**
 * sso登录处理接口
 */
public interface SsoLoginSuccessHandler {

    boolean match(JsonNode jsonNode);

    default void handle(JsonNode jsonNode){
        // toString on the node gives its JSON text, so sub is expected to hold the user object as
        // JSON.
        String userJson = jsonNode.get("sub").toString();
        Oauth2User userDetails = JsonUtil.toObject(userJson, Oauth2User.class);
        if(Objects.nonNull(userDetails)){
            UsernamePasswordToken token = new Oauth2UsernamePasswordToken(userDetails);
            Subject subject = SecurityUtils.getSubject();
            // Login goes through Oauth2Realm, the realm that supports this token type, and the
            // user becomes the subject's principal.
            subject.login(token);
        }else{
            throw new RuntimeException("用户信息获取失败");
        }
    }
}
