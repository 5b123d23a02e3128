/*
 * Runs the sign-in flow against the demo users of stub-data.json: a posted login name and password
 * must equal a user row, and then a fresh random code goes back to redirect_uri with the state.
 * The token route reads the client id and secret from a Basic Authorization header and removes the
 * code on first use, so a second exchange gets invalid_grant. It then sets the user's whole row as
 * the sub claim. The id_token's exp is iat plus the client's tokenSeconds, which is also sent as
 * expires_in; for example, 3600 gives exp = iat + 3600.
 */
package com.callevex.citybg.datacenter.stubs;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Stand-in for the SSO (sign-in) server: a sign-in form at /oauth/authorize that hands out a
 * one-time code, the code exchange at /oauth/token with an HS256 id_token signed with the client
 * secret, and /oauth/remove/token. Codes and tokens live in memory only.
 */
@RestController
public class SsoServerStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String FORM = "<form method='post'><p>%s</p>"
            + "<input type='hidden' name='client_id' value='%s'><input type='hidden' name='redirect_uri' value='%s'>"
            + "<input type='hidden' name='state' value='%s'><input name='username' placeholder='user'>"
            + "<input name='password' type='password' placeholder='password'><button>Sign in</button></form>";

    /** code -> {clientId, redirectUri, user login name} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** access token -> user login name */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    @GetMapping(value = "/oauth/authorize", produces = MediaType.TEXT_HTML_VALUE)
    public ResponseEntity<String> authorizeForm(@RequestParam("client_id") String clientId,
                                                @RequestParam("redirect_uri") String redirectUri,
                                                @RequestParam(value = "state", defaultValue = "") String state) {
        return form(HttpStatus.OK, "", clientId, redirectUri, state);
    }

    @PostMapping(value = "/oauth/authorize", produces = MediaType.TEXT_HTML_VALUE)
    public ResponseEntity<String> authorize(@RequestParam("client_id") String clientId,
                                            @RequestParam("redirect_uri") String redirectUri,
                                            @RequestParam(value = "state", defaultValue = "") String state,
                                            @RequestParam String username, @RequestParam String password) {
        JsonNode user = StubServer.user("loginName", username);
        if (user == null || !user.get("password").asText().equals(password)) {
            return form(HttpStatus.UNAUTHORIZED, "Wrong user name or password", clientId, redirectUri, state);
        }
        String code = random();
        codes.put(code, new String[]{clientId, redirectUri, username});
        URI target = UriComponentsBuilder.fromUriString(redirectUri)
                .queryParam("code", code).queryParam("state", state).build().encode().toUri();
        return ResponseEntity.status(HttpStatus.FOUND).location(target).build();
    }

    @PostMapping("/oauth/token")
    public ResponseEntity<Map<String, Object>> token(@RequestHeader(value = "Authorization", defaultValue = "") String authorization,
                                                     @RequestParam String code,
                                                     @RequestParam("redirect_uri") String redirectUri,
                                                     @RequestParam(defaultValue = "") String nonce) throws GeneralSecurityException {
        String[] client = new String(Base64.getDecoder().decode(authorization.replaceFirst("^Basic ", "")), StandardCharsets.UTF_8).split(":", 2);
        JsonNode registered = StubServer.DATA.get("clients").get(client[0]);
        if (client.length < 2 || registered == null || !registered.get("secret").asText().equals(client[1])) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(Map.of("error", "invalid_client"));
        }
        String[] grant = codes.remove(code);
        if (grant == null || !grant[0].equals(client[0]) || !grant[1].equals(redirectUri)) {
            return ResponseEntity.badRequest().body(Map.of("error", "invalid_grant"));
        }
        long now = System.currentTimeMillis() / 1000;
        long seconds = registered.get("tokenSeconds").asLong();
        ObjectNode claims = MAPPER.createObjectNode();
        claims.set("sub", StubServer.user("loginName", grant[2]));
        claims.put("aud", client[0]).put("nonce", nonce).put("iat", now).put("exp", now + seconds);
        String accessToken = random();
        tokens.put(accessToken, grant[2]);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("access_token", accessToken);
        body.put("token_type", "bearer");
        body.put("expires_in", seconds);
        body.put("id_token", jwt(claims, client[1]));
        return ResponseEntity.ok(body);
    }

    @GetMapping("/oauth/remove/token")
    public ResponseEntity<Void> removeToken(@RequestParam("redirect_uri") String redirectUri,
                                            @RequestParam("access_token") String accessToken) {
        tokens.remove(accessToken);
        return ResponseEntity.status(HttpStatus.FOUND).location(URI.create(redirectUri)).build();
    }

    private static ResponseEntity<String> form(HttpStatus status, String message, String clientId, String redirectUri, String state) {
        if (!StubServer.DATA.get("clients").has(clientId)) {
            return ResponseEntity.badRequest().body("Unknown client");
        }
        return ResponseEntity.status(status).body(String.format(FORM, HtmlUtils.htmlEscape(message), HtmlUtils.htmlEscape(clientId),
                HtmlUtils.htmlEscape(redirectUri), HtmlUtils.htmlEscape(state)));
    }

    private static String jwt(ObjectNode claims, String secret) throws GeneralSecurityException {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String content = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return content + "." + encoder.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    private static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
