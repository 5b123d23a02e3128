/*
 * Handles the SSO callback at /casLogin. After checking state, it trades the code for tokens and
 * lets SsoLoginSuccessHandler accept or reject the verified id_token and log the user in. It then
 * stores the access token in the session and redirects to the saved GET request or the index URL.
 * Failures surface as TokenAccessException or UserNotFoundException.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception.TokenAccessException;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception.UserNotFoundException;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.AccessTokenService;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.SsoLoginSuccessHandler;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.util.JwtUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.util.SavedRequest;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Oauth2认证控制器
 */

@Controller
public class Oauth2LoginController {

    @Autowired
    private AccessTokenService accessTokenService;

    @Autowired
    private SsoLoginSuccessHandler ssoLoginSuccessHandler;

    @RequestMapping("/casLogin")
    public void casLogin(@RequestParam("code") String code, HttpServletRequest request, HttpServletResponse response, ModelMap mmap) throws IOException {
        // 校验state，只接受本会话发起的登录
        if (!accessTokenService.checkState(request)) {
            throw new TokenAccessException("单点登录state校验失败");
        }
        // 根据code获取令牌
        Map<String, Object> tokenInfo = getAccessTokens(code);

        // With no id_token in the response, the handler's match and handle steps are skipped, and
        // login then depends on the subject already having a principal.
        Object id_token = tokenInfo.get("id_token");
        if (Objects.nonNull(id_token)) {
            JsonNode node = JwtUtils.decodeAndVerify(id_token.toString());
            // 实现自定义判断
            if (!ssoLoginSuccessHandler.match(node)) {
                if (StringUtils.isEmpty(accessTokenService.getForbiddenUrl())) {
                    // 跳转到登录页面
                    response.sendRedirect(request.getContextPath() + "/login");
                } else {
                    // 跳转到禁止访问页面
                    response.sendRedirect(accessTokenService.getForbiddenUrl());
                }
                // Returning here leaves the access token unstored and the session unmarked.
                return;
            }
            // 校验通过，实现自定义处理逻辑
            ssoLoginSuccessHandler.handle(node);
        }
        Subject subject = SecurityUtils.getSubject();
        // The access token is stored before the principal check, so it is saved even when that
        // check then throws.
        setAccessToken(request, tokenInfo);
        // 获取到用户信息
        if (!Objects.isNull(subject) && !Objects.isNull(subject.getPrincipal())) {
            HttpSession session = request.getSession(false);
            session.setAttribute("oauth2IsLogin", "isLogin");

            redirectToSavedRequest(request, response, accessTokenService.getIndexUrl());
        } else {
            throw new UserNotFoundException("当前用户信息不存在，请确认在 SsoLoginSuccessHandler 接口中已经加载用户。");
        }
    }

    /**
     * 登录成功后跳转到保存的GET请求，没有时跳转到fallbackUrl
     */
    public void redirectToSavedRequest(ServletRequest request, ServletResponse response, String fallbackUrl) throws IOException {
        String successUrl = null;
        boolean contextRelative = true;
        // The saved request is removed as it is read, so it is replayed at most once.
        SavedRequest savedRequest = WebUtils.getAndClearSavedRequest(request);
        if (savedRequest != null && savedRequest.getMethod().equalsIgnoreCase("GET")) {
            successUrl = savedRequest.getRequestUrl();
            // A saved URL is used as it is, without the context path being added again.
            contextRelative = false;
        }
        if (successUrl == null) {
            successUrl = fallbackUrl;
        }
        if (successUrl == null) {
            throw new IllegalStateException("Success URL not available via saved request or via the successUrlFallback method parameter. One of these must be non-null for issueSuccessRedirect() to work.");
        } else {
            // Any target starting with /login, such as /login?x=1 or /loginLog, is replaced by /.
            if (successUrl.startsWith("/login")) {
                successUrl = "/";
            }
            WebUtils.issueRedirect(request, response, successUrl, null, contextRelative);
        }

    }

    /**
     * 根据code获取token信息
     */
    private Map<String, Object> getAccessTokens(String code) {
        try {
            return accessTokenService.getAccessToken(code);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure from the token service, checked or not, becomes a TokenAccessException
            // carrying its message.
            throw new TokenAccessException("获取token信息异常，异常信息为：" + e.getLocalizedMessage());
        }
    }

    /**
     * 将access_token存入session内
     */
    private void setAccessToken(HttpServletRequest request, Map<String, Object> tokenInfo) {
        Object access_token = tokenInfo.get("access_token");
        // getSession(false) does not create a session; without one, the token is not stored.
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.setAttribute("access_token", access_token.toString());
        }

    }
}
