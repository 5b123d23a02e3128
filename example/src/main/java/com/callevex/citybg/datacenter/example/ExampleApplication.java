package com.callevex.citybg.datacenter.example;

import javax.sql.DataSource;

import com.callevex.citybg.datacenter.stubs.OracleStandInDataSource;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.web.client.RestTemplate;

/**
 * A host application: its own Shiro set-up, a RestTemplate and a DataSource, the modules joined
 * through their auto-configuration.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    /**
     * The Oracle stand-in, with the modules' schema and this host's rows.
     */
    @Bean
    public DataSource dataSource() {
        return new OracleStandInDataSource(new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true)
                .addScripts("db/portal-user-schema.sql", "example-data.sql").build());
    }
}
