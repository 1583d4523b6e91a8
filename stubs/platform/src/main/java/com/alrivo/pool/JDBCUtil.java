/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.pool;

/**
 * JDBC facts about the databases the platform connects to.
 */
public class JDBCUtil {

	/** The class name of the JDBC driver of the database. */
	public static String getDriverClassName(DBResourcePool.DB_TYPE dbType) {
		switch (dbType) {
		case ORACLE:
			return "oracle.jdbc.driver.OracleDriver";
		case MSSQL:
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		default:
			throw new IllegalArgumentException("No JDBC driver known for " + dbType);
		}
	}
}
