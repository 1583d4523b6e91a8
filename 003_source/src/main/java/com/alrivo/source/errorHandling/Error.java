/*
 * Catalogues the reader's error conditions as enum constants, each pairing a numeric code with a
 * summary; most also carry stepsToFix text and many a documentation link. MSSqlException builds
 * its message from toString's "code : summary" text and keeps the constant, reading its code on
 * demand. MSSqlDetailedException copies the summary, steps, link and more-details strings into its
 * own fields when it is built. Three constructors cover the argument counts used, and setters let
 * callers change a constant's fields at run time.
 */
package com.alrivo.source.errorHandling;

/**
 * Each constant has its own code, ascending from 2501 to 2548 in declaration order; nothing here
 * maps a code back to its constant, so uniqueness is kept by hand when adding one.
 */
public enum Error {

	/**
	 * Constants given only a code and summary use the two-argument constructor and get empty steps
	 * and link strings. Three arguments give steps but a null link, and four fill everything
	 * except moreDetails. For example FAILED_SQL_EXECUTION uses the three-argument form, so
	 * getLinkToDocumentation() returns null for it, while UNSUPPORTED_DATA_TYPE returns its link
	 * string.
	 */
	FAILED_SQL_EXECUTION(2501, "SQL Query Execution Error",
			"Check SQLCode and SQL Message and take the appropriate action"), FAILED_CONNECTION(2502,
					"Got Connection related Exception",
					"Check SQLCode and SQL Error Message and take the appropriate action"), UNSUPPORTED_DATA_TYPE(2503,
							"Tables created with Unsupported data type",
							"Check supported Datatypes in Acme Documentation",
							"https://docs.acme.example/en/sql-server-readers-data-type-support-and-correspondence.html"), INVALID_TRANSID(
									2504,
									"Invalid Transaction id"), FAILED_EXECUTION(2505, "Failure in Executing Queries"), THREAD_INTERRUPTION(
											2506,
											"Thread is interrupted. Stopping the thread"), TABLE_NAME_OR_OWNERNAME_NOT_SPECIFIED(
													2507,
													"Owner Name or Table Name not specified",
													"Names must be specified as SchemaName. TableName and are casesensitive. ",
													"https://docs.acme.example/en/sql-server-cdc.html"), TABLE_SPECIFIED_DONT_EXIST(
															2508,
															"Could not find Tables specified in the database or User does not have access permission.",
															"Check if Tables specified exists and User has correct privilages",
															"https://docs.acme.example/en/sql-server-cdc.html"), COLUMNS_DONT_EXIST_FOR_SPECIFIED_TABLES(
																	2509,
																	"Could not get Column MetaData from Database for tables specified.",
																	"Check if table has columns and User has correct privilages",
																	"https://docs.acme.example/en/sql-server-cdc.html"), INVALID_COMPRESSION_FLAG(
																			2510,
																			"Invalid Compression Flag format. Value specified cannot be cast to java.lang.Boolean",
																			"Specify Boolean value either True or False",
																			"https://docs.acme.example/en/sql-server-cdc.html"), MISSING_COMPRESSION_FLAG(
																					2511,
																					"Compression Flag is specified Null value",
																					"Specify Boolean value either True or False",
																					"https://docs.acme.example/en/sql-server-cdc.html"), INVALID_CONNECTIONPOOLSIZE(
																							2512,
																							"Invalid Connection Pool format. Value specified cannot be cast to java.lang.Integer",
																							"Specify value between 1 to 1000",
																							"https://docs.acme.example/en/ms-sql-reader-properties.html"), MISSING_CONNECTIONPOOLSIZE(
																									2513,
																									"ConnectionPool flag is specified Null value",
																									"Specify value between 1 to 1000",
																									"https://docs.acme.example/en/ms-sql-reader-properties.html"), OUTOFRANGE_CONNECTIONPOOLSIZE(
																											2514,
																											"ConnectionPool specified is out of Range",
																											"Specify value between 1 to 1000",
																											"https://docs.acme.example/en/ms-sql-reader-properties.html"), MISSING_PRIVILEGES(
																													2515,
																													"Missing Privileges ",
																													"Follow Acme documentation to setup MSJet",
																													"https://docs.acme.example/en/sql-server-setup-for-msjet.html"), INTERRUPTED(
																															2516,
																															"Interrupted while creating pool",
																															"Specify value between 1 to 1000",
																															"https://docs.acme.example/en/ms-sql-reader-properties.html"),
	/**
	 * Its steps text and link are the same strings as the pool-size constants 2512 to 2516, so
	 * only the code and summary tell these apart.
	 */
	ILLEGALORINAPPROPRIATE_ARGUMENT(2517, "Illegal or inappropriate arguments passed for ConnectionPoolSize",
			"Specify value between 1 to 1000", "https://docs.acme.example/en/ms-sql-reader-properties.html"),
	/**
	 * Flag settings come in pairs: the MISSING_ constant covers a null value and the INVALID_ one
	 * a value that cannot be read as a Boolean, with identical steps and link; compression and
	 * transaction support follow the same split. KEYCOLUMN_NOT_FOUND's summary ends in " : ", and
	 * MSSqlException appends two spaces and the caller's message, giving "2525 : User specified
	 * key column not found for this table :   " followed by that message.
	 */
	MISSING_DISABLECDC_FLAG(2518, "AutoDisableTableCDC flag is specified Null value",
			"Specify Boolean value either True or False",
			"https://docs.acme.example/en/ms-sql-reader-properties.html"), INVALID_DISABLECDC(2519,
					"Invalid AutoDisableTableCDC flag format. Value specified cannot be cast to java.lang.Boolean",
					"Specify Boolean value either True or False",
					"https://docs.acme.example/en/ms-sql-reader-properties.html"), LSN_IS_NULL_STARTTIME(2520,
							"Could not position at StartTime, its equivalent Begin LSN is NULL"), LSN_IS_NULL_LSN(2521,
									"Could not position at LSN, its equivalent Begin LSN is NULL. "), LSN_IS_NULL_NOW(
											2522, "Could not position at NOW, its equivalent LSN is NULL",
											"If it is not running already, start SQL Server Agent This service must be running for MS SQL Reader to work. ",
											"https://docs.microsoft.com/en-us/sql/ssms/agent/start-stop-or-pause-the-sql-server-agent-service?view=sql-server-ver16"), TABLE_METADATA_MODIFIED(
													2523,
													"Table Metadata does not match metadata in ResultSet, Possible cause of this error could be deletion/addition of columns after enabling cdc on that table"), CDC_DISABLED(
															2524,
															"CDC for the specified database has been disabled.",
															"Enable CDC with 'EXEC sys.sp_cdc_enable_db' as sysadmin",
															"https://docs.acme.example/en/sql-server-setup-for-ms-sql-reader.html"), KEYCOLUMN_NOT_FOUND(
																	2525,
																	"User specified key column not found for this table : ",
																	"Specify valid column for keycolumn"),
	MISSING_TRANSACTION_SUPPORT_FLAG(2526, "TransactionSupport flag is specified Null value",
			"Specify Boolean value either True or False",
			"https://docs.acme.example/en/ms-sql-reader-properties.html"), INVALID_TRANSACTION_SUPPORT(2527,
					"Invalid TransactionSupport flag format. Value specified cannot be cast to java.lang.Boolean",
					"Specify Boolean value either True or False",
					"https://docs.acme.example/en/ms-sql-reader-properties.html"), DATABASE_VERSION_NOT_SUPPORT(
							2528, "Database Version is not supported", "Use source with supported Database Version",
							"https://docs.acme.example/en/sql-server-cdc.html"),
	/**
	 * The steps text starts with a space and the summary ends with a comma; both are stored and
	 * printed as written, and MSSqlDetailedException puts the steps into a one-element suggested
	 * action array.
	 */
	SHADOW_TABLES_MISSING_COLUMN_COMMAND_ID(2529, "Column __$command_id is missing in Shadow Table,",
			" For version and download information, see KB article 3030352",
			"https://support.microsoft.com/help/3030352/fix-the-change-table-is-ordered-incorrectly-for-updated-rows-after-you"),
	/**
	 * Constants from here to the closing semicolon run up to code 2548, and new constants go
	 * before that semicolon. LSN_IS_INVALID, INVALID_STARTPOSITION and TIME_IS_INVALID use the
	 * three-argument form, so they carry an example input format in their steps text but a null
	 * link.
	 */
	RESTART_LSN_NOT_VALID(2530, "Restart lsn specifed is not valid, its lower than Table minimum lsn. ",
			"Increase the @retention period of 'cleanup' job in Microsoft CDC setup, so that this issue does not happen again.",
			"https://docs.microsoft.com/en-us/sql/relational-databases/system-stored-procedures/sys-sp-cdc-change-job-transact-sql?view=sql-server-ver16"), CLOSED_MSSQL_LAYER(
					2531,
					"Close already called for Layers. No need to process further events"), FAILED_TO_GET_SOURCE_NAME(
							2532,
							"Failed to get source name"),POSITION_BY_TIME_NOT_SUPPORTED(2533,
									"Position by time is not supported in MSJet.",
									"Use default value NOW, reading starts from Now. Alternatively, you may specify SQL Server log sequence number (for example, LSN:0x00000A85000001B8002D)",
									"https://docs.acme.example/en/msjet-properties.html"),EMPTY_LIST(
											2534,
											"Transaction List is Empty."), LIST_NOT_EMPTY(2535,
													"Transaction List is Not Empty."), OS_NOT_SUPPORTED(2536,
															"OS not Supported!!!", "Use supported OS",
															"https://docs.acme.example/en/sql-server-cdc.html"), LSN_IS_INVALID(
																	2537,
																	"Could not position at LSN, it is not in correct format",
																	"Example of correct format 'LSN:0x00000027000005180001' "), MISSING_DLL(
																			2538, "Missing DLL",
																			"Put MSSQLNative.dll in java.library.path "), RUNNING_MULTIPLE_SQLSERVER(
																					2539,
																					"Running multiple MSJet on the same Agent/Platform is not supported in this Release.",
																					"In order to workaround this limitation, create a MSJet in a separate flow and deploy them in a different agent/platform."), INVALID_STARTPOSITION(
																							2540,
																							"Invalid StartPosition format.",
																							"StartPosition can be specified as NOW or it can be a specific time in the format 'TIME: YYYY-MM-DD hh:mm:ss:nnn' (for example, TIME:2014-10-03 13:32:32.917) or SQL Server log sequence number (for example, LSN:0x00000A85000001B8002D)"), CDC_TABLES_ACCESS(
																									2541,
																									"User does not have access for the required cdc tables. Enable the access and resume the application.",
																									"GRANT SELECT on DATABASE::DATABASENAME to wauser_select;"), USER_ROLE_NOT_APPROPRIATE(
																											2542,
																											"User Role is not appropriate to proceed. Possible UserRole can be db_owner or TALDADEX_READER or a custom role with needed privilege.",
																											"USE DatabaseName; EXEC sp_addrolemember @rolename=db_owner, @membername=UserName; OR USE DatabaseName; EXEC sp_addrolemember @rolename=TALDADEX_READER, @membername=UserName",
																											"https://docs.acme.example/en/sql-server-setup-for-ms-sql-reader.html"), DATABASE_NEITHER_PUBLISHED_NOR_CDC_ENABLED(
																													2543,
																													"Database is neither published nor enabled cdc. Please enable cdc and/or publish the database to proceed",
																													"Please enable cdc or publish the database to proceed futher.",
																													"https://docs.acme.example/en/sql-server-setup-for-msjet.html"), TABLE_NEITHER_PUBLISHED_NOR_CDC_ENABLED(
																															2544,
																															"Tables are neither published nor enabled cdc. Please enable cdc on the tables and/or publish to proceed",
																															"Please publish the table or enable cdc on the database and table level if the database cdc is not enabled",
																															"https://docs.acme.example/en/sql-server-setup-for-msjet.html"), TIME_IS_INVALID(
																																	2545,
																																	"Input timestamp is not in correct format",
																																	"Example of correct format 'TIME:2014-10-03 13:32:32.917' "), IMPROPER_REPLICATION_SETUP(
																																			2546,
																																			"Replication is not setup properly.",
																																			"Please make sure whether the database is having the Full recovery model. Verify whether replication or cdc is enabled for the database. Also please take a Full backup before starting the application.",
																																			"https://docs.acme.example/en/sql-server-setup-for-msjet.html"), DDL_RECEIVED_WHEN_CDDL_DISABLED(
																																					2547,
																																					"DDL Event Received when CDDL is disabled",
																																					"Please check for CDDL properties"), EXCEPTION_ON_DATA_POPULATION(
																																							2548,
																																							"Exception captured while populating data")
	;

