/*
 * Builds an in-memory JDBC driver from dynamic proxies and tests the metadata client against it.
 * The driver records each dictionary lookup and each prepared-statement call in one static list,
 * which each test clears before asserting on it; JDBCDataClientTest uses the same driver and list.
 * The test reads a table's columns with key flags from the primary-key lookup, checks that a
 * repeat lookup is cached, and lists table names that match a pattern.
 */
package com.taldadex.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.taldadex.JDBCConnectionPool.JDBCConnectionPool;
import com.taldadex.client.ClientContext;
import com.taldadex.ddl.lib.dto.ColumnInfo;
import com.taldadex.ddl.lib.dto.TableInfo;
import com.alrivo.source.lib.prop.Property;

class JDBCMetaClientTest {

	/** Rows of a result set; columns are read by 1-based index or by label. */
	static ResultSet rows(String[] labels, Object[]... rows) {
		// A one-element array lets the lambda move the cursor; it starts at -1 so the first next()
		// lands on row 0, as a JDBC cursor does.
		int[] at = { -1 };
		// Every column is reported as VARCHAR; any method not listed here returns null.
		ResultSetMetaData md = (ResultSetMetaData) Proxy.newProxyInstance(ResultSetMetaData.class.getClassLoader(), new Class<?>[] { ResultSetMetaData.class }, (p, m, a) -> switch (m.getName()) {
			case "getColumnCount" -> labels.length;
			// JDBC columns are 1-based, so column 1 maps to labels[0].
			case "getColumnName", "getColumnLabel" -> labels[(Integer) a[0] - 1];
			case "getColumnType" -> java.sql.Types.VARCHAR;
			case "getColumnTypeName" -> "VARCHAR";
			default -> null;
		});
		return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] { ResultSet.class }, (p, m, a) -> switch (m.getName()) {
			// With two rows, successive calls give true, true, false.
			case "next" -> ++at[0] < rows.length;
			// An Integer argument is a 1-based index; any other argument is a label looked up by
			// its position in labels, and an unknown label gives -1, so the array access throws.
			case "getString", "getObject" -> rows[at[0]][a[0] instanceof Integer i ? i - 1 : Arrays.asList(labels).indexOf(a[0])];
			case "getMetaData" -> md;
			default -> null;
		});
	}

	/**
	 * Serves jdbc:metatest: with a MySQL dictionary: db1.emp(id PK, name) and tables db1.emp,
	 * db1.empty; every prepared query returns the rows (1, a), (2, b).
	 */
	public static class MetaDriver implements Driver {
		/**
		 * Shared log of the driver's lookups and statement calls; it grows across tests and
		 * clients until cleared.
		 */
		static final List<String> calls = new ArrayList<>();
		private static boolean registered;

		/**
		 * Guarded by a flag under the class lock, so DriverManager holds one instance however many
		 * tests call register.
		 */
		static synchronized void register() throws Exception {
			if (!registered)
				DriverManager.registerDriver(new MetaDriver());
			registered = true;
		}

		public Connection connect(String url, Properties info) {
			// Returning null for a URL it does not accept is how a JDBC driver lets DriverManager
			// try the others.
			if (!acceptsURL(url))
				return null;
			DatabaseMetaData md = (DatabaseMetaData) Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class }, (p, m, a) -> {
				// The product-name query is left out of the log, so the log holds only lookups,
				// each with its first three arguments: catalog, schema and name pattern.
				if (!m.getName().equals("getDatabaseProductName"))
					calls.add(m.getName() + Arrays.asList(a).subList(0, 3));
				return switch (m.getName()) {
					case "getDatabaseProductName" -> "MySQL";
					case "getColumns" -> rows(new String[] { "COLUMN_NAME", "TYPE_NAME" }, new Object[] { "id", "INT" }, new Object[] { "name", "VARCHAR" });
					case "getPrimaryKeys" -> rows(new String[] { "COLUMN_NAME" }, new Object[] { "id" });
					// Schema is null, so listed names come out as catalog.table, for example
					// "db1.emp".
					case "getTables" -> rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME" }, new Object[] { "db1", null, "emp" }, new Object[] { "db1", null, "empty" });
					default -> null;
				};
			});
			return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (p, m, a) -> switch (m.getName()) {
				case "getMetaData" -> md;
				// The connection always reports itself open.
				case "isClosed" -> false;
				case "prepareStatement" -> {
					// The SQL text is logged first; each call on the statement is then logged as
					// its name, followed by its arguments in brackets when it has any.
					calls.add(a[0].toString());
					yield Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(), new Class<?>[] { PreparedStatement.class }, (ps, pm, pa) -> {
						calls.add(pm.getName() + (pa == null ? "" : Arrays.asList(pa).toString()));
						// Every executeQuery returns the same two rows whatever the SQL.
						return pm.getName().equals("executeQuery") ? rows(new String[] { "id", "name" }, new Object[] { 1, "a" }, new Object[] { 2, "b" }) : null;
					});
				}
				default -> null;
			});
		}

		public boolean acceptsURL(String url) {
			return url.startsWith("jdbc:metatest:");
		}

		public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
			return new DriverPropertyInfo[0];
		}

		public int getMajorVersion() {
			return 1;
		}

		public int getMinorVersion() {
			return 0;
		}

		public boolean jdbcCompliant() {
			return false;
		}

		public Logger getParentLogger() {
			return null;
		}
	}

	@Test
	void tableMetadataFlagsKeysAndIsCachedAndPatternsListFullNames() throws Exception {
		MetaDriver.register();
		MetaDriver.calls.clear();
		JDBCConnectionPool pool = new JDBCConnectionPool("jdbc:metatest:db1", "u", "p", 1);
		// The pool holds a single connection, which each lookup must return for the next call to
		// be served.
		JDBCMetaClient client = new JDBCMetaClient(new ClientContext(pool, "mysql", new Property(new HashMap<>())));

		TableInfo emp = client.getMetadata("db1.emp");
		List<String> columns = new ArrayList<>();
		for (ColumnInfo column : emp.getColumns())
			columns.add(column.getColumnName() + " " + column.getColumnType() + (column.isKey() ? " key" : ""));
		assertEquals(List.of("id INT key", "name VARCHAR"), columns);
		// For MySQL the first part of "db1.emp" is the catalog, for both lookups.
		assertEquals(List.of("getColumns[db1, null, emp]", "getPrimaryKeys[db1, null, emp]"), MetaDriver.calls);
		// A second lookup of the same name is served from the cache.
		assertSame(emp, client.getMetadata("db1.emp"));
		// The count stays at 2, so the cached lookup made no new dictionary calls.
		assertEquals(2, MetaDriver.calls.size());

		MetaDriver.calls.clear();
		// The pattern's first part becomes the catalog and the rest the table pattern, as the
		// logged getTables call shows.
		assertEquals(List.of("db1.emp", "db1.empty"), client.getObjectList("db1.emp%"));
		assertEquals(List.of("getTables[db1, null, emp%]"), MetaDriver.calls);
		// Each lookup gives its connection back: a pool of one still serves the next call.
		assertEquals(List.of("db1.emp", "db1.empty"), client.getObjectList(new String[] { "db1.%" }).get("db1.%"));
	}
}
