/*
 * Declares an untyped lookup of route data for one user under one client.
 */
package com.callevex.citybg.datacenter.authentication.user.common.domain.service;

public interface IRouteService {
     Object getRouters(String clientId, String userId);
}
