/*
 * Shared constants for the MSSql source: connection-pool size limits, minimum database versions,
 * SQL Server change-data-capture column and system table names, and result column labels.
 */
package com.alrivo.source.mssqlcommon;

public class Constants {
    /**
     * Limits for pool sizing; MIN and MAX bound the accepted pool size from 1 to 1000.
     */
    public static final int MAX_CONNECTIONPOOL_ENTRY_SIZE = 10;
    public static final int MIN_CONNECTIONPOOL_SIZE = 1;
    public static final int MAX_CONNECTIONPOOL_SIZE = 1000;
    /**
     * Nanoseconds per millisecond; for example, a System.nanoTime difference of 5,000,000 divided
     * by this gives 5 ms.
     */
    public static final long ONE_MILLI_IN_NANO = 1000000;//in nano sec
    /* Supported Versions */

    public static final int SUPPORTED_DATABASE_VERSION_MSSQL = 2008;
    /**
     * Version numbers are release years, compared as plain integers.
     */
    public static final int SUPPORTED_DATABASE_VERSION_MSSQL_TS = 2012;
    public static final int SUPPORTED_DATABASE_VERSION_MSJET = 2016;
    /**
     * The leading # makes this a SQL Server local temporary table, which is visible only to the
     * session that creates it.
     */
    public static final String TEMP_TABLE_NAME = "#tablesProc";

    /**
     * SQL Server CDC adds these __$-prefixed metadata columns to each change table, next to the
     * captured source columns.
     */
    public static final String COLUMN_OPERATION = "__$operation";
    public static final String COLUMN_COMMAND_ID = "__$command_id";
    public static final String COLUMN_SEQVAL = "__$seqval";
    public static final String COLUMN_START_LSN = "__$start_lsn";
    public static final String COLUMN_OBJID = "__$objid";

    public static final String CONST_DECIMAL = "decimal";
    /**
     * CDC and replication system tables.
     */
    public static final String SYSTEM_TABLE_1 = "cdc.captured_columns";
    public static final String SYSTEM_TABLE_2 = "cdc.ddl_history";
    public static final String SYSTEM_TABLE_3 = "cdc.index_columns";
    public static final String SYSTEM_TABLE_4 = "cdc.lsn_time_mapping";
    public static final String SYSTEM_TABLE_5 = "dbo.systranschemas";

    /**
     * Column labels expected in metadata query results.
     */
    public static final String TABLE_SCHEMA = "TABLE_SCHEMA";
    public static final String TABLE_NAME = "TABLE_NAME";
    public static final String IS_TRACKED_BY_CDC = "IS_TRACKED_BY_CDC";
    public static final String Is_Published_Or_CDC_Enabled = "Is_Published_Or_CDC_Enabled";

    public static final String IS_PUBLISHED = "IS_PUBLISHED";
    /**
     * Suffix that SQL Server appends to a capture instance name to form its change table name.
     */
    public static final String CAPTURE_INSTANCE_EXTENSION = "_CT";

    public static final String IS_CDC_ENABLED = "IS_CDC_ENABLED";

    public static final String IS_SYS_ADMIN = "IS_SYS_ADMIN";

    public static final String BACK_UP_DONE = "BACK_UP_DONE";

    public static final int LSN_LENGTH = 26;
    /**
     * Fragment of the SQL Server error text for a missing table or view, used to match errors by
     * message.
     */
    public static final String INVALID_OBJECT_NAME = "Invalid object name";
}
