package com.callevex.citybg.datacenter.oauth2.sso.integration.security.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@ConfigurationProperties(prefix = "callevex.oauth2.token.store")
@Configuration
/**
 * 配置token存储位置
 * 默认存储在redis
 */
public class TokenStoreProperties {
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Bound from callevex.oauth2.token.store.type; when the property is unset, the type stays
     * "redis".
     */
    private String type="redis";

    public String getType() {
        return type;
    }

}
