/*
 * Role view exposing an id and a data-scope string.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.security.jdbc;

public interface BaseRoleEntity {
    String getDataScope();

    String getId();
}
