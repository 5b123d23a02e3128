package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.util;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception.IdTokenProcessException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Base64;

/**
 * id_token 工具
 */
public final class JwtUtils {

    private JwtUtils() {
    }

    /**
     * 解析并校验 id_token，返回其载荷。No signing key is configured, so the signature part is
     * only required to be present; the header and payload must be JSON objects and exp, when
     * given, must lie in the future.
     */
    public static JsonNode decodeAndVerify(String idToken) {
        String[] parts = idToken.split("\\.", -1);
        if (parts.length != 3) {
            throw new IdTokenProcessException("不是有效的JWT");
        }
        JsonNode payload = decode(parts[1]);
        if (!decode(parts[0]).isObject() || !payload.isObject()) {
            throw new IdTokenProcessException("不是有效的JWT");
        }
        JsonNode exp = payload.get("exp");
        if (exp != null && exp.asLong() * 1000 < System.currentTimeMillis()) {
            throw new IdTokenProcessException("id_token 已过期");
        }
        return payload;
    }

    private static JsonNode decode(String part) {
        try {
            return JsonUtil.MAPPER.readTree(Base64.getUrlDecoder().decode(part));
        } catch (IOException | IllegalArgumentException e) {
            throw new IdTokenProcessException(e.getLocalizedMessage());
        }
    }
}
