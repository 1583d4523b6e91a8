/*
 * Shared base for CDC configuration handlers that keeps the connection, its database name, the
 * role name and the lowercase-names flag. getCDCEnablingQueryForTable supplies the enable
 * statement text whose three parameters enableCDCOnTable binds and runs.
 * handleTheExceptionCaughtWhileConfiguringTableCDC either ignores one known error message or
 * passes the exception to constructErrorAndThrowException, which logs it and rethrows it as an
 * MSSqlExternalException.
 */
package com.alrivo.source.mssqlcommon.MSSQLConfiguration;

import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.alrivo.source.mssqlcommon.SQL;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.alrivo.source.lib.constant.CDCConstant;

public abstract class CDCConfigurationHandler implements ICDCConfiguration {
    Logger logger = LogManager.getLogger(CDCConfigurationHandler.class);
    /**
     * This parameter indicates whether table names are stored in CAPS or Lowercase.
     */
    protected boolean lowercaseNames;
    protected String databaseName;
    protected MSSqlConnection mssqlConnection;

    protected String roleName;


    CDCConfigurationHandler( MSSqlConnection msSqlConnection, String roleName) {
        this.mssqlConnection = msSqlConnection;
        // The database name is read from the connection once, at construction, and is not
        // refreshed later.
        this.databaseName = msSqlConnection.getDatabaseName();

        this.roleName =  roleName;
    }

    @Override
    public boolean isLowerCaseNames() {
        return this.lowercaseNames;
    }


    /**
     * Always throws: the error code, SQLState and message are packed into one FAILED_SQL_EXECUTION
     * exception, which is logged before it is thrown.
     */
    protected void constructErrorAndThrowException(SQLException e) throws MSSqlException {
        String errorString = String.format("Got Exception while Checking and/or Enabling CDC on Tables. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;", e.getErrorCode(), e.getSQLState(), e.getMessage());
        final MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.FAILED_SQL_EXECUTION, errorString);
        logger.error(mssqlException.getMessage());
        throw mssqlException;
    }

    protected void handleTheExceptionCaughtWhileConfiguringTableCDC(SQLException exception) throws MSSqlException {
        // Matched by substring of the driver message; only this capture_instance message is
        // swallowed, so table configuration goes on, and every other SQLException becomes a thrown
        // MSSqlException.
        if (exception.getMessage().contains("Specify an explicit unique name for the parameter @capture_instance")) {
            if (logger.isDebugEnabled())
                logger.debug("Ignoring exception as its timing issue: " + exception.getMessage());
        } else {
            constructErrorAndThrowException(exception);
        }
    }

    protected String getCDCEnablingQueryForTable() {
        if (lowercaseNames) {
            // The whole query string is lowercased, not only the identifiers in it.
            return SQL.ENABLE_CDC_ON_TABLE.toLowerCase();
        } else
            return SQL.ENABLE_CDC_ON_TABLE;
    }

    /**
     * Binds parameters 1, 2 and 3 to owner, table and roleName in that order and applies the
     * default query timeout; any SQLException goes to the caller unchanged.
     */
    protected void enableCDCOnTable(final PreparedStatement enabledCDCOnTableStatement, String owner, String table) throws SQLException {
        enabledCDCOnTableStatement.setString(1, owner);
        enabledCDCOnTableStatement.setString(2, table);
        enabledCDCOnTableStatement.setString(3, roleName);
        enabledCDCOnTableStatement.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
        enabledCDCOnTableStatement.execute();
    }
}
