/*
 * Asks the certification service for a user's route list over HTTP, and exists as a bean only when
 * rest.oauth2.enable is true. It reads the client id and inner certification base URL from
 * RestComponentProperties. A blank value for either makes it throw IllegalArgumentException before
 * any request is sent. It then issues a GET through the injected RestTemplate, and the caller
 * chooses the type the response body is read into.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.security.compoent;

import com.callevex.citybg.datacenter.oauth2.sso.integration.security.properties.RestComponentProperties;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@Configuration
@ConditionalOnProperty(prefix = "rest.oauth2", name = "enable", havingValue = "true")
public class RestComponent {

    @Autowired
    private RestComponentProperties properties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 通过 restTemplate工具调用 平台鉴权系统 获取路由列表
     *
     * @param userId  用户id
     * @param tClass 请求返回数据类型
     * @return 返回响应实体
     */
    public <T> ResponseEntity<T> getRouters(String userId, Class<T> tClass) {
        // Both settings are checked on every call rather than at startup, so a missing value only
        // shows up when routes are first requested.
        String clientId = properties.getClientId();
        if (StringUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException(" 配置项 rest.oauth2.client-id 不能为空。");
        }
        String certificationUrl = properties.getCertificationInnerUrl();
        if (StringUtils.isEmpty(certificationUrl)) {
            throw new IllegalArgumentException(" 配置项 rest.oauth2.certification-inner-url 不能为空。");
        }
        // getForEntity方法，当请求传递一个UriVariable(URI模版参数)参数时地址需要使用{}拼接参数，并使用一个map参数通过键值传递
        String getRoutersUrl = "/getRouters?userId={userId}&clientId={clientId}";
        // The map keys must match the {userId} and {clientId} placeholders exactly, because
        // RestTemplate expands URI variables by name when given a map.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("clientId", properties.getClientId());
        // The "%s" takes the base URL, so a base ending in "/auth" gives
        // ".../auth/getRouters?userId={userId}&clientId={clientId}" before the map values are
        // substituted.
        return restTemplate.getForEntity(String.format("%s" + getRoutersUrl, certificationUrl), tClass, params);
    }
}
