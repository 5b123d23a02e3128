package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.AccessControlFilter;

public class Oauth2Filter extends AccessControlFilter {

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {

        // 登陆地址放行
        if(pathsMatch("/casLogin", request) || pathsMatch(getLoginUrl(), request)){
            return true;
        }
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
            saveRequest(request);
        } catch (Exception ex) {

        }
        redirectToLogin(request, response);
        return  false;
    }
}
