/*
 * Enumerates the MySQL column types that mapping code can assign. Signed and unsigned numeric
 * types are separate constants, and MYSQL_UNKNOWN stands for a type with no match.
 */
package com.taldadex.mariaMysqlCommon;

public enum MySQLColumnType {
    /**
     * Declared first, so its ordinal is 0; reordering the constants changes every ordinal.
     */
    MYSQL_UNKNOWN,
    MYSQL_CHAR,
    MYSQL_VARCHAR,
    MYSQL_TINYINT,
    MYSQL_SMALLINT,
    MYSQL_MEDIUMINT,
    MYSQL_INTEGER,
    MYSQL_BIGINT,
    /**
     * Unsigned variants follow their signed integer forms in the same size order.
     */
    MYSQL_TINYINT_UNSIGNED,
    MYSQL_SMALLINT_UNSIGNED,
    MYSQL_MEDIUMINT_UNSIGNED,
    MYSQL_INTEGER_UNSIGNED,
    MYSQL_BIGINT_UNSIGNED,
    MYSQL_DECIMAL,
    MYSQL_DECIMAL_UNSIGNED,
    MYSQL_FLOAT,
    MYSQL_DOUBLE,
    MYSQL_FLOAT_UNSIGNED,
    MYSQL_DOUBLE_UNSIGNED,
    MYSQL_DATE,
    MYSQL_TIME,
    MYSQL_TIMESTAMP,
    MYSQL_DATETIME,
    MYSQL_YEAR,
    MYSQL_TINYBLOB,
    MYSQL_BLOB,
    MYSQL_MEDIUMBLOB,
    MYSQL_LONGBLOB,
    MYSQL_TINYTEXT,
    MYSQL_TEXT,
    MYSQL_MEDIUMTEXT,
    MYSQL_LONGTEXT,
    MYSQL_BINARY,
    MYSQL_VARBINARY,
    MYSQL_BIT,
    MYSQL_ENUM,
    MYSQL_SET,
    MYSQL_JSON
}
