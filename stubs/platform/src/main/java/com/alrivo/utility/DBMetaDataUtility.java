/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.utility;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the definitions of a source's tables through JDBC DatabaseMetaData.
 */
public class DBMetaDataUtility {

	/**
	 * The columns of each table named in the "Tables" property (separated by ';' or ',', each
	 * [catalog.]schema.table, '%' as wildcard), by "schema.table". ConnectionURL is a JDBC URL, or
	 * a SQL Server "host:port" with the database in DatabaseName.
	 */
	public static HashMap<String, List<ColumnInfo>> getSourceMeta(Map<String, Object> properties, String password)
			throws SQLException {
		String url = String.valueOf(properties.get("ConnectionURL"));
		if (!url.startsWith("jdbc:")) {
			Object db = properties.get("DatabaseName");
			url = "jdbc:sqlserver://" + url + (db == null || db.toString().isEmpty() ? "" : ";databaseName=" + db);
		}
		Object user = properties.get("Username");
		Object tables = properties.get("Tables");
		HashMap<String, List<ColumnInfo>> result = new HashMap<>();
		try (Connection conn = DriverManager.getConnection(url, user == null ? null : user.toString(), password)) {
			DatabaseMetaData meta = conn.getMetaData();
			for (String table : String.valueOf(tables).split("[;,]")) {
				table = table.trim();
				if (table.isEmpty())
					continue;
				String[] parts = table.split("\\.");
				String catalog = parts.length > 2 ? parts[parts.length - 3] : null;
				String schema = parts.length > 1 ? parts[parts.length - 2] : null;
				readTables(meta, catalog, schema, parts[parts.length - 1], result);
			}
		}
		return result;
	}

	private static void readTables(DatabaseMetaData meta, String catalog, String schema, String table,
			HashMap<String, List<ColumnInfo>> result) throws SQLException {
		try (ResultSet rs = meta.getTables(catalog, schema, table, new String[] { "TABLE" })) {
			while (rs.next()) {
				String cat = rs.getString("TABLE_CAT");
				String sch = rs.getString("TABLE_SCHEM");
				String name = rs.getString("TABLE_NAME");
				result.put(sch == null ? name : sch + "." + name, readColumns(meta, cat, sch, name));
			}
		}
	}

	private static List<ColumnInfo> readColumns(DatabaseMetaData meta, String catalog, String schema, String table)
			throws SQLException {
		Set<String> keys = new HashSet<>();
		try (ResultSet rs = meta.getPrimaryKeys(catalog, schema, table)) {
			while (rs.next())
				keys.add(rs.getString("COLUMN_NAME"));
		}
		List<ColumnInfo> columns = new ArrayList<>();
		try (ResultSet rs = meta.getColumns(catalog, schema, table, "%")) {
			while (rs.next()) {
				String name = rs.getString("COLUMN_NAME");
				columns.add(new ColumnInfo(name, rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"),
						rs.getInt("DECIMAL_DIGITS"), rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls,
						keys.contains(name), rs.getInt("ORDINAL_POSITION")));
			}
		}
		return columns;
	}
}
