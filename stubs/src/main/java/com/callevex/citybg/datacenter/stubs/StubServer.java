package com.callevex.citybg.datacenter.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

/**
 * Stand-in for the SSO server and the certification (portal) server: one small web server on
 * 127.0.0.1 (port 9000 unless --server.port says otherwise), its clients, users, departments and
 * routes read from stub-data.json. Only the web parts are configured, so the modules' own
 * auto-configuration, when on the same class path, stays out of it.
 */
@SpringBootConfiguration
@ImportAutoConfiguration({ServletWebServerFactoryAutoConfiguration.class, DispatcherServletAutoConfiguration.class,
        WebMvcAutoConfiguration.class, HttpMessageConvertersAutoConfiguration.class, JacksonAutoConfiguration.class})
@Import({SsoServerStub.class, PortalServerStub.class})
public class StubServer {

    static final JsonNode DATA = read();

    public static void main(String[] args) {
        start(args);
    }

    public static ConfigurableApplicationContext start(String... args) {
        List<String> all = new ArrayList<>(List.of("--spring.config.name=stubs"));
        all.addAll(List.of(args));
        return SpringApplication.run(StubServer.class, all.toArray(new String[0]));
    }

    static JsonNode user(String field, String value) {
        for (JsonNode user : DATA.get("users")) {
            if (user.get(field).asText().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private static JsonNode read() {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            return new ObjectMapper().readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
