package com.callevex.citybg.datacenter.authentication.user.common.domain.service;

import com.callevex.citybg.datacenter.authentication.user.common.domain.entity.IUser;
import com.callevex.citybg.datacenter.authentication.user.common.domain.entity.Oauth2User;

/**
 * T can be any user type that exposes the IUser fields.
 */
public interface ISysUserService<T extends IUser> {
    /**
     * 通过登录名查询用户信息
     * @param loginName 登录名
     * @return 用户信息
     */
    T selectUserByLoginName(String loginName);
    /**
     * 通过手机号码查询用户
     *
     * @param phoneNumber 手机号码
     * @return 用户对象信息
     */
    T selectUserByPhoneNumber(String phoneNumber);

   /**
    * Builds the Oauth2User principal for a user returned by the lookups above, tagged with the
    * client id.
    */
   Oauth2User createLoginUser(T user, String clientId);
}
