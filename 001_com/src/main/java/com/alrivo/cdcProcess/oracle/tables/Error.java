/*
 * Numbered failure messages: each constant pairs a numeric code with a text, and toString joins
 * them as code, colon and text. Because this enum is named Error, code in the same package that
 * writes Error gets it rather than java.lang.Error, which is then reachable there only by its full
 * name.
 */
package com.alrivo.cdcProcess.oracle.tables;

public enum Error
{
	/**
	 * Codes run from 2001 upward but not in unbroken steps, so look a code up by constant rather
	 * than computing it from a neighbour.
	 */
	FAILED_SQL_EXECUTION(2001, "SQL Query Execution Error"),
	SUPPLEMENTAL_LOG_NOT_ENABLED(2002, "Minimal Supplimental Logging is not enabled"),
	/**
	 * The text holds line breaks, so toString output for this constant spans several lines.
	 */
	MISSING_PRIVILEGES(2003, "Missing Privileges to run Logminer. Run following commands :\n  'GRANT SELECT ANY TRANSACTION TO USERID' \n 'GRANT SELECT ANY DICTIONARY TO USERID' \n 'GRANT CREATE SESSION TO USERID' \n 'GRANT EXECUTE_CATALOG_ROLE TO USERID' "),
	FAILED_CONNECTION(2004, "Database Connection is failed"),
	UNSUPPORTED_DATA_TYPE(2005, "Tables created with un supported data type"),
	INVALID_TRANSID(2007, "In valid Transaction id"),
	FAILED_EXECUTION(2008, "Failure in executing queries"),
	INVALID_SQL_REDO_VALUE(2009, "Invalid Transaction redo record value or may null"),
	FAILED_INSERT_OPERATION(2010, "Processing Insert operation is failed"),
	INVALID_SQL_UNDO_VALUE(2011, "Invalid Transaction undo record value or may null"),
	FAILED_DELETE_OPERATION(2012, "Processing Delete operation is failed"),
	STATUS_CORRUPTED_BLOCKS(2013, "Status is 1234 few block are corrupted skipping corrupted blocks"),
	STATUS_METADATA_CHANGE(2014, "Status is 2 table Metadata is changed skipping record"),
	THREAD_INTERRUPTION(2015, "Thread is interuppted. Stopping the session"),
	FAILED_UPDATE_OPERATION(2016, "Processing Update operation is failed"),
	/**
	 * This text ends in a space, as do several below, so a name joined directly after it stays
	 * separated; toString itself adds nothing after the text.
	 */
	PK_COLUMN_LOGGING_NOT_ENABLED(2017, "PK Column Logging is NOT enabled for Table "),
	TABLE_NAME_OR_OWNERNAME_NOT_SPECIFIED(2018, "Owner Name or Table Name not specifed"),
	TABLE_SPECIFIED_DONT_EXIST(2019,"Could not find tables specified in the database."),
	COLUMNS_DONT_EXIST_FOR_SPECIFIED_TABLES(2020, "Could not get Column MetaData from Database for tables specifed."),
	NO_RECORDS_SELECTED(2021,"No Records selected."),
	/**
	 * Flags and sizes each get a pair of codes: INVALID_ for a value that cannot be cast to the
	 * named Java type, MISSING_ for a null value; the size settings add an OUTOFRANGE_ code.
	 */
	INVALID_COMPRESSION_FLAG(2022, "Invalid Compression Flag format. Value specified cannot be cast to java.lang.Boolean"),
	MISSING_COMPRESSION_FLAG(2023, "Compression Flag is specified Null"),
	INVALID_ONLINECATALOG_FLAG(2024, "Invalid Online Catalog Flag format. Value specified cannot be cast to java.lang.Boolean"),
	MISSING_ONLINECATALOG_FLAG(2025, "Online Catalog Flag is specified Null"),
	INVALID_COMMITTEDTRANSACTION_FLAG(2026, "Invalid Committed transactions Flag format. Value specified cannot be cast to java.lang.Boolean"),
	MISSING_COMMITTEDTRANSACTION_FLAG(2027, "Committed transactions is specified Null"),
	INVALID_FETCHSIZE(2028, "Invalid FetchSize format. Value specified cannot be cast to java.lang.Integer"),
	MISSING_FETCHSIZE(2029, "FetchSize is specified Null"),
	OUTOFRANGE_FETCHSIZE(2030, "FetchSize specified is out of Range"),
	INVALID_QUEUESIZE(2031, "Invalid QueueSize format. Value specified cannot be cast to java.lang.Integer"),
	MISSING_QUEUESIZE(2032, "QueueSize is specified Null"),
	OUTOFRANGE_QUEUESIZE(2033, "QueueSize specified is out of Range"),
	/**
	 * Prefixes the FAILED_SQL_EXECUTION text with "Start Failed: " under its own code 2034, so the
	 * two can be told apart by code.
	 */
	START_FAILED_SQL_EXECUTION(2034, "Start Failed: SQL Query Execution Error"),
	MISSING_XSTREAM_OUTBOUND_SERVER_NAME(2035, "Missing Xstream outbound server name"),
	INVALID_XSTREAM_OUTBOUND_SERVER_NAME(2036, "Missing Xstream outbound server name"),
	INVALID_REDOLOGFILE_FLAG(2037, "Invalid RedoLogfiles format. Value specified cannot be cast to java.lang.String"),
	MISSING_LOGMINERMODE_FLAG(2038, "Neither OFFLINECATALOG nor ONLINECATALOG specified"),
	MISSING_LOGMINER_UID(2039, "Could not find LOGMNR_UID in the database."),
	XSTREAM_ERROR(2042, "Xstream outbound server exception"),
	INVALID_SENDPOSITIONS_FLAG(2043, "Invalid internal sendPositions Flag format. Value specified cannot be cast to java.lang.Boolean"),
	INVALID_OPENTRANSACTION_FLAG(2044, "Invalid SkipOpenTransactions Flag format. Value specified cannot be cast to java.lang.Boolean"),
	MISSING_OPENTRANSACTION_FLAG(2045, "SkipOpenTransactions Flag is specified Null"),
	INVALID_SUPPORTPDB_FLAG(2046, "Invalid SupportPDB Flag format. Value specified cannot be cast to java.lang.Boolean"),
	MISSING_SUPPORTPDB_FLAG(2047, "SupportPDB Flag is specified Null"),
	PDBXSTREAM_NOT_SUPPORTED(2048, "PDB for applications containing Oracle Xstream CDC sources is not yet supported"),
	PDBREDOLOGS_NOT_SUPPORTED(2049, "PDB for applications containing Oracle CDC sources reading from Redo Logs (i.e. OnlineCatalog:false) is not yet supported"),
	SCHEMA_NAME_OR_OWNERNAME_NOT_SPECIFIED(2050, "Schema Name or Owner Name not specifed"),
	NOT_ABLE_TO_PROCESS_LOBWRITE(2051, "Not able to Parse LOB_WRITE "),
	MISSING_PRIVILEGES_XSTR(2052, "Missing Privileges for XSTREAM USER: Permissions: 'GRANT CREATE SESSION TO USERNAME', 'GRANT SELECT ANY TABLE TO USERNAME', EXEC DBMS_XSTREAM_AUTH.GRANT_ADMIN_PRIVILEGE(GRANTEE => 'username', privilege_type => 'CAPTURE', GRANT_SELECT_PRIVILEGES => true) "),
	INVALID_DICTIONARY_MODE(2053, "Invalid Catalog Mode !! Please specify (Online/Offline)"),
	MISSING_DICTIONARY_MODE(2054, "Catalog Mode is Null !! Please specify (Online/Offline)"),
	MISSING_DICTIONARYDUMP(2055, "Dictionary Dump could not be found in redo logs"),
	FAILED_DDL_PARSE(2056, "Failed to parse DDL query"),
	FAILED_DDL_PROCESS(2057, "Failed to process DDL"),
	PARTIAL_DML_OPERATION(2058, "Incomplete transaction !! Ignoring..."),
	FAILED_CONVERSION_TIMESTAMP_TO_SCN(2059, "Query to convert timestamp to scn failed"),
	FAILED_DML_PROCESS(2060, "Failed to process DML Record"),
	MISSING_REDOLOG_OR_DICTIONARY_FILE_NAME(2061, "RedoLogFile or DictionaryFile name is Null !! Please specify full path to RedoLogFile and DictionaryFile"),
	UNABLE_TO_LOAD_REDOLOGFILE(2062, "Unable to load RedoLogFile !! "),
	FAILED_TO_LOAD_METADATA_FROM_ERA(2064, "Failed to load metadata from Metadata table"),
	KEYCOLUMN_NOT_SUPPORTED_OFFLINE(2065, "Key columns not supported for DictionaryMode=OfflineCatalog !! KEYCOLUMNS Specified for Table : "),
	KEYCOLUMN_NOT_FOUND(2066, "User specified key column not found for this table : "),
	QUIESCE_MARKER_TABLE_VERIFICATION_FAILED(2067, "Quiesce marker table verification failed"),
	FAILED_TO_GET_SOURCE_NAME(2068, "Failed to get source name"),
	EXCEPTION_ON_CONN_CLOSE(2069, "Exception on connection close"),
	
	/**
	 * The semicolon after the last constant ends the list; the fields and constructor must follow
	 * it.
	 */
	MISSING_ARCHIVE_LOG(2070, "Could not find archive log"),
	SCN_OUTOF_RANGE(2071, "SCN out of range")
	;

	
	/**
	 * Numeric code, set once by the constructor from the constant's first argument and readable
	 * directly without a getter.
	 */
	public int type;
	/**
	 * Message text from the second argument, printed after the code by toString.
	 */
	public String text;

	/**
	 * Enum constructors are implicitly private, so the constants above are the only instances.
	 */
	Error(int type, String text)
	{
		this.type = type;
		this.text = text;
	}

	/**
	 * Replaces the default Enum.toString, which would give the constant name; for
	 * FAILED_CONNECTION it returns "2004 : Database Connection is failed". name() and valueOf
	 * still use the identifier, so this string cannot be passed back to valueOf.
	 */
	public String toString()
	{
		return type + " : " + text;
	}

}
