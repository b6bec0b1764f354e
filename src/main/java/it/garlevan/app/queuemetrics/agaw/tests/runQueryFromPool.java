package it.garlevan.app.queuemetrics.agaw.tests;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class runQueryFromPool {
    
    private Connection getConnection(String dbPool) throws NamingException, SQLException, TechException {
        // dbPool is relative to java:comp/env: for "x", the lookup name is "java:comp/env/x".
        DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/" + dbPool);
        return ds.getConnection();
    }
    
    /**
     * Never throws, since any Throwable is caught. The result starts with "[OK] " plus the scalar
     * value, or with "[ERR] " plus the exception text. The connection goes back to the pool
     * either way.
     */
    public String getResults(String dbPool, String sql) {
        String rv = "";
        try (Connection conn = getConnection(dbPool)) {
            rv += "[OK] " + SQL.selectScalare(conn, sql);
        } catch (Throwable ex) {
            rv += "[ERR] " + U.stringifyException(ex); 
        }
        return rv;
    }
    
}
