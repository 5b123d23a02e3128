/*
 * Unchecked exception for token access failures; the message is passed on unchanged, without a
 * prefix.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception;

/**
 * token访问异常
 */
public class TokenAccessException extends RuntimeException{
    public TokenAccessException(){

    }
    public TokenAccessException(String message){
        super(message);
    }
}
