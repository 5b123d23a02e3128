/*
 * Runs fixed SQL through JdbcTemplate to list the user ids or department ids that a department or
 * role can reach, and formats such a list as a quoted, comma-separated string. The bean is
 * registered unless rest.oauth2.enable-user-permission is set to something other than true,
 * because a missing property counts as a match. The queries come in user/department pairs: whole
 * subtree, role-assigned departments, own department, and own department plus children. The
 * subtree queries use START WITH / CONNECT BY, so they need a database that accepts that syntax,
 * such as Oracle. Callers pick a query, then pass its result to getPermissionStr.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.security.jdbc;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@ConditionalOnProperty(prefix = "rest.oauth2", name = "enable-user-permission", havingValue = "true", matchIfMissing = true)
public class PortalUserComponent {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 本地配置 SQl语句
     */

    /**
     * ORACLE --数据权限拥有该部门及子部门全部权限
     * 拥有部门下所有用户权限
     */
    public static final String HAS_ALL_USER_PERMISSION = "  SELECT ID FROM SYS_USER WHERE DEPT_ID IN (SELECT ID FROM SYS_DEPT START  WITH ID = ?  " +
            "CONNECT BY PRIOR ID = PARENT_ID )  ";
    //拥有数据库中部门及子部门所有权限
    public static final String HAS_ALL_DEPT_PERMISSION = "SELECT id FROM sys_dept START  WITH id = ?  " +
            "CONNECT BY PRIOR id = parent_id   ";
    /**
     * ORACLE --数据权限拥有自定义权限
     */
    // 权限为自定义，有部门下用户权限
    public static final String HAS_CUSTOM_USER_PERMISSION = "SELECT SU.ID FROM SYS_ROLE_DEPT SRD JOIN SYS_USER SU ON SRD.DEPT_ID = SU.DEPT_ID " +
            "  WHERE SRD.ROLE_ID =? ";
    //权限为自定义，有自定义部门权限
    public static final String HAS_CUSTOM_DEPT_PERMISSION = "SELECT SRD.DEPT_ID FROM SYS_ROLE_DEPT SRD " +
            " WHERE SRD.ROLE_ID =? ";


    /**
     * 部门数据权限拥有本部门权限
     */
    public static final String HAS_OWN_DEPT_USER_PERMISSION = " SELECT ID FROM SYS_USER WHERE DEPT_ID = ? ";
    //拥有数据库中本部门权限
    public static final String HAS_OWN_DEPT_PERMISSION = " SELECT ID FROM SYS_DEPT WHERE ID = ? ";

    /**
     * 部门数据权限拥有 本部门及下属的，用户权限
     */
    public static final String HAS_OWN_AND_CHILDREN_DEPT_USER_PERMISSION = "  SELECT id FROM sys_user WHERE dept_id IN (SELECT id FROM sys_dept START  WITH id = ?  " +
            "CONNECT BY PRIOR id = parent_id )  ";
    //拥有数据库中本部门及下属的权限
    public static final String HAS_OWN_AND_CHILDREN_DEPT_PERMISSION = "SELECT id FROM sys_dept START  WITH id = ?  " +
            "CONNECT BY PRIOR id = parent_id   ";

    /**
     * Walks SYS_DEPT down from deptId through PARENT_ID links, then returns the id of every user
     * in any of those departments. An unknown deptId gives an empty list.
     */
    public List<String> hasAllUserPermissions(String deptId) {
        return jdbcTemplate.queryForList(HAS_ALL_USER_PERMISSION, String.class, deptId);
    }

    public List<String> hasAllDeptPermissions(String deptId) {
        return jdbcTemplate.queryForList(HAS_ALL_DEPT_PERMISSION, String.class, deptId);
    }

    /**
     * Joins the role's SYS_ROLE_DEPT rows to SYS_USER by department, returning the users of every
     * department assigned to roleId.
     */
    public List<String> hasCustomUserPermission(String roleId) {
        return jdbcTemplate.queryForList(HAS_CUSTOM_USER_PERMISSION, String.class, roleId);
    }

    public List<String> hasCustomDeptPermission(String roleId) {
        return jdbcTemplate.queryForList(HAS_CUSTOM_DEPT_PERMISSION, String.class, roleId);
    }

    /**
     * Matches only users whose DEPT_ID equals deptId exactly, with no subtree walk.
     */
    public List<String> hasDeptUserPermission(String deptId) {
        return jdbcTemplate.queryForList(HAS_OWN_DEPT_USER_PERMISSION, String.class, deptId);
    }

    public List<String> hasDeptPermission(String deptId) {
        return jdbcTemplate.queryForList(HAS_OWN_DEPT_PERMISSION, String.class, deptId);
    }

    /**
     * The SQL text matches HAS_ALL_USER_PERMISSION except for letter case, so both methods return
     * the same rows for the same deptId.
     */
    public List<String> hasDeptChildrenUserPermission(String deptId) {
        return jdbcTemplate.queryForList(HAS_OWN_AND_CHILDREN_DEPT_USER_PERMISSION, String.class, deptId);
    }

    public List<String> hasDeptChildrenPermission(String deptId) {
        return jdbcTemplate.queryForList(HAS_OWN_AND_CHILDREN_DEPT_PERMISSION, String.class, deptId);
    }

    /**
     * Builds a quoted id list for a SQL IN clause. For example, ["a","b"] is joined to a','b and
     * then wrapped to give 'a','b'. A null or empty list gives the fixed literal '###', so the
     * caller still receives a non-empty list.
     */
    public String getPermissionStr(List<String> strings) {
        StringBuilder builder = new StringBuilder();
        String result;
        if (CollectionUtils.isEmpty(strings)) {
            result = "'###'";
        } else {
            result = builder.append("'").append(String.format(String.join("','", strings))).append("'").toString();
        }
        return result;
    }
}
