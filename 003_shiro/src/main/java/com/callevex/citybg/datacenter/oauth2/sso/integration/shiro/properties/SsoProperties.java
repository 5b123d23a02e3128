/*
 * Holds the SSO client settings that Spring Boot binds from properties under the oauth2.sso
 * prefix. AccessTokenService reads them to build the authorize, token and logout addresses. It
 * checks required values when it uses them, not at binding time, so a missing value fails only
 * when that address is first needed.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "oauth2.sso")
public class SsoProperties {
    /**
     * sso客户端在sso上注册的账号
     */
    private  String clientId;

    /**
     * 客户端密钥
     */
    private String clientSecret;

    /**
     * sso服务端地址
     */
    private String ssoServer;

    /**
     * sso内网地址
     */
    private String ssoInnerServer;

    private String ssoLoginUrl = "/oauth2";

    /**
     * 客户端上的回调地址
     */
    private String callbackUrl;

    /**
     * 指向客户端的指向的403地址
     */
    private String forbiddenUrl;

    /**
     * 指向客户端首页的地址
     */
    private String indexUrl = "/";

    /**
     * 启用内网
     */
    private  boolean enableLocalAreaNetwork;

    /**
     * When true, only the token request goes to ssoInnerServer; the authorize and logout addresses
     * still use ssoServer.
     */
    public boolean isEnableLocalAreaNetwork() {
        return enableLocalAreaNetwork;
    }

    public void setEnableLocalAreaNetwork(boolean enableLocalAreaNetwork) {
        this.enableLocalAreaNetwork = enableLocalAreaNetwork;
    }

    public void setForbiddenUrl(String forbiddenUrl) {
        this.forbiddenUrl = forbiddenUrl;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getSsoServer() {
        return ssoServer;
    }

    public void setSsoServer(String ssoServer) {
        this.ssoServer = ssoServer;
    }

    /**
     * Returned as configured; AccessTokenService adds /casLogin for the OAuth redirect_uri but
     * uses this value unchanged as the logout redirect.
     */
    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getForbiddenUrl() {
        return forbiddenUrl;
    }

    public String getSsoLoginUrl() {
        return ssoLoginUrl;
    }

    public void setSsoLoginUrl(String ssoLoginUrl) {
        this.ssoLoginUrl = ssoLoginUrl;
    }

    /**
     * Defaults to /, and AccessTokenService also falls back to / when this is set empty.
     */
    public String getIndexUrl() {
        return indexUrl;
    }

    public void setIndexUrl(String indexUrl) {
        this.indexUrl = indexUrl;
    }

    public String getSsoInnerServer() {
        return ssoInnerServer;
    }

    public void setSsoInnerServer(String ssoInnerServer) {
        this.ssoInnerServer = ssoInnerServer;
    }
}
