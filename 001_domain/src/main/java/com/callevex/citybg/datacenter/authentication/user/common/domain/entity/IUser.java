/*
 * Declares read access to a user's identity, department, credentials and flags; the salt defaults
 * to empty.
 */
package com.callevex.citybg.datacenter.authentication.user.common.domain.entity;

public interface IUser {
    String getUserId();

    String getDeptId();

    String getUserName();

    String getPassword();

    String getDelFlag();

    String getStatus();

    default String getSalt(){
        return "";
    }
}
