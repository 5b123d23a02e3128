/*
 * Unchecked exception for missing user information, carrying only the given message.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception;

/**
 * 用户信息未找到
 */
public class UserNotFoundException extends RuntimeException{
    public UserNotFoundException(String message) {
        super(message);
    }
}
