/*
 * Unchecked exception for SSO configuration errors; the message is passed on without a prefix.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception;

/**
 * sso设置异常
 */
public class SSOConfigException extends RuntimeException {
    public SSOConfigException(){

    }
    public SSOConfigException(String message){
        super(message);
    }
}