	/**
	 * The numeric code, read by toString and by MSSqlException.getErrorCode.
	 */
	private int type;
	/**
	 * Every constructor sets summary and sets moreDetails to an empty string; stepsToFix and
	 * linkToDocumentation depend on which constructor ran, and the link is null only for
	 * three-argument constants.
	 */
	private String summary, stepsToFix, moreDetails, linkToDocumentation;

	/**
	 * Steps and link become empty strings rather than null, so MSSqlDetailedException.toString
	 * still prints them, as "SuggestedAction='[]'" and "DocLink=''".
	 */
	Error(int errCode, String text) {
		this.type = errCode;
		this.summary = text;
		this.moreDetails = "";
		this.stepsToFix = "";
		this.linkToDocumentation = "";
	}

	/**
	 * Fills every field except moreDetails, which starts empty.
	 */
	Error(int errCode, String summery, String stepsToFix, String linkToDocumentation) {
		this.type = errCode;
		this.summary = summery;
		this.moreDetails = "";
		this.stepsToFix = stepsToFix;
		this.linkToDocumentation = linkToDocumentation;
	}

	/**
	 * linkToDocumentation keeps its default null here, so MSSqlDetailedException.toString omits
	 * the DocLink entry, while MSSqlDetailable.getDocumentLink maps the null to an empty string.
	 */
	Error(int errCode, String summery, String stepsToFix) {
		this.type = errCode;
		this.summary = summery;
		this.moreDetails = "";
		this.stepsToFix = stepsToFix;
	}

	@Override
	public String toString() {
		// Gives, for example, "2503 : Tables created with Unsupported data type"; MSSqlException
		// starts its message with this text, so changing the format changes every message it
		// builds.
		return type + " : " + summary;
	}

	public int getType() {
		return type;
	}

	/**
	 * Enum constants are single shared instances, so this and the other setters change the value
	 * for every user of the constant for the rest of the run. A setType call is seen even by
	 * existing MSSqlException objects, because getErrorCode reads the type on each call, while
	 * their message text was fixed when they were built.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getStepsToFix() {
		return stepsToFix;
	}

	public void setStepsToFix(String stepsToFix) {
		this.stepsToFix = stepsToFix;
	}

	public String getLinkToDocumentation() {
		return linkToDocumentation;
	}

	public void setLinkToDocumentation(String linkToDocumentation) {
		this.linkToDocumentation = linkToDocumentation;
	}

	public String getMoreDetails() {
		return moreDetails;
	}

	/**
	 * This setter is the only way moreDetails becomes non-empty. MSSqlDetailedException copies the
	 * value in its constructor, so it must be set before that exception is created to appear
	 * there.
	 */
	public void setMoreDetails(String moreDetails) {
		this.moreDetails = moreDetails;
	}

}
