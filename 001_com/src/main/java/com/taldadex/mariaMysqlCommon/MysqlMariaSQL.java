/*
 * SQL text for MySQL and MariaDB, kept as constants that callers run as-is, bind with ?
 * parameters, format, or extend by concatenation. The Galera config query reads gtid_binlog_pos,
 * log_slave_updates and wsrep_gtid_mode, and drops binlog_row_metadata, compared with the MySQL
 * one.
 */
package com.taldadex.mariaMysqlCommon;

public class MysqlMariaSQL {
  public static final String DB_TIMEZONE = "SELECT IF(@@session.time_zone = 'SYSTEM', @@system_time_zone, @@session.time_zone)";
  public static final String MYSQL_CONFIG = "show global variables where variable_name in ('server_id','log_bin','binlog_format','binlog_row_image',"
      + "'binlog_row_metadata','lower_case_table_names','server_id_bits','version')";
  public static final String MARIADB_GALERA_CONFIG = "show global variables where variable_name in ('server_id','log_bin','binlog_format','binlog_row_image',"
      + "'lower_case_table_names','server_id_bits','version','gtid_binlog_pos','log_slave_updates','wsrep_gtid_mode')";
  public static final String MYSQL_COLLATIONID_CHARACTERSETNAME = "SELECT id, character_set_name FROM information_schema.collations";
  /**
   * replace_selectedSchema is a text token, not a JDBC parameter, so it must be swapped for a
   * quoted schema list before the query runs.
   */
  public static final String MYSQL_CHARSETNAME_INTERESTED_TABLE = "SELECT TABLE_SCHEMA, TABLE_Name, COLUMN_NAME, CHARACTER_SET_NAME, ORDINAL_POSITION FROM INFORMATION_SCHEMA.COLUMNS WHERE DATA_TYPE in ('CHAR', 'VARCHAR', 'TEXT', 'LONGTEXT', 'TINYTEXT', 'MEDIUMTEXT') AND TABLE_SCHEMA IN (replace_selectedSchema)";
  public static final String XPAND_CONFIG = "show global variables where variable_name in ('server_id','binlog_format','binlog_row_image','sql_log_bin');";
  public static final String CURRENT_USER = "select current_user()";
  public static final String SHOW_GRANTS_FOR = "show grants for ";
  /**
   * The %s takes a timestamp through String.format; the second column is the number of seconds
   * from the server's current time to that value, positive when it is later.
   */
  public static final String SELECT_CURRENT_TIMESTAMP = "Select CURRENT_TIMESTAMP, TIMESTAMPDIFF(SECOND, CURRENT_TIMESTAMP, '%s')";
  /**
   * Like SHOW_GRANTS_FOR, this ends in a space so a name can be appended directly.
   */
  public static final String SELECT_QUERY = "select * from ";
  public static final String XPAND_SYSTEM_BINLOGS = "select name, log_all_dbs, format from system.binlogs";
  public static final String XPAND_SYSTEM_BINLOG_SPECIFIC = "select name, log_all_dbs, format from system.binlogs where name = ?";
  public static final String XPAND_SPECIFIC_BINLOG_SHOW_MASTER_STATUS ="show master status ?";
  public static final String SHOW_MASTER_STATUS ="show master status ";
  public static final String SHOW_BINARY_LOGS ="show binary logs ";
  /**
   * Binds three values in order: schema, table, then the column's ordinal position.
   */
  public static final String ENUM_VALUES_SQL = "SELECT COLUMN_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND ORDINAL_POSITION =?";
}
