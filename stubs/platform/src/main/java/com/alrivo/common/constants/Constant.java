/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.common.constants;

/**
 * Metadata keys and values the platform puts on change events, and the database type names.
 */
public class Constant {
	public static final String OPERATION = "OperationName";
	public static final String OPERATION_TYPE = "OperationType";
	public static final String TABLE_NAME = "TableName";
	public static final String TABLES = "Tables";
	public static final String CONNECTION_URL = "ConnectionURL";

	public static final String BEGIN_OPERATION = "BEGIN";
	public static final String COMMIT_OPERATION = "COMMIT";
	public static final String ROLLBACK_OPERATION = "ROLLBACK";
	public static final String INSERT_OPERATION = "INSERT";
	public static final String UPDATE_OPERATION = "UPDATE";
	public static final String DELETE_OPERATION = "DELETE";
	public static final String SELECT_OPERATION = "SELECT";
	public static final String DDL_OPERATION = "DDL";

	public static final String CLOUD_SPANNER = "CloudSpanner";
	public static final String GOOGLE_CLOUD_SPANNER = "Google Cloud Spanner";
	public static final String ASE_TYPE = "ASE";
	public static final String SYBASE_TYPE = "Sybase";
	public static final String SQL_SERVER_TYPE = "SQL Server";
}
