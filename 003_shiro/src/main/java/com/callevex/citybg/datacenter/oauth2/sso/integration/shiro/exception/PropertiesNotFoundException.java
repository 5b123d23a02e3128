/*
 * Unchecked exception for missing required settings; the message constructor puts
 * DEFAULT_ERROR_MESSAGE before the detail and logs that text at error level.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 属性检测异常
 */
public class PropertiesNotFoundException extends RuntimeException {
    public static final String DEFAULT_ERROR_MESSAGE = "参数检测异常，异常信息为：";
    private static final Logger logger = LoggerFactory.getLogger(PropertiesNotFoundException.class);

    public PropertiesNotFoundException() {
    }

    public PropertiesNotFoundException(String message) {
        super(DEFAULT_ERROR_MESSAGE + message);
        // Logging happens when the exception is built, so it is logged even if a caller later
        // catches it.
        logger.error(DEFAULT_ERROR_MESSAGE + message);
    }
}
