/*
 * Unchecked exception for id token parsing failures; the message constructor puts
 * DEFAULT_ERROR_MESSAGE before the given detail.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception;

/**
 * idToken解析异常
 */
public class IdTokenProcessException extends RuntimeException{

    public static final String DEFAULT_ERROR_MESSAGE = "ID_TOKEN 解析异常，异常信息为：";

    public IdTokenProcessException() {

    }
    public IdTokenProcessException(String message) {
        super(DEFAULT_ERROR_MESSAGE + message);
    }
}
