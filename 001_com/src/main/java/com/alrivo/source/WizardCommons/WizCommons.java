package com.alrivo.source.WizardCommons;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Database lookups shared by the CDC wizards, through the connection they are given: the tables
 * matching a name pattern, the columns of tables, and the version check. The caller closes the
 * connection.
 */
public class WizCommons {

	private static final Logger logger = LogManager.getLogger(WizCommons.class);
	private static final String MSSQL = "MSSQL";
	private static final String MSSQL_PREFIX = "Microsoft SQL Server";

	private final Connection connection;

	public WizCommons(Connection connection) {
		this.connection = connection;
	}

	/**
	 * For MSSQL, true when the server's release year ("2019" for "Microsoft SQL Server 2019 ...")
	 * is one of the comma separated years. For other databases, true when the major version is at
	 * least the lowest version listed, so "11" accepts Oracle 11 and later.
	 */
	public boolean checkVersion(String versions, String dbType) throws SQLException {
		List<Integer> accepted = new ArrayList<Integer>();
		for (String version : versions.split(",")) {
			if (!version.trim().isEmpty()) {
				accepted.add(Integer.parseInt(version.trim()));
			}
		}
		if (MSSQL.equalsIgnoreCase(dbType)) {
			try (PreparedStatement statement = connection.prepareStatement(wizardSQL.MSSQLVersion);
					ResultSet rs = statement.executeQuery()) {
				if (rs.next()) {
					String text = rs.getString(1);
					logger.info("Database version: " + text);
					if (text != null && text.startsWith(MSSQL_PREFIX)) {
						String year = text.substring(MSSQL_PREFIX.length()).trim().split("\\s+")[0];
						return year.matches("\\d+") && accepted.contains(Integer.parseInt(year));
					}
				}
			}
			return false;
		}
		int majorVersion = connection.getMetaData().getDatabaseMajorVersion();
		logger.info("Database major version: " + majorVersion);
		int lowest = Integer.MAX_VALUE;
		for (int version : accepted) {
			lowest = Math.min(lowest, version);
		}
		return majorVersion >= lowest;
	}

	/**
	 * The tables matching a "schema.table" pattern, where '%' and '_' are wildcards, as
	 * "schema.table" names. A one-part pattern matches tables of any schema; of a three-part
	 * pattern the first part is ignored. Unquoted parts are put in the case the database stores
	 * names in; parts in double quotes are taken as written.
	 */
	public List<String> getTablesList(String pattern, String dbType) throws SQLException {
		DatabaseMetaData metaData = connection.getMetaData();
		String[] parts = pattern.trim().split("\\.");
		String tablePattern = storedCase(metaData, parts[parts.length - 1]);
		String schemaPattern = parts.length > 1 ? storedCase(metaData, parts[parts.length - 2]) : null;
		List<String> tables = new ArrayList<String>();
		try (ResultSet rs = metaData.getTables(null, schemaPattern, tablePattern, new String[] { "TABLE" })) {
			while (rs.next()) {
				String schema = rs.getString("TABLE_SCHEM");
				tables.add(schema == null ? rs.getString("TABLE_NAME") : schema + "." + rs.getString("TABLE_NAME"));
			}
		}
		if (logger.isInfoEnabled()) {
			logger.info(dbType + " tables for " + pattern + ": " + tables);
		}
		return tables;
	}

	/**
	 * The tables of getTablesList as a JSON array.
	 */
	public String getTables(String pattern, String dbType) throws SQLException {
		return new JSONArray(getTablesList(pattern, dbType)).toString();
	}

	/**
	 * Given a JSON array of "schema.table" names, returns a JSON object holding, for each table,
	 * {"ColumnMetadata": [{"ColumnName", "ColumnType", "ColumnIsKey", "ColumnIsNullable" ("Y" or
	 * "N"), "ColumnPrecision", "ColumnScale", "ColumnLength"}, ...]} in column order, the form
	 * cdcProcess.Table.jsonToMeta reads. Names are looked up as given.
	 */
	public String getTableColumns(String tableNames) throws SQLException {
		DatabaseMetaData metaData = connection.getMetaData();
		JSONArray tables = new JSONArray(tableNames);
		JSONObject result = new JSONObject();
		for (int itr = 0; itr < tables.length(); itr++) {
			String tableName = tables.getString(itr);
			int dot = tableName.lastIndexOf('.');
			String schema = dot == -1 ? null : tableName.substring(0, dot);
			String table = tableName.substring(dot + 1);
			List<String> keys = new ArrayList<String>();
			try (ResultSet rs = metaData.getPrimaryKeys(null, schema, table)) {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
			}
			JSONArray columns = new JSONArray();
			try (ResultSet rs = metaData.getColumns(null, schema, table, null)) {
				while (rs.next()) {
					JSONObject column = new JSONObject();
					String columnName = rs.getString("COLUMN_NAME");
					column.put("ColumnName", columnName);
					column.put("ColumnType", rs.getString("TYPE_NAME"));
					column.put("ColumnIsKey", keys.contains(columnName));
					column.put("ColumnIsNullable", rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls ? "N" : "Y");
					column.put("ColumnPrecision", rs.getInt("COLUMN_SIZE"));
					column.put("ColumnScale", rs.getInt("DECIMAL_DIGITS"));
					column.put("ColumnLength", rs.getInt("COLUMN_SIZE"));
					columns.put(column);
				}
			}
			result.put(tableName, new JSONObject().put("ColumnMetadata", columns));
		}
		return result.toString();
	}

	private static String storedCase(DatabaseMetaData metaData, String part) throws SQLException {
		String name = part.trim();
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			return name.substring(1, name.length() - 1);
		}
		if (metaData.storesUpperCaseIdentifiers()) {
			return name.toUpperCase();
		}
		if (metaData.storesLowerCaseIdentifiers()) {
			return name.toLowerCase();
		}
		return name;
	}
}
