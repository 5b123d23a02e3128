package com.callevex.citybg.datacenter.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * Stand-in for the Oracle database: an embedded H2 database behind this DataSource. Oracle's
 * hierarchical clause "SELECT c FROM t START WITH s = ? CONNECT BY PRIOR c = p" is rewritten, in
 * prepared statements, into a recursive query that H2 runs; all other SQL passes unchanged, and
 * values stay parameters.
 */
public class OracleStandInDataSource extends DelegatingDataSource {

    private static final Pattern CONNECT_BY = Pattern.compile("SELECT\\s+(\\w+)\\s+FROM\\s+(\\w+)\\s+START\\s+WITH\\s+(\\w+)\\s*=\\s*\\?"
            + "\\s+CONNECT\\s+BY\\s+PRIOR\\s+\\1\\s*=\\s*(\\w+)", Pattern.CASE_INSENSITIVE);
    private static final String RECURSIVE = "WITH RECURSIVE TREE_($1) AS (SELECT $1 FROM $2 WHERE $3 = ? "
            + "UNION ALL SELECT CHILD_.$1 FROM $2 CHILD_ JOIN TREE_ ON CHILD_.$4 = TREE_.$1) SELECT $1 FROM TREE_";

    public OracleStandInDataSource(DataSource h2) {
        super(h2);
    }

    @Override
    public Connection getConnection() throws SQLException {
        Connection connection = super.getConnection();
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args) -> {
            if (method.getName().startsWith("prepare") && args[0] instanceof String) {
                args[0] = CONNECT_BY.matcher((String) args[0]).replaceAll(RECURSIVE);
            }
            try {
                return method.invoke(connection, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        });
    }
}
