/*
 * Contract for setting up CDC: enable it on the database, enable it on a given table, clean it up
 * through a connection, and report whether names are stored in lowercase.
 */
package com.alrivo.source.mssqlcommon.MSSQLConfiguration;

import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.alrivo.source.mssqlcommon.MSSqlTables;

public interface ICDCConfiguration {
    void configureDatabaseCDC() throws TransactionManagerException;

    void configureTableCDC(MSSqlTables sqlTable) throws TransactionManagerException;

    void cleanUpCDC(MSSqlConnection mssqlConnection) throws TransactionManagerException;

    boolean isLowerCaseNames();
}
