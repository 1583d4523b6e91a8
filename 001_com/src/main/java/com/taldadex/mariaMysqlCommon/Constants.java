/*
 * Shared names and values for the MySQL and MariaDB readers: server and session variable names
 * with the values checked against them, start-position modes, privilege names, name separators,
 * metadata keys and JDBC driver property names. Everything is static and public, so any class
 * reads these directly.
 */
package com.taldadex.mariaMysqlCommon;

import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Constants {
    public static final String MYSQL_DBNAME = "mysql";
    public static final String MARIADB_XPAND_DBNAME = "MariaDBXpand";
    public static final String MariaDBXpandReader = "MariaDBXpandReader";
    /**
     * Built once when the class loads, from the MySQL database name.
     */
    public static final IdentifierMetadata MYSQL_METADATA = MetadataBuilder.build(MYSQL_DBNAME);
    /**
     * Statement prefixes to skip when handling DDL. The list is a mutable ArrayList, so a change
     * made by any caller is seen by all others.
     */
    public static final List<String> listOfDDLToSkip = new ArrayList<>(Arrays.asList("SAVEPOINT", "DROP TEMPORARY TABLE", "CREATE TEMPORARY TABLE", "DROP VIEW", "CREATE ALGORITHM"));

    /*server variables */
    public static final String server_id = "server_id";
    public static final String log_bin = "log_bin";
    public static final String binlog_format = "binlog_format";
    public static final String binlog_row_image = "binlog_row_image";
    public static final String lower_case_table_names = "lower_case_table_names";
    public static final String server_id_bits = "server_id_bits";
    public static final String binlog_row_metadata = "binlog_row_metadata";

    public static final String version = "version";

    /*session variables */
    public static final String sql_log_bin = "sql_log_bin";

    public static final String gtid_binlog_pos = "gtid_binlog_pos";

    public static final String log_slave_updates = "log_slave_updates";

    public static final String wsrep_gtid_mode = "wsrep_gtid_mode";

    public static final String GTID = "GTID";

    /**
     * Values that binlog_format can report.
     */
    public static final String binlog_format_row = "ROW";
    public static final String binlog_format_statement = "STATEMENT";
    public static final String binlog_format_default = "DEFAULT";


    /**
     * Expected value for binlog_row_image and binlog_row_metadata.
     */
    public static final String FULL = "FULL";

    /**
     * Expected values for sql_log_bin and log_bin.
     */
    public static final String sql_log_bin_true = "true";
    public static final String log_bin_on = "ON";

    /**
     * Start-position mode names; the default start timestamp is the literal text NOW rather than a
     * computed time.
     */
    public static final String MULTI_BINLOG__MODE = "MULTI_BINLOG";
    public static final String SPECIFIC_BINLOG_MODE = "SPECIFIC_BINLOG";
    public static final String START_TIMESTAMP_DEFAULT_VALUE = "NOW";
    public static final String START_POSITION_VALUE_AS_MAP = "START_POSITION_VALUE_AS_MAP";

    public static final String Gtid = "Gtid";

    /**
     * Privilege names as they appear in MySQL grant statements.
     */
    public static final String all_privileges = "ALL PRIVILEGES";

    public static final String select_privilege = "SELECT";

    public static final String replication_client_privilege = "REPLICATION CLIENT";
    public static final String replication_slave_privilege = "REPLICATION SLAVE";
    public static final String binlog_monitor_privilege = "BINLOG MONITOR";
    public static final String super_privilege = "SUPER";

    public static final String artificial_transaction_id_generator = "artificial_transaction_id_generator";
    public static final String TableName = "TableName";

    /**
     * Separators in table settings: ';' between user table entries, ',' between tables, '.'
     * between schema and table in a qualified name.
     */
    public static final Character userTablesSeparator = ';';
    public static final Character tablesSeparator = ',';
    public static final Character tableSchemaSeparator = '.';

    public static final String COLON = ":";

    /* Binlog format for xpand */
    public static final int XPAND_BINLOG_ROW_FORMAT_IN_INT = 2;
    public static final int XPAND_BINLOG_STATEMENT_FORMAT_IN_INT = 1;

    /**
     * Keys for metadata observed while reading the binlog.
     */
    public static final String OBSERVED_OPERATION_TIMESTAMP = "OBSERVED_OPERATION_TIMESTAMP";
    public static final String OBSERVED_BINLOG_POSITION = "OBSERVED_BINLOG_POSITION";
    public static final String OBSERVED_BINLOG_READ_TIME = "OBSERVED_BINLOG_READ_TIME";

    /**
     * Holds null rather than a name, so every use receives null.
     */
    public static final String SCHEMA = null;

    /* MySQL JDBC Driver Properties */
    public static final String TINYINT_IS_BIT = "tinyInt1isBit";
    public static final String FALSE_STRING = "false";
    public static final String sslMode = "sslMode";
    public static final String useSSL = "useSSL";
    public static final String requireSSL = "requireSSL";
    public static final String verifyServerCertificate = "verifyServerCertificate";
    public static final String SSLMODE_PREFERRED = "PREFERRED";
    public static final String SSLMODE_REQUIRED = "REQUIRED";
    public static final String SSLMODE_VERIFY_CA = "VERIFY_CA";
    public static final String SSLMODE_VERIFY_IDENTITY = "VERIFY_IDENTITY";
    public static final String TRUE_STRING = "true";
    public static final String TLS_V12 = "TLSv1.2";


}
