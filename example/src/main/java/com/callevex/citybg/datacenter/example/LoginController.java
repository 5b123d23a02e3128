/*
 * Serves the host's form sign-in against its own Shiro accounts and reports the current principal.
 * GET /login redirects to the static form, POST /login attempts a username-and-password login, and
 * /user returns a small map describing who is signed in.
 */
package com.callevex.citybg.datacenter.example;

import java.net.URI;
import java.util.Map;

import com.callevex.citybg.datacenter.authentication.user.common.domain.entity.Oauth2User;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The host's own sign-in with its accounts, and who is signed in.
 */
@RestController
public class LoginController {

    @GetMapping("/login")
    public ResponseEntity<Void> loginPage() {
        return ResponseEntity.status(HttpStatus.FOUND).location(URI.create("/login.html")).build();
    }

    @PostMapping("/login")
    public ResponseEntity<String> login(@RequestParam String username, @RequestParam String password) {
        try {
            // On success Shiro binds the principal to the subject's session, which later /user
            // calls read back. On failure the exception message goes to the client with a 401
            // status.
            SecurityUtils.getSubject().login(new UsernamePasswordToken(username, password));
            return ResponseEntity.status(HttpStatus.FOUND).location(URI.create("/")).build();
        } catch (AuthenticationException e) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(e.getMessage());
        }
    }

    /**
     * The signed-in user's login name, with its authorities when it came through SSO.
     */
    @GetMapping("/user")
    public Object user() {
        Object principal = SecurityUtils.getSubject().getPrincipal();
        if (principal instanceof Oauth2User) {
            Oauth2User user = (Oauth2User) principal;
            // SSO sign-ins carry an Oauth2User principal, and its authorities serialise as
            // objects, each holding one authority string.
            return Map.of("loginName", user.getLoginName(), "authorities", user.getAuthorities());
        }
        // Local accounts carry the login name string itself as the principal.
        return Map.of("loginName", principal);
    }
}
