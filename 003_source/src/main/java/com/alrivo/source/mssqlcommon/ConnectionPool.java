/*
 * Holds a JDBC resource pool of MSSQL connections and also offers one unpooled way to connect.
 * Pooled connections are borrowed with getConnection and handed back with closeConnection.
 * closeAllConnection shuts the pool down and drops the reference to it, so after that call the
 * pooled methods cannot be used.
 */
package com.alrivo.source.mssqlcommon;

import com.alrivo.pool.DBResourcePool;
import com.alrivo.pool.JDBCConnPool;
import com.alrivo.pool.ResourceException;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionPool {
    public String connString = null;
    public DBResourcePool<Connection> poolnew = null;
    Logger logger = LogManager.getLogger(ConnectionPool.class);

    /**
     * Only configures the pool with its size, the MSSQL driver type, the URL and the credentials;
     * whether connections are opened here depends on JDBCConnPool.
     */
    public ConnectionPool(int PoolSize, String url, String username, String passwd) throws MSSqlException, InterruptedException {
        poolnew = new JDBCConnPool(PoolSize);
        poolnew.setDriverFor(DBResourcePool.DB_TYPE.MSSQL);
        poolnew.setURL(url);
        poolnew.setUserName(username);
        poolnew.setPassword(passwd);
    }

    /**
     * Bypasses the pool: it opens a fresh connection straight through DriverManager from a full
     * connection string, and the caller must close it.
     */
    public Connection createConnection(String ConnectionString) throws MSSqlException {
        Connection dbConnection = null;
        try {
            if (logger.isInfoEnabled()) {
                logger.info("Connecting to database...");
            }
            dbConnection = DriverManager.getConnection(ConnectionString);
        } catch (SQLException e) {
            // The vendor error code, the SQLState and the message are copied into one text, so the
            // wrapped exception keeps the details that a SQLException alone would carry.
            String errorString = String.format("Got Exception while Connecting to database. ErrorCode :  %s ; SQLCode : %s ; SQL Error Message : %s ;", e.getErrorCode(), e.getSQLState(),
                    e.getMessage());
            // Wrapped as an external error under FAILED_CONNECTION so the transitioner routes it
            // to the MSSql external detailer.
            MSSqlException mssqlException = new MSSqlExternalException(Error.FAILED_CONNECTION, errorString);
            logger.error(mssqlException.getMessage());
            throw mssqlException;
        }
        if (logger.isInfoEnabled()) {
            logger.info("Connected to database");
        }
        return dbConnection;
    }

    public Connection getConnection() throws Exception {
        // Borrows a connection from the pool; it must later be returned through closeConnection.
        Connection conn = poolnew.getResource();
        return conn;
    }

    public void closeConnection(Connection Conn) throws Exception {
        // Returns the connection to the pool instead of closing the physical connection.
        poolnew.returnResource(Conn, false);
    }

    public void closeAllConnection() throws MSSqlException {
        try {
            poolnew.closeAllResource(true);
            // Cleared only when closing succeeds; if closing throws, the field keeps the pool.
            poolnew = null;
        } catch (ResourceException rex) {
            String ErrorString = String.format("Got Exception while Disconnecting from database. Cause :  %s ; SQL Error Message : %s ;", rex.getCause(), rex.getMessage());
            // Only the resource exception's message is carried into the MSSql exception.
            throw new MSSqlExternalException(Error.FAILED_CONNECTION, rex.getMessage());
        }
    }
}
