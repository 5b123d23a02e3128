/*
 * Holds the security.* settings bound by Spring Boot, with Lombok-generated accessors. It has a
 * logout URL plus two string arrays, and each is null when unset.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.security.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "security")
@Data
public class SecurityProperties {

    private String logoutUrl;
    /**
     * 匿名访问用户
     */
    private String[] anonymous;
    /**
     * 用户权限配置
     */
    private String[] permitAll;
}
