/*
 * Serves GET /oauth/getClientInfo with a fresh RestComponentProperties object. It copies only the
 * certification URL, client id, callback URL and enable flag, and leaves every other field at its
 * default. When no properties bean is injected, the response carries enable false and null
 * strings.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.security.controller;

import com.callevex.citybg.datacenter.oauth2.sso.integration.security.properties.RestComponentProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class Oauth2ClientInfoController {

    /**
     * required = false lets the controller start without the properties bean, and the null branch
     * below covers that case.
     */
    @Autowired(required = false)
    private RestComponentProperties restComponentProperties;

    @RequestMapping(value = "/oauth/getClientInfo", method = RequestMethod.GET)
    public RestComponentProperties getClientInfo() {
        // A new instance is returned instead of the bean, so the inner and manager URLs stay null
        // in the response.
        RestComponentProperties properties = new RestComponentProperties();
        if (restComponentProperties != null) {
            properties.setCertificationUrl(restComponentProperties.getCertificationUrl());
            properties.setClientId(restComponentProperties.getClientId());
            properties.setCallBackUrl(restComponentProperties.getCallBackUrl());
            properties.setEnable(restComponentProperties.isEnable());
            return properties;
        } else {
            properties.setEnable(false);
            return properties;
        }
    }
}
