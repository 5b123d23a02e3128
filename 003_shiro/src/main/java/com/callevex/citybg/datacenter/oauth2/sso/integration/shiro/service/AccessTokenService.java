/*
 * Handles the SSO server side of the OAuth2 login. It builds the authorize address the login
 * filter redirects to, trades the authorization code for tokens and builds the logout addresses.
 * getRedirectUrl(request) stores a random state in the HTTP session and checkState consumes it on
 * the callback, so the two must run in that order within one session. Settings come from
 * SsoProperties. Required ones are checked each time they are used and throw
 * PropertiesNotFoundException or SSOConfigException when empty.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception.PropertiesNotFoundException;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception.SSOConfigException;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.properties.SsoProperties;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@ConditionalOnClass(SsoProperties.class)
@EnableConfigurationProperties(SsoProperties.class)
@Configuration
public class AccessTokenService {

    @Autowired
    private SsoProperties ssoProperties;

    /**
     * State and nonce characters are drawn from this string, one SecureRandom index per character.
     */
    private final static String RANDOM_STR = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopgrstuvwxyz";

    private final static String LOGOUT_URL_PATTERN = "%s/oauth/remove/token?redirect_uri=%s&access_token=%s";

    private final static String AUTHORIZED_ADDRESS_PATTEN = "%s/oauth/authorize?client_id=%s&redirect_uri=%s&response_type=%s&state=%s";

    private static final ThreadLocal<String> NONCE = new ThreadLocal<>();

    private static final Random RANDOM = new SecureRandom();

    /**
     * State and nonce are each this many characters long.
     */
    private static final int RANDOM_VALUE_LENGTH = 32;

    private static final String STATE_ATTRIBUTE = "oauth2State";

    /**
     * Posts the code as a form to the token endpoint with HTTP Basic client credentials and
     * returns the JSON body as a raw map, which is null if there is no body. The redirect_uri
     * comes from the same getCallbackUrl used in the authorize request, so the two match.
     * RestTemplate throws its client or server error exceptions on 4xx or 5xx responses.
     */
    public Map<String, Object> getAccessToken(String code) {

        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        String base64Auth = getBase64ClientParam();
        headers.add("Authorization", "Basic " + base64Auth);
        MultiValueMap<String, String> param = new LinkedMultiValueMap<>();
        param.add("code", code);
        param.add("grant_type", "authorization_code");
        param.add("redirect_uri", getCallbackUrl());
        param.add("scope", "all");
        param.add("nonce", genNonce());
        final HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(param, headers);
        ResponseEntity<Map> response = restTemplate.postForEntity(getAccessTokenUri(), request, Map.class);
        return response.getBody();
    }

    /**
     * Unlike the request overload, this one does not store its state in the session.
     */
    public String getRedirectUrl() {
        return getAuthorizedAddress(getState());
    }

    /**
     * The authorize address with a fresh state, kept in the session for checkState.
     */
    public String getRedirectUrl(HttpServletRequest request) {
        String state = getState();
        request.getSession().setAttribute(STATE_ATTRIBUTE, state);
        return getAuthorizedAddress(state);
    }

    /**
     * Whether the callback brings the state kept in the session; a kept state is used once.
     */
    public boolean checkState(HttpServletRequest request) {
        // No session means no state was stored for this browser, so the check fails.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return false;
        }
        Object state = session.getAttribute(STATE_ATTRIBUTE);
        session.removeAttribute(STATE_ATTRIBUTE);
        // A null stored state gives false, even when the request has no state parameter.
        return Objects.nonNull(state) && state.equals(request.getParameter("state"));
    }


    public String getLogoutUrl(HttpServletRequest request,HttpServletResponse response) {
        String tokenId = "";

        Optional<Cookie> first = Arrays.stream(request.getCookies()).filter(s -> s.getName().equals("Admin-Token")).findFirst();
        if(first.isPresent()){
            tokenId =  first.get().getValue();
        }else{
            Object tokenObject = request.getSession(false).getAttribute("access_token");
            if(Objects.nonNull(tokenObject)){
                tokenId = tokenObject.toString();
            }
        }

        return String.format(LOGOUT_URL_PATTERN, ssoProperties.getSsoServer(),
                ssoProperties.getCallbackUrl(), tokenId);
    }

    public String getMsLogoutUrl(HttpServletRequest request) {
        Object tokenObject = request.getSession(false).getAttribute("access_token");
        if(Objects.nonNull(tokenObject)){
            String tokenId = tokenObject.toString();
            return String.format(LOGOUT_URL_PATTERN, ssoProperties.getSsoServer(),
                    ssoProperties.getCallbackUrl() + ssoProperties.getSsoLoginUrl(), tokenId);
        }

        return null;
    }

    public String getForbiddenUrl() {
        return ssoProperties.getForbiddenUrl();
    }


    public String getSsoLoginUrl() {
        return ssoProperties.getSsoLoginUrl();
    }

    private String getCallbackUrl() {
        String callbackUrl = ssoProperties.getCallbackUrl();
        if (StringUtils.isEmpty(callbackUrl)) {
            throw new SSOConfigException("单点登录回调地址不能为空，请配置oauth2:sso:callback-url值。");
        }
        if (callbackUrl.endsWith("/")) {
            return callbackUrl + "casLogin";
        }
        return callbackUrl + "/casLogin";
    }

    public String getIndexUrl() {
        String indexUrl = ssoProperties.getIndexUrl();
        if (!StringUtils.isEmpty(indexUrl)) {
            return indexUrl;
        }
        return "/";
    }

    private String getClientId() {
        String clientId = ssoProperties.getClientId();
        if (StringUtils.isEmpty(clientId)) {
            throw new PropertiesNotFoundException("oauth2.sso.clientId 不能为空");
        }
        return clientId;
    }

    private String getClientSecret() {
        String clientSecret = ssoProperties.getClientSecret();
        if (StringUtils.isEmpty(clientSecret)) {
            throw new PropertiesNotFoundException("oauth2.sso.client-secret 不能为空");
        }
        return clientSecret;
    }

    private String getAuthorizedAddress(String state) {
        // Always uses the public server address, unlike the token request. The response type is
        // already percent-encoded because it goes straight into the URL.
        return String.format(AUTHORIZED_ADDRESS_PATTEN, getSSoServer(false), getClientId(), getCallbackUrl(), "code%20id_token", state);
    }


    /**
     * Uses the inner address when asked, but the error message names sso-server in both cases.
     */
    private String getSSoServer(boolean enableInnerServer) {
        String ssoServerUrl = ssoProperties.getSsoServer();
        if(enableInnerServer){
            ssoServerUrl = ssoProperties.getSsoInnerServer();
        }

        if (StringUtils.isEmpty(ssoServerUrl)) {
            throw new PropertiesNotFoundException("oauth2.sso.sso-server 不能为空");
        }
        return ssoServerUrl;

    }

    private String getAccessTokenUri() {
        // Only the token request follows enableLocalAreaNetwork.
        return getSSoServer(ssoProperties.isEnableLocalAreaNetwork()) + "/oauth/token";
    }

    private String getBase64ClientParam() {
        // Client id and secret are joined by a colon, encoded as UTF-8 bytes, then Base64 encoded
        // for the Basic header.
        final byte[] authorization = (getClientId() + ":" + getClientSecret()).getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(authorization);
    }

    private static String genNonce() {
        final String nonce = randomString(RANDOM_VALUE_LENGTH);
        // Also stores the nonce for the current thread, besides returning it for the form.
        NONCE.set(nonce);
        return nonce;
    }

    private static String getState() {
        return randomString(RANDOM_VALUE_LENGTH);
    }

    private static String randomString(int length) {
        StringBuilder value = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            value.append(RANDOM_STR.charAt(RANDOM.nextInt(RANDOM_STR.length())));
        }
        return value.toString();
    }


}
