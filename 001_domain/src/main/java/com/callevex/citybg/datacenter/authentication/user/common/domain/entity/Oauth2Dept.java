/*
 * Serializable department entity for a user; it holds no fields of its own yet.
 */
package com.callevex.citybg.datacenter.authentication.user.common.domain.entity;

import java.io.Serializable;

/**
 * 用户的部门对象
 */
public class Oauth2Dept implements Serializable {
    private static final long serialVersionUID = 1L;
}
