/*
 * Exercises the host's /casLogin callback through MockMvc against a small in-process token
 * endpoint; each test sets that endpoint's status and body through static fields. A host success
 * handler replaces the default one and refuses one login name, so the refusal paths can be
 * reached. The tests cover saved-request redirects, logout URLs, refusal targets, the SSO settings
 * the entry requires, and the failures for expired or malformed id tokens, rejected exchanges and
 * state mismatches.
 */
package com.callevex.citybg.datacenter.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.Cookie;

import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception.IdTokenProcessException;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception.PropertiesNotFoundException;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception.SSOConfigException;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.exception.TokenAccessException;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.properties.SsoProperties;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.AccessTokenService;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.SsoLoginSuccessHandler;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The /casLogin branches, in a host with a success handler of its own that refuses "mallory",
 * against a token endpoint whose answer each test sets and that takes only a secret longer than
 * one line of MIME base64.
 */
@SpringBootTest
@AutoConfigureMockMvc
class SsoCallbackTest {

    /**
     * The endpoint compares the Authorization header against the unwrapped basic encoding, so a
     * client that wraps its base64 output gets 401.
     */
    private static final String SECRET = "a client secret of more than fifty-seven bytes, so of two base64 lines";
    /**
     * Static, because both the endpoint handler and the static answer helpers use them; each test
     * sets them before it triggers a callback.
     */
    private static int tokenStatus;
    private static String tokenBody;

    @TestConfiguration
    static class HostHandler {
        @Bean
        SsoLoginSuccessHandler refuseMallory() {
            // Accepts each id token whose sub.loginName differs from the refused name. A false
            // return is what sends the user to the login page or the forbidden URL.
            return node -> !"mallory".equals(node.get("sub").get("loginName").asText());
        }
    }

