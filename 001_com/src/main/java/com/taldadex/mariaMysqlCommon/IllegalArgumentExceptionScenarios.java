/*
 * Each constant pairs an error message with a suggested action for one kind of invalid reader
 * configuration or failed connection check. Both texts are fixed when the constant is created and
 * are read through the two getters, so a caller can report the problem and the remedy separately.
 */
package com.taldadex.mariaMysqlCommon;

public enum IllegalArgumentExceptionScenarios {

    /**
     * The expected pattern uses MMM, an abbreviated month name, and a 24-hour clock.
     */
    ERROR_STARTTIMESTAMP_FORMAT("StartTimeStamp specified not in valid date format",
            "Please specify StartTimestamp in yyyy-MMM-dd HH:mm:ss format"),
    ERROR_STARTTIMESTAMP_GREATER_THAN_CURRENTTIME("StartTimeStamp specified greater than current time",
            "Please specify the StartTimeStamp which is behind the current time"),
    /**
     * Connection URL checks run from a missing URL through malformed host and port to a failed
     * JDBC connection.
     */
    MISSING_URL("Connection URL is missing or empty",
            "Please specify the connection URL"),
    ERROR_URL("Connection URL is not a valid URL",
            "Please specify a valid URL"),
    ERROR_HOSTNAME("Hostname in connection URL is missing or malformed",
            "Please check the hostname in the URL specified"),
    ERROR_PORT("Invalid port number",
            "Please check if a valid port is provided"),
    MYSQL_FAILED_CONNECTION("MySQLReader failed to get JDBC connection to database with url",
            "Please check the Database connection and retry"),
    /**
     * Missing and wrongly typed values for the database name and credentials.
     */
    MISSING_DATABASE_NAME("Database property is missing",
            "Please specify the database name"),
    MISSING_USERNAME("Username is not specified",
            "Please specify the username"),
    ERROR_USERNAME("Invalid username format",
            "Please specify the username in valid string format"),
    MISSING_PASSWORD("Password is not specified",
            "Please specify the password"),
    ERROR_PASSWORD("Invalid password format",
            "Please specify the password in valid string format"),
    /**
     * Tables and ExcludeTables entries must be strings of valid table names, and table names
     * resolve only when the Database property is also set.
     */
    MISSING_TABLE_PROPERTY("Expected required parameter 'Tables' not found",
            "Please specify the tables in 'Tables' property to capture change data from"),
    ERROR_TABLE_FORMAT("Invalid table format",
            "Please specify the tables in 'Tables' property in valid string format"),
    ERROR_EXCLUDE_TABLE_FORMAT("Invalid exclude table format",
            "Please specify the tables in 'Exclude Tables' property in valid string format"),
    ERROR_SENDBEFOREIMAGE("Problem getting value of SendBeforeImage", "Please specify a valid boolean value"),
    INVALID_EXCLUDE_TABLE("Illegal argument found in ExcludedTables property",
                          "Please specify a valid table name in ExcludeTables property. Also check if Database property is included"),
    INVALID_TABLE("Illegal argument found in TABLES property",
                  "Please specify a valid table name in Tables property. Also check if Database property is included"),
    /**
     * A table name is valid only with exactly two parts, as in schema.table.
     */
    ERROR_TABLE_NAME("Invalid table name",
            "Please specify the table name with only two parts"),
    /**
     * The suggested action is empty, so only the message carries information here.
     */
    ERROR_MARIADB_GALERA("MariaDBReader currently have support for Galera cluster", ""),
    /**
     * MariaDB GTIDs take the form domain-server-sequence.
     */
    ERROR_MARIADB_STARTPOSITION("MariaDB StartPosition not specified correctly", "Please specify like \"StartPosition : 'GTID : 2-2-100'\""),
    /**
     * The suggested action is a single string joined from two literals.
     */
    ERROR_MYSQL_MARIADBXPAND_STARTPOSITION("Error while processing StartPosition property",
            "Please make sure it is in the valid format StartPosition:'FileName:<fileName>;offset:<offset>'. " +
                    "Please specify like \"StartPosition: 'FileName:clustrix-bin.00001;offset:720'\""),

    ERROR_MARIADB_NO_STARTPOSITION("Unable to determine gtid start position", "Please provide a GTID start position"),

    /**
     * Applies when the FileName part of StartPosition cannot be used.
     */
    ERROR_MYSQL_MARIADBXPAND_IMPROPER_FILENAME("StartPosition Filename not specified correctly.",
                                               "StartPosition format is StartPosition:'FileName:<fileName>;offset:<offset>'. " +
                                                       "Please specify like \"StartPosition : 'FileName:clustrix-bin.00001;offset:720'\""),

    /**
     * Applies when the offset text cannot be parsed as a long.
     */
    ERROR_MYSQL_MARIADBXPAND_CANNOT_CAST_BINLOGPOSTION("StartPosition offset not specified correctly. Unable to cast offset to long",
                                                        "StartPosition format is StartPosition:'FileName:<fileName>;offset:<offset>'. " +
                                                                "Please specify like \"StartPosition : 'FileName:clustrix-bin;offset:720'\""),
    /**
     * Only Exception and convertToNull are accepted for ZeroDateTimeBehavior; ROUND is rejected.
     */
    ZERO_DATETIME_BEHAVIOR_ROUND_NOT_SUPPORTED("Connection URL property - 'ZeroDateTimeBehavior = ROUND' is not supported",
                                               "Connection URl property - ZeroDateTimeBehavior supports Exception and " +
                                                       "convertToNull values. Please use either Exception or convertToNull for ZeroDateTimeBehavior");

    private final String errorMessage;
    private final String suggestedAction;

    /**
     * Enum constructors run once per constant when the enum class loads.
     */
    IllegalArgumentExceptionScenarios(final String errorMessage, final String suggestedAction) {
        this.errorMessage = errorMessage;
        this.suggestedAction = suggestedAction;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSuggestedAction() {
        return suggestedAction;
    }

}
