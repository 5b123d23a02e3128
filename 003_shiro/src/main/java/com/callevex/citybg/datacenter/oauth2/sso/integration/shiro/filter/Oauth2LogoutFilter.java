/*
 * Shiro logout filter that picks the address to send the user to after logout. A session that
 * carries the oauth2IsLogin marker with value isLogin goes to the SSO server's token removal
 * address. Any other request goes to the filter's configured redirect URL. Shiro's LogoutFilter
 * asks for this URL before logging the subject out, so the session attributes can still be read
 * here.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.filter;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.AccessTokenService;

import java.util.Objects;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.LogoutFilter;

/**
 * oauth2 注销过滤器
 */
public class Oauth2LogoutFilter extends LogoutFilter {

    private AccessTokenService accessTokenService;

    @Override
    public final String getRedirectUrl(ServletRequest request, ServletResponse response, Subject subject) {
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        HttpServletResponse httpServletResponse = (HttpServletResponse) response;
        // getSession(false) avoids creating a session for a request that has none; no session
        // means the plain redirect is used.
        HttpSession session = httpServletRequest.getSession(false);
        Object attribute = session == null ? null : session.getAttribute("oauth2IsLogin");
        if(Objects.nonNull(attribute) && attribute.toString().equals("isLogin")){
            // The marker is removed, so a second logout from the same session falls back to the
            // plain redirect.
            session.removeAttribute("oauth2IsLogin");
            return accessTokenService.getLogoutUrl(httpServletRequest,httpServletResponse);
        }
        return getRedirectUrl();
    }

    public AccessTokenService getAccessTokenService() {
        return accessTokenService;
    }

    public void setAccessTokenService(AccessTokenService accessTokenService) {
        this.accessTokenService = accessTokenService;
    }
}