    @DynamicPropertySource
    static void tokenEndpoint(DynamicPropertyRegistry registry) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String basic = "Basic " + Base64.getEncoder().encodeToString(("example-client:" + SECRET).getBytes(StandardCharsets.UTF_8));
        server.createContext("/oauth/token", exchange -> {
            // Only a request with the exact basic credentials of client id and secret gets the
            // configured answer; any other gets 401 invalid_client.
            boolean client = basic.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = (client ? tokenBody : "{\"error\":\"invalid_client\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The declared length matches the body written just below.
            exchange.sendResponseHeaders(client ? tokenStatus : 401, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The token exchange goes to the inner server, so pointing it here sends only that call to
        // this endpoint.
        registry.add("oauth2.sso.sso-inner-server", () -> "http://127.0.0.1:" + server.getAddress().getPort());
        registry.add("oauth2.sso.client-secret", () -> SECRET);
    }

    @Autowired
    private MockMvc mvc;
    @Autowired
    private SsoProperties ssoProperties;
    @Autowired
    private ApplicationContext context;
    @Autowired
    private AccessTokenService accessTokenService;

    /**
     * The id token expires expiresIn seconds from now, in epoch seconds. For example, -60 gives an
     * exp one minute in the past, which the callback rejects as expired.
     */
    private static void answer(String loginName, long expiresIn) {
        long exp = System.currentTimeMillis() / 1000 + expiresIn;
        answer(jwt("{\"sub\":{\"loginName\":\"" + loginName + "\",\"password\":\"pw\",\"roles\":[{\"roleKey\":\"clerk\"}]},\"exp\":" + exp + "}"));
    }

    private static void answer(String idToken) {
        tokenStatus = 200;
        // The access token "at" returned here later shows up in the logout URL.
        tokenBody = "{\"access_token\":\"at\",\"id_token\":\"" + idToken + "\"}";
    }

    private static String jwt(String payload) {
        // Header and payload are unpadded base64url, and the signature part is fixed, since it
        // only needs to be present.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    /**
     * The SSO server's call back to this session, after the SSO entry sent it there.
     */
    private MockHttpServletRequestBuilder callback(MockHttpSession session) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        // The redirect URL is generated with this same session, so the state it stores there
        // matches the state sent back. The state is taken from just after "state=" to the end of
        // the URL.
        String authorize = accessTokenService.getRedirectUrl(request);
        return get("/casLogin?code=c&state=" + authorize.substring(authorize.indexOf("state=") + 6)).session(session);
    }

    private Throwable callbackFailure(MockHttpServletRequestBuilder callback) {
        // MockMvc wraps an exception thrown while handling the request, so its cause is the
        // module's own exception.
        return assertThrows(Exception.class, () -> mvc.perform(callback)).getCause();
    }

    @Test
    void theHostsHandlerIsTheOnlyOne() {
        // Only the host's handler is registered, so a host bean replaces the default instead of
        // sitting beside it.
        assertThat(context.getBeansOfType(SsoLoginSuccessHandler.class)).containsOnlyKeys("refuseMallory");
    }

    @Test
    void savedRequestWinsOverTheIndexAndLoginTargetsGoToRoot() throws Exception {
        // Requesting a protected page with no user makes Shiro save that request in the session
        // before it redirects to login.
        MockHttpSession session = (MockHttpSession) mvc.perform(get("/index.html")).andReturn().getRequest().getSession();
        answer("bob", 600);
        // With a saved request, the callback returns there rather than to the index.
        mvc.perform(callback(session)).andExpect(redirectedUrl("/index.html"));
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        // The service builds this logout URL from the access token the callback kept in the
        // session.
        assertThat(accessTokenService.getMsLogoutUrl(request))
                .isEqualTo("http://127.0.0.1:9000/oauth/remove/token?redirect_uri=http://127.0.0.1:8080/oauth2&access_token=at");
        // The logout filter instead takes the Admin-Token cookie value as the access token and
        // redirects back to the bare callback URL.
        mvc.perform(get("/logout").session(session).cookie(new Cookie("Admin-Token", "admin-token")))
                .andExpect(redirectedUrl("http://127.0.0.1:9000/oauth/remove/token?redirect_uri=http://127.0.0.1:8080&access_token=admin-token"));
        request.setSession(new MockHttpSession());
        // A session with no kept token has no logout URL.
        assertThat(accessTokenService.getMsLogoutUrl(request)).isNull();

        answer("bob", 600);
        // Without a saved request the user is sent to the root.
        mvc.perform(callback(new MockHttpSession())).andExpect(redirectedUrl("/"));

        // A saved request for a path beginning with /login is not replayed, and the user goes to
        // the root instead.
        session = (MockHttpSession) mvc.perform(get("/login-history")).andReturn().getRequest().getSession();
        answer("bob", 600);
        mvc.perform(callback(session)).andExpect(redirectedUrl("/"));
    }

    @Test
    void refusedUserGoesToLoginOrTheForbiddenUrl() throws Exception {
        answer("mallory", 600);
        // With no forbidden URL set, a refused user is sent to the login page.
        mvc.perform(callback(new MockHttpSession())).andExpect(redirectedUrl("/login"));
        try {
            ssoProperties.setForbiddenUrl("/403.html");
            mvc.perform(callback(new MockHttpSession())).andExpect(redirectedUrl("/403.html"));
        } finally {
            // Reset in finally because the properties bean is shared by every test in this
            // context.
            ssoProperties.setForbiddenUrl(null);
        }
    }

    @Test
    void ssoEntryNeedsClientServerAndCallback() {
        // A bare context with only the service and its properties, where settings are added one at
        // a time. A missing client id or a missing server raises the missing-properties error;
        // with both set, the remaining missing setting raises a configuration error.
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(AccessTokenService.class)).run(context -> {
            SsoProperties properties = context.getBean(SsoProperties.class);
            AccessTokenService service = context.getBean(AccessTokenService.class);
            properties.setSsoServer("http://sso");
            assertThrows(PropertiesNotFoundException.class, service::getRedirectUrl);
            properties.setClientId("client");
            properties.setSsoServer(null);
            assertThrows(PropertiesNotFoundException.class, service::getRedirectUrl);
            properties.setSsoServer("http://sso");
            assertThrows(SSOConfigException.class, service::getRedirectUrl);
        });
    }

    @Test
    void badIdTokensFailedExchangesAndForeignCallbacksAreRefused() throws Exception {
        // An exp one minute in the past fails with the expiry message. A token without three
        // parts, and one whose payload is a JSON array, both fail as invalid JWTs.
        answer("bob", -60);
        assertThat(callbackFailure(callback(new MockHttpSession()))).isInstanceOf(IdTokenProcessException.class).hasMessageContaining("过期");
        answer("not-a-jwt");
        assertThat(callbackFailure(callback(new MockHttpSession()))).isInstanceOf(IdTokenProcessException.class);
        answer(jwt("[1]"));
        assertThat(callbackFailure(callback(new MockHttpSession()))).isInstanceOf(IdTokenProcessException.class);

        // A non-2xx answer from the endpoint becomes a token-access error that carries the
        // server's error code.
        tokenStatus = 400;
        tokenBody = "{\"error\":\"invalid_grant\"}";
        assertThat(callbackFailure(callback(new MockHttpSession()))).isInstanceOf(TokenAccessException.class).hasMessageContaining("invalid_grant");

        answer("bob", 600);
        MockHttpSession session = new MockHttpSession();
        // Building the callback stores a state in the session. A mismatching state is refused, and
        // the correct callback afterwards fails too.
        MockHttpServletRequestBuilder callback = callback(session);
        assertThat(callbackFailure(get("/casLogin?code=c&state=other").session(session))).isInstanceOf(TokenAccessException.class).hasMessageContaining("state");
        assertThat(callbackFailure(callback)).as("a kept state is used once").isInstanceOf(TokenAccessException.class);
        // A callback with no state at all is refused, even without a session.
        assertThat(callbackFailure(get("/casLogin?code=c"))).isInstanceOf(TokenAccessException.class);
    }
}
