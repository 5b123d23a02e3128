/*
 * Shiro access filter that lets through the /casLogin path, the configured login URL and any
 * request whose subject already has a principal. Every other request is saved, so Shiro can return
 * the user to it after login. It is then redirected to the SSO authorize address built by
 * AccessTokenService, which stores a new state in the session. accessTokenService must be set
 * through the setter before the first redirect.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.filter;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.AccessTokenService;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;

public class Oauth2Filter extends AccessControlFilter {

    private AccessTokenService accessTokenService;

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {

        // 登陆地址放行
        if(pathsMatch("/casLogin", request) || pathsMatch(getLoginUrl(), request)){
            return true;
        }
        // Any failure while reading the subject counts as not logged in, so the request goes on to
        // onAccessDenied.
        try{
            Subject subject = getSubject(request, response);
            Object principal = subject.getPrincipal();
            return  !(principal == null);
        }catch(Exception e){

        }
        return false;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        try {
            // Saving the request is best-effort; if it fails, the redirect still happens.
            saveRequest(request);
        } catch (Exception ex) {

        }
        redirectToLogin(request, response);
        // Returning false tells Shiro the response has been handled and stops the filter chain.
        return  false;
    }

    /**
     * Each redirect to the SSO server carries a fresh state, kept in the session.
     */
    @Override
    protected void redirectToLogin(ServletRequest request, ServletResponse response) throws IOException {
        WebUtils.issueRedirect(request, response, accessTokenService.getRedirectUrl((HttpServletRequest) request));
    }

    public void setAccessTokenService(AccessTokenService accessTokenService) {
        this.accessTokenService = accessTokenService;
    }
}
