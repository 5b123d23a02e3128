/*
 * Implements PortalUserDetail by calling portal endpoints under certificationManagerUrl through
 * RestTemplate, and is active only when rest.oauth2.rest-enable is true. Each method throws
 * IllegalArgumentException on a null or empty argument before any request is made. Otherwise it
 * sends a GET with a single positional URI variable. The two permission methods return the
 * response body as a String, and the two lookup methods convert it into a plain Object.
 */
package com.callevex.citybg.datacenter.oauth2.sso.integration.security.jdbc;

import com.callevex.citybg.datacenter.oauth2.sso.integration.security.properties.RestComponentProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@Component
@ConditionalOnProperty(prefix = "rest.oauth2", name = "rest-enable", havingValue = "true")
public class RemotePortalUserDetail implements PortalUserDetail{
    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private RestComponentProperties properties;

    /**
     * 获取用户权限数据
     *
     * @param userId 用户ID
     * @return 用户权限
     */
    @Override
    public String getUserPermission(String userId) {
        if (!StringUtils.isEmpty(userId)) {
            // The "%s" takes the manager base URL, and {userId} is filled from the trailing
            // argument by position, not by name.
            return restTemplate.getForObject(String.format("%s" + "/portal/getUserPermissions?userId={userId}", properties.getCertificationManagerUrl()), String.class, userId);
        } else {
            throw new IllegalArgumentException("请求用户访问权限时，用户ID不能为空。");
        }
    }

    /**
     * 获取用户部门权限
     *
     * @param userId 用户ID
     * @return 用户部门权限
     */
    @Override
    public String getDeptPermission(String userId) {
        if (!StringUtils.isEmpty(userId)) {
            // Builds its request the same way as getUserPermission, differing only in the endpoint
            // path.
            return restTemplate.getForObject(String.format("%s" + "/portal/getDepartmentPermissions?userId={userId}", properties.getCertificationManagerUrl()), String.class, userId);
        } else {
            throw new IllegalArgumentException("请求用户部门访问权限时，用户id不能为空。");
        }
    }

    /**
     * 获取用户的对象
     *
     * @param userIds 多个用户ids逗号分隔
     * @return 用户对象
     */
    @Override
    public Object getUserByIds(String userIds) {
        if (!StringUtils.isEmpty(userIds)) {
            // The comma-separated ids go out as one query value, so "u1,u2" is sent as
            // userIds=u1,u2 and the portal must split it.
            return restTemplate.getForObject(String.format("%s" + "/portal/getUsersByUserIds?userIds={userIds}", properties.getCertificationManagerUrl()), Object.class, userIds);
        } else {
            throw new IllegalArgumentException("请求用户部门访问权限时，用户id不能为空。");
        }
    }

    /**
     * 获取部门对象
     *
     * @param deptIds 多个部门ids逗号分隔
     * @return 部门对象
     */
    @Override
    public Object getDeptByIds(String deptIds) {
        if (!StringUtils.isEmpty(deptIds)) {
            // The result type is Object, so the caller receives whatever structure RestTemplate's
            // message converters produce for the response body.
            return restTemplate.getForObject(String.format("%s" + "/portal/getDeptsByDeptIds?deptIds={deptIds}", properties.getCertificationManagerUrl()), Object.class, deptIds);
        } else {
            throw new IllegalArgumentException("请求用户部门访问权限时，用户id不能为空。");
        }
    }
}
