/*
 * Declares encoding a raw password and matching a raw password against an encoded one.
 */
package com.callevex.citybg.datacenter.authentication.user.common.domain.service;

public interface PasswordEncoderProxy {
    String encode(CharSequence password);
    boolean matches(CharSequence rawPassword, String encodePassword);
}
