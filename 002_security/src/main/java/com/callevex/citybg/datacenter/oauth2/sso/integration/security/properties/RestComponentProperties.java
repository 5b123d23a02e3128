/*
 * Binds the rest.oauth2.* settings, with Lombok-generated accessors, for the route call, the
 * remote portal lookups and the client-info endpoint. Unset booleans are false here.
 * PortalUserComponent's condition, by contrast, treats a missing enable-user-permission property
 * as true.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.security.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "rest.oauth2")
@Data
public class RestComponentProperties {
    /**
     * 用户认证地址
     */
    private String certificationUrl;
    /**
     * 用户对接地址
     */
    private String certificationInnerUrl;

    /**
     * 用户鉴权地址（portal，权限数据）
     */
    private String certificationManagerUrl;
    /**
     * 回调地址
     */
    private String callBackUrl;
    /**
     * 客户端id
     */
    private String clientId;

    /**
     * 是否启用用户权限字段
     */
    private boolean enableUserPermission;

    /**
     * 是否开启OAUTH鉴权和认证
     */
    private boolean enable;

    /**
     * 是否rest远程调用
     */
    private boolean restEnable;
}
