/*
 * Serializable role entity holding one permission string, from which a user's authorities are
 * built; the setter returns the role so that calls can be chained.
 */
package com.callevex.citybg.datacenter.authentication.user.common.domain.entity;

import java.io.Serializable;

/**
 * 用户的角色，Oauth2User 的权限来自 roleKey
 */
public class Oauth2Role implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 角色权限字符串
     */
    private String roleKey;

    public String getRoleKey() {
        return roleKey;
    }

    public Oauth2Role setRoleKey(String roleKey) {
        this.roleKey = roleKey;
        return this;
    }
}
