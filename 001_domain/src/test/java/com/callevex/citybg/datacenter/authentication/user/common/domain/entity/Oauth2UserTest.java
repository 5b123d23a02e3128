/*
 * Checks where a user's granted authorities come from. The role keys of the user's roles are used
 * when that list is non-empty, otherwise the plain role-key array, and nothing when both are empty
 * or absent.
 */
package com.callevex.citybg.datacenter.authentication.user.common.domain.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.security.core.GrantedAuthority;

class Oauth2UserTest {

    /**
     * Reduces the authorities to their strings, in iteration order, so the assertions can compare
     * plain lists.
     */
    private static List<String> authorities(Oauth2User user) {
        return user.getAuthorities().stream().map(GrantedAuthority::getAuthority).collect(Collectors.toList());
    }

    @Test
    void authoritiesComeFromRolesElseFromRoleKeys() {
        Oauth2User user = new Oauth2User().setRoles(List.of(new Oauth2Role().setRoleKey("admin"), new Oauth2Role().setRoleKey("clerk")));
        assertEquals(List.of("admin", "clerk"), authorities(user));

        user.setRoleKeys(new String[]{"guest"});
        assertEquals(List.of("admin", "clerk"), authorities(user), "roles win over roleKeys");

        // An empty list, not null, is enough to fall back to the key array.
        user.setRoles(new ArrayList<>());
        assertEquals(List.of("guest"), authorities(user));

        user.setRoleKeys(null);
        assertEquals(List.of(), authorities(user));
    }
}
