/*
 * Holds one shared Jackson mapper and a lenient string-to-object conversion. The same mapper is
 * also used for raw tree parsing of token parts.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具
 */
public final class JsonUtil {

    /**
     * Properties the target type lacks are passed over.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    /**
     * 将json字符串转为对象，无法转换时返回null
     */
    public static <T> T toObject(String json, Class<T> tClass) {
        try {
            // A malformed document, or one that does not fit the target type, yields null instead
            // of an exception, so callers must check for null.
            return MAPPER.readValue(json, tClass);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
