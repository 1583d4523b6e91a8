/*
 * Checks that each named marker table exists in a source database by opening one JDBC connection
 * and passing every table name to a database-specific single-table check. Subclasses signal a
 * missing table by throwing. Any exception from that check becomes a MarkerTableNotFoundException
 * carrying suggested actions. The connection comes from the property map's URL and connection
 * properties, with a 30 second login timeout. Try-with-resources closes it once all tables pass or
 * one fails.
 */
package com.taldadex.tableCheck;

import com.alrivo.DBCommons.ConnectionUtil;
import com.alrivo.common.constants.Constant;
import com.alrivo.common.exc.ConnectionException;
import com.alrivo.common.exc.MarkerTableNotFoundException;
import com.alrivo.pool.DBResourcePool;
import com.alrivo.pool.JDBCUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Provide Method to check the table Existence or availability
 * in respective Databases.
 * Base Classes of Specific Table Checker has to override below method
 *    exists(Connection connection, String table)
 * Based on database type it will select the respective implementation
 * of Table Checker Classes.
 *
 */
public abstract class BaseTableChecker {

    /**
     * Seconds, handed to DriverManager.setLoginTimeout.
     */
    static final int CONNECTION_TIMEOUT = 30;
    
    protected void exists(Map<String, Object> property,Set<String> tables, DBResourcePool.DB_TYPE dbtype) throws Exception {
        // One connection serves the whole set of tables.
        try (Connection conn = getNewConnection(property, dbtype, CONNECTION_TIMEOUT)){
            exists(conn,tables);
        }
    }

    private void exists(Connection connection,Set<String> tables) throws Exception {
        // Checking stops at the first failing table, so later tables are not checked. The set's
        // iteration order decides which table is reported.
        for (String table : tables) {
            try {
            exists(connection,table);
            }catch (Exception exp)
            {
                String errMsg = "The CDC Reader cannot find the Marker table - {" + table+"}.";
                throw new MarkerTableNotFoundException(errMsg,exp).
                setSuggestedActions("Ensure the Marker table - {" + table +"} exist in source database.").
                setSuggestedActions("Execute the below command to create Marker Table : CREATE TABLE "+
                        table.toUpperCase() + " (componentId varchar2(100) PRIMARY KEY, lastupdatedtime timestamp(6))"+";"
                        );
            }
        }
    }

    protected abstract void exists(Connection connection,String table) throws Exception;

    private static Connection getNewConnection(Map<String, Object> property,
                                               DBResourcePool.DB_TYPE dbtype,
                                               int timeOut) throws Exception {
        Connection conn;
        String connectionURL = (String) property.get(Constant.CONNECTION_URL);
        Properties connProps = ConnectionUtil.getConnectionProperties(property);
        try {
            String DriverClassName = JDBCUtil.getDriverClassName(dbtype);
            // Loading the driver class by name makes it available to DriverManager before the
            // connection attempt.
            Class.forName(DriverClassName);
            // setLoginTimeout is a static DriverManager setting, so it also applies to other
            // connections opened through DriverManager in the same JVM.
            DriverManager.setLoginTimeout(timeOut);
            conn = DriverManager.getConnection(connectionURL, connProps);

        } catch (Exception exp) {
            // Any failure, including a missing driver class or an unreachable URL, is rethrown as
            // ConnectionException with the original as its cause.
            String errMsg = dbtype + " connection is not stable.";
            throw new ConnectionException(errMsg, exp);
        }
        return conn;
    }
}
