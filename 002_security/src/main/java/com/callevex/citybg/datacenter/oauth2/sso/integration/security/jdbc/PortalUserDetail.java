package com.callevex.citybg.datacenter.oauth2.sso.integration.security.jdbc;

/**
 * Source of a user's permitted user and department ids, and of user or department objects looked
 * up by id.
 */
public interface PortalUserDetail {

    /**
     * 拥有的数据
     *
     * @param userId 用户id
     * @return 权限
     */
    String getUserPermission(String userId);

    /**
     * 拥有的 部门数据
     *
     * @param userId 用户id
     * @return 权限
     */
    String getDeptPermission(String userId);

    /**
     * 用户对象
     *
     * @param userIds 用户ids
     * @return 用户对象
     */
    Object getUserByIds(String userIds);

    /**
     * 部门对象
     *
     * @param deptIds 部门ids
     * @return 部门对象
     */
    Object getDeptByIds(String deptIds);
}
