/*
 * Runs the example host on a real port beside a separately started stub server, which plays the
 * SSO and certification server. The test then drives the host as a cookie-keeping browser and
 * through its injected beans. The stub starts during class initialisation, before Spring reads the
 * dynamic properties, so its port is known when the host's settings are pointed at it. The tests
 * cover the full authorization-code round trip and logout, local form sign-in, property binding,
 * conditional beans, the client-info endpoint, remote routers, and the database-backed portal and
 * permission queries.
 */
package com.callevex.citybg.datacenter.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import com.callevex.citybg.datacenter.oauth2.sso.integration.security.compoent.RestComponent;
import com.callevex.citybg.datacenter.oauth2.sso.integration.security.controller.Oauth2ClientInfoController;
import com.callevex.citybg.datacenter.oauth2.sso.integration.security.jdbc.PortalUserComponent;
import com.callevex.citybg.datacenter.oauth2.sso.integration.security.jdbc.RemotePortalUserDetail;
import com.callevex.citybg.datacenter.oauth2.sso.integration.security.properties.RestComponentProperties;
import com.callevex.citybg.datacenter.oauth2.sso.integration.security.properties.SecurityProperties;
import com.callevex.citybg.datacenter.oauth2.sso.integration.security.properties.TokenStoreProperties;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.properties.SsoProperties;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.DefaultSsoLoginSuccessHandler;
import com.callevex.citybg.datacenter.oauth2.sso.integration.shiro.service.SsoLoginSuccessHandler;
import com.callevex.citybg.datacenter.stubs.StubServer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The example host, started on a free port against the stand-ins, used over HTTP and through its
 * beans.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class ExampleHostTest {

    /**
     * Port 0 lets the OS choose a port; the stub's actual port is then read from its environment
     * after start-up.
     */
    static final String STUB = "http://127.0.0.1:" + StubServer.start("--server.port=0").getEnvironment().getProperty("local.server.port");
    /**
     * The host port is fixed up front because the SSO callback URL must contain it before the host
     * starts.
     */
    static final String HOST = "http://127.0.0.1:" + freePort();

    @DynamicPropertySource
    static void standIns(DynamicPropertyRegistry registry) {
        // DEFINED_PORT makes the host listen on server.port, so the host and the HOST constant
        // agree on the port.
        registry.add("server.port", () -> URI.create(HOST).getPort());
        registry.add("oauth2.sso.callback-url", () -> HOST);
        registry.add("oauth2.sso.sso-server", () -> STUB);
        registry.add("oauth2.sso.sso-inner-server", () -> "");
        registry.add("oauth2.sso.enable-local-area-network", () -> false);
        // The outward and inner certification URLs both point at the stub, so every remote
        // certification call the host makes lands there.
        registry.add("rest.oauth2.certification-inner-url", () -> STUB);
        registry.add("rest.oauth2.certification-manager-url", () -> STUB);
    }

    /**
     * The cookie manager keeps the host and stub session cookies between requests, as a browser
     * would. The client follows no redirects by default, so each test reads the Location header
     * itself.
     */
    private final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @Autowired
    private ApplicationContext context;
    @Autowired
    private RestComponent restComponent;
    @Autowired
    private RestComponentProperties restProperties;
    @Autowired
    private RemotePortalUserDetail portal;
    @Autowired
    private PortalUserComponent permissions;

    @Test
    void ssoSignInThenLogout() throws Exception {
        // The SSO entry redirects to the stub's authorize endpoint, carrying the client id, the
        // host callback and a generated state.
        HttpResponse<String> entry = get(HOST + "/oauth2");
        assertEquals(302, entry.statusCode());
        String authorize = location(entry);
        assertThat(authorize).startsWith(STUB + "/oauth/authorize?client_id=example-client&redirect_uri=" + HOST + "/casLogin&");

        // The authorize form is posted back with the same client id, redirect URI and state, as a
        // user would on the SSO login page. The stub answers with a redirect to the callback that
        // carries a code.
        Map<String, String> query = UriComponentsBuilder.fromUriString(authorize).build().getQueryParams().toSingleValueMap();
        String form = "client_id=" + query.get("client_id") + "&redirect_uri=" + query.get("redirect_uri") + "&state=" + query.get("state");
        String callback = location(post(STUB + "/oauth/authorize", form + "&username=bob&password=bob-pw"));
        assertThat(callback).startsWith(HOST + "/casLogin?code=");

        // Following the callback exchanges the code, signs the user in and sends them back to the
        // SSO entry. The entry now serves the host page instead of redirecting.
        assertEquals(HOST + "/oauth2", location(get(callback)));
        assertThat(get(HOST + "/oauth2").body()).contains("<h1>Example host</h1>");
        // The clerk authority comes from the roles of the signed-in SSO user.
        assertThat(get(HOST + "/user").body()).contains("\"loginName\":\"bob\"", "\"authorities\":[{\"authority\":\"clerk\"}]");

        // After an SSO sign-in, logout redirects to the stub's token-removal endpoint with an
        // access token of at least twenty word or dash characters. The session is then gone, so
        // /user redirects to login again.
        assertThat(location(get(HOST + "/logout"))).matches(STUB + "/oauth/remove/token\\?redirect_uri=" + HOST + "&access_token=[\\w-]{20,}");
        assertEquals(HOST + "/login", location(get(HOST + "/user")));
    }

    @Test
    void hostAccountSignsInBesideSso() throws Exception {
        // A wrong password yields 401, with Shiro's credential-mismatch message in the body.
        HttpResponse<String> refused = post(HOST + "/login", "username=admin&password=wrong");
        assertEquals(401, refused.statusCode());
        assertThat(refused.body()).contains("did not match the expected credentials");

        // A local login redirects to the relative root set in the controller. /user then shows
        // only the login name, because the principal is a plain string.
        assertEquals("/", location(post(HOST + "/login", "username=admin&password=admin123")));
        assertEquals("{\"loginName\":\"admin\"}", get(HOST + "/user").body());
        assertEquals(HOST + "/", location(get(HOST + "/logout")), "no SSO sign-in: the filter's usual redirect");
        assertEquals(HOST + "/login", location(get(HOST + "/user")));
    }

    @Test
    void defaultSuccessHandlerIsTheOnlyOne() {
        // The host defines no success handler, so the module's default must be the single bean of
        // that type.
        assertThat(context.getBeansOfType(SsoLoginSuccessHandler.class).values())
                .singleElement().isInstanceOf(DefaultSsoLoginSuccessHandler.class);
    }

    @Test
    void settingsBindFromApplicationProperties() {
        // These values come from the host's application properties, not from the dynamic ones
        // registered above.
        assertEquals("example-client", context.getBean(SsoProperties.class).getClientId());
        assertEquals("/oauth2", context.getBean(SsoProperties.class).getSsoLoginUrl());
        assertThat(restProperties.isEnable() && restProperties.isRestEnable()).isTrue();
        // The anonymous list must hold exactly these two paths, in this order.
        assertThat(context.getBean(SecurityProperties.class).getAnonymous()).containsExactly("/login", "/casLogin");
        assertEquals("session", context.getBean(TokenStoreProperties.class).getType());
    }

    @Test
    void switchesOffLeaveTheRemoteAndDatabaseBeansOut() {
        // A bare context with only these auto-configurations shows two things. Turning off the
        // user-permission switch leaves out the remote component and both portal beans without
        // failing the context. With no host properties loaded, the token store type falls back to
        // redis.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(RestComponentProperties.class, TokenStoreProperties.class,
                        RestComponent.class, RemotePortalUserDetail.class, PortalUserComponent.class))
                .withPropertyValues("rest.oauth2.enable-user-permission=false")
                .run(context -> {
                    assertThat(context).hasNotFailed().doesNotHaveBean(RestComponent.class)
                            .doesNotHaveBean(RemotePortalUserDetail.class).doesNotHaveBean(PortalUserComponent.class);
                    assertEquals("redis", context.getBean(TokenStoreProperties.class).getType());
                });
    }

    @Test
    void clientInfo() throws Exception {
        // Client info is open to anonymous callers. The URLs it reports are not the live host and
        // stub addresses, so it reads settings other than those overridden above.
        HttpResponse<String> info = get(HOST + "/oauth/getClientInfo");
        assertEquals(200, info.statusCode());
        assertThat(info.body()).contains("\"certificationUrl\":\"http://127.0.0.1:9000\"", "\"clientId\":\"example-client\"",
                "\"callBackUrl\":\"http://127.0.0.1:8080/casLogin\"", "\"enable\":true", "\"certificationInnerUrl\":null");
        // A controller created outside Spring has no bound properties, so it reports itself
        // disabled.
        assertThat(new Oauth2ClientInfoController().getClientInfo().isEnable()).isFalse();
    }

    @Test
    void routersFromTheCertificationServer() {
        // The stub supplies the routers for each user: three for u1, and only the profile route
        // for u3.
        assertThat(restComponent.getRouters("u1", List.class).getBody()).hasSize(3);
        assertEquals(List.of(Map.of("path", "/profile", "name", "Profile", "roles", List.of("admin", "clerk", "guest"))),
                restComponent.getRouters("u3", List.class).getBody());

        // The shared properties bean is changed in place, so the original values are saved and
        // restored in finally; this keeps the other tests in this context unaffected.
        String clientId = restProperties.getClientId();
        String innerUrl = restProperties.getCertificationInnerUrl();
        try {
            restProperties.setClientId("");
            // A blank client id, or a missing inner URL, makes the call fail with
            // IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> restComponent.getRouters("u1", List.class));
            restProperties.setClientId(clientId);
            restProperties.setCertificationInnerUrl(null);
            assertThrows(IllegalArgumentException.class, () -> restComponent.getRouters("u1", List.class));
        } finally {
            restProperties.setClientId(clientId);
            restProperties.setCertificationInnerUrl(innerUrl);
        }
    }

    @Test
    void portalUserData() {
        // User and department ids come back as a comma-joined string of single-quoted ids.
        assertEquals("'u2','u3'", portal.getUserPermission("u2"));
        assertEquals("'d110','d111'", portal.getDeptPermission("u2"));
        assertEquals("'d120'", portal.getDeptPermission("u4"));
        // Id lists are comma-separated; unknown ids are skipped, and a list of only unknown ids
        // gives an empty result.
        assertThat(portal.getUserByIds("u1,u3").toString()).contains("loginName=alice", "loginName=carol").doesNotContain("bob");
        assertEquals(List.of(Map.of("deptId", "d120", "parentId", "d100", "deptName", "Finance")), portal.getDeptByIds("d120,nope"));
        assertEquals(List.of(), portal.getUserByIds("nope"));

        // Blank or null ids are rejected instead of queried.
        assertThrows(IllegalArgumentException.class, () -> portal.getUserPermission(""));
        assertThrows(IllegalArgumentException.class, () -> portal.getDeptPermission(null));
        assertThrows(IllegalArgumentException.class, () -> portal.getUserByIds(""));
        assertThrows(IllegalArgumentException.class, () -> portal.getDeptByIds(""));
    }

    @Test
    void dataPermissionsFromTheDatabase() {
        // The seeded data forms a department tree: d100 at the top, d110 and d120 under it, and
        // d111 under d110. The children queries include the starting department, while the plain
        // department queries cover only that one department.
        assertThat(permissions.hasAllUserPermissions("d110")).containsExactlyInAnyOrder("u2", "u3", "u5");
        assertThat(permissions.hasAllDeptPermissions("d100")).containsExactlyInAnyOrder("d100", "d110", "d111", "d120");
        assertThat(permissions.hasDeptChildrenUserPermission("d100")).containsExactlyInAnyOrder("u1", "u2", "u3", "u4", "u5");
        assertThat(permissions.hasDeptChildrenPermission("d110")).containsExactlyInAnyOrder("d110", "d111");
        assertThat(permissions.hasDeptUserPermission("d110")).containsExactly("u2");
        assertThat(permissions.hasDeptPermission("d110")).containsExactly("d110");
        // Custom permissions are looked up by a role id, not by a department id.
        assertThat(permissions.hasCustomUserPermission("r1")).containsExactlyInAnyOrder("u3", "u4", "u5");
        assertThat(permissions.hasCustomDeptPermission("r1")).containsExactlyInAnyOrder("d111", "d120");
        assertThat(permissions.hasAllUserPermissions("nope")).isEmpty();

        assertEquals("'u3','u4'", permissions.getPermissionStr(List.of("u3", "u4")));
        // An empty list yields one quoted placeholder instead of an empty string, so the result is
        // always a non-empty quoted list.
        assertEquals("'###'", permissions.getPermissionStr(List.of()));
    }

    /**
     * Uses the shared cookie-aware client, so all requests share one session each with the host
     * and the stub.
     */
    private HttpResponse<String> get(String url) throws IOException, InterruptedException {
        return browser.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> post(String url, String form) throws IOException, InterruptedException {
        return browser.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Null when the response has no Location header, as on a plain 200 page.
     */
    private static String location(HttpResponse<String> response) {
        return response.headers().firstValue("Location").orElse(null);
    }

    /**
     * Binding port 0 asks the OS for a free port. The port is released when the socket closes, so
     * the host can bind it afterwards.
     */
    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
