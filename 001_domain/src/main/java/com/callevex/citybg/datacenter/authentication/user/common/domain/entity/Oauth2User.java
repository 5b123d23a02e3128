/*
 * Carries one signed-in user's profile, session details and permissions, and exposes them to
 * Spring Security through the UserDetails contract. Spring reads the name through getUsername, the
 * secret through getPassword and the granted authorities that getAuthorities builds from roles,
 * falling back to roleKeys. All four account-state checks return true, so status and delFlag play
 * no part in Spring's own account checks. Most setters return this, so a user can be filled in one
 * chained expression. setUserJson and setRoleKeys return void and end such a chain.
 */
package com.callevex.citybg.datacenter.authentication.user.common.domain.entity;

import cn.hutool.core.collection.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class Oauth2User implements UserDetails {
    /**
     * UserDetails is Serializable. A fixed version id lets stored instances be read back while the
     * class stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Identifier of the client this user object was built for. It has no getter role in
     * UserDetails and is only read through getClientId.
     */
    private String clientId;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 部门ID
     */
    private String deptId;

    /**
     * 用户唯一标识
     */
    private String token;

    /**
     * 登录时间
     */
    private Long loginTime;

    /**
     * 过期时间
     */
    private Long expireTime;

    /**
     * 登录IP地址
     */
    private String ipaddr;

    /**
     * 登录地点
     */
    private String loginLocation;

    /**
     * 浏览器类型
     */
    private String browser;

    /**
     * 操作系统
     */
    private String os;

    /**
     * 菜单权限
     */
    private Set<String> menuPermissions;

    /**
     * 角色权限
     */
    private Set<String> rolePermissions;

    /**
     * 用户名
     */
    private String username;

    /**
     * Handed to Spring through getPassword exactly as it was set. This class never encodes or
     * checks it.
     */
    private String password;

    /**
     * Kept apart from username. getUsername returns the username field, never this one.
     */
    private String loginName;

    // 登录IP地址
    private String loginIp;

    /**
     * 部门对象
     */
    private Oauth2Dept dept;

    /**
     * 角色对象
     */
    private List<Oauth2Role> roles;

    /**
     * Unlike IUser's default getSalt, which returns an empty string, getSalt here returns null
     * until setSalt is called.
     */
    private String salt;

    // 头像地址
    private String avatar;

    /**
     * 系统用户json字符串
     */
    private String userJson;
    /**
     * Only a fallback source of authorities. getAuthorities reads it only when roles is null or
     * empty.
     */
    private String[] roleKeys;
    // 用户邮箱
    private String email;
    // 手机号码
    private String phonenumber;

    // 用户性别
    private String sex;

    // 帐号状态
    private String status;

    // 删除标志
    private String delFlag;

    // 最后登录时间
    private Date loginDate;

    /**
     * No method in this class reads this field beyond its getter.
     */
    private Date pwdUpdateDate;

    public String getUserJson() {
        return userJson;
    }

    /**
     * Returns void, unlike most setters here, so it cannot sit in the middle of a chained build.
     */
    public void setUserJson(String userJson) {
        this.userJson = userJson;
    }

    /**
     * Spring uses this as the principal name. It returns username, not loginName.
     */
    @Override
    public String getUsername() {
        return username;
    }

    /**
     * This check and the three after it always return true. Spring therefore never rejects this
     * user as expired, locked, credential-expired or disabled, whatever status or delFlag hold.
     */
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Builds a new list on every call, so callers may change the result without touching this
     * object. Roles take precedence. For example, roles holding one role with key "admin" plus
     * roleKeys {"x","y"} gives only "admin". With roles empty, the same roleKeys give "x" and "y".
     * With both empty or null, the list is empty.
     */
    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        List<GrantedAuthority> grantedAuthorities = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(this.roles)) {
            for (Oauth2Role role : this.roles) {
                // SimpleGrantedAuthority rejects a null or blank role string with an
                // IllegalArgumentException, so each role needs a non-blank key.
                grantedAuthorities.add(new SimpleGrantedAuthority(role.getRoleKey()));
            }
        } else if (roleKeys != null && roleKeys.length > 0) {
            for (String roleKey : roleKeys) {
                grantedAuthorities.add(new SimpleGrantedAuthority(roleKey));
            }
        }
        return grantedAuthorities;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Returns this so calls can be chained, e.g. new
     * Oauth2User().setClientId(c).setUserId(u).setToken(t).
     */
    public Oauth2User setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getToken() {
        return token;
    }

    public Long getLoginTime() {
        return loginTime;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public String getLoginLocation() {
        return loginLocation;
    }

    public String getBrowser() {
        return browser;
    }

    public String getOs() {
        return os;
    }

    public Set<String> getMenuPermissions() {
        return menuPermissions;
    }

    public Set<String> getRolePermissions() {
        return rolePermissions;
    }

    public Oauth2User setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Oauth2User setDeptId(String deptId) {
        this.deptId = deptId;
        return this;
    }

    public Oauth2User setToken(String token) {
        this.token = token;
        return this;
    }

    public Oauth2User setLoginTime(Long loginTime) {
        this.loginTime = loginTime;
        return this;
    }

    public Oauth2User setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    public Oauth2User setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
        return this;
    }

    public Oauth2User setLoginLocation(String loginLocation) {
        this.loginLocation = loginLocation;
        return this;
    }

    public Oauth2User setBrowser(String browser) {
        this.browser = browser;
        return this;
    }

    public Oauth2User setOs(String os) {
        this.os = os;
        return this;
    }

    /**
     * Stores the caller's set itself, not a copy. Later changes to that set show through
     * getMenuPermissions.
     */
    public Oauth2User setMenuPermissions(Set<String> menuPermissions) {
        this.menuPermissions = menuPermissions;
        return this;
    }

    public Oauth2User setRolePermissions(Set<String> rolePermissions) {
        this.rolePermissions = rolePermissions;
        return this;
    }

    public Oauth2User setUsername(String username) {
        this.username = username;
        return this;
    }

    public Oauth2User setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getLoginName() {
        return loginName;
    }

    public Oauth2User setLoginName(String loginName) {
        this.loginName = loginName;
        return this;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public Oauth2User setLoginIp(String loginIp) {
        this.loginIp = loginIp;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public Oauth2Dept getDept() {
        return dept;
    }

    public Oauth2User setDept(Oauth2Dept dept) {
        this.dept = dept;
        return this;
    }

    public List<Oauth2Role> getRoles() {
        return roles;
    }

    /**
     * Keeps the given list reference. getAuthorities reads it at call time, so later changes to
     * the list change the authorities reported.
     */
    public Oauth2User setRoles(List<Oauth2Role> roles) {
        this.roles = roles;
        return this;
    }

    public String getSalt() {
        return salt;
    }

    public Oauth2User setSalt(String salt) {
        this.salt = salt;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public Oauth2User setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public Oauth2User setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public Oauth2User setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
        return this;
    }

    public String getSex() {
        return sex;
    }

    public Oauth2User setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public Oauth2User setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public Oauth2User setDelFlag(String delFlag) {
        this.delFlag = delFlag;
        return this;
    }

    public Date getLoginDate() {
        return loginDate;
    }

    public Oauth2User setLoginDate(Date loginDate) {
        this.loginDate = loginDate;
        return this;
    }

    public Date getPwdUpdateDate() {
        return pwdUpdateDate;
    }

    public Oauth2User setPwdUpdateDate(Date pwdUpdateDate) {
        this.pwdUpdateDate = pwdUpdateDate;
        return this;
    }

    public String[] getRoleKeys() {
        return roleKeys;
    }

    /**
     * Returns void, so it cannot be chained like most other setters.
     */
    public void setRoleKeys(String[] roleKeys) {
        this.roleKeys = roleKeys;
    }
}
