package com.taldadex.mariaMysqlCommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alrivo.exception.TableFailureException;
import com.alrivo.exception.TableNotFoundException;

class MysqlCommonsTest {

	/** A reader that keeps what MysqlCommons sets on it, named by the setter, and reads it back. */
	private static SetReaderVariables reader(Map<String, Object> vars, Connection conn) {
		return (SetReaderVariables) Proxy.newProxyInstance(SetReaderVariables.class.getClassLoader(), new Class<?>[] { SetReaderVariables.class }, (p, m, a) -> {
			if (m.getName().startsWith("set")) {
				// For example, setConnectionURL stores its argument under "ConnectionURL".
				vars.put(m.getName().substring(3), a[0]);
				return null;
			}
			return switch (m.getName()) {
				case "getExcludedTablesValues" -> vars.get("ExcludedTablesValue");
				case "getDatabase" -> vars.get("DatabaseName");
				case "getTablesValue" -> vars.get("TablesValue");
				case "getConnection" -> conn;
				// Any other method returns false, which answers boolean getters.
				default -> false;
			};
		});
	}

	private static Map<String, Object> props(Object... keyValues) {
		// The URL and Tables values have spaces around them so that trimming can be checked.
		Map<String, Object> props = new HashMap<>(Map.of("ConnectionURL", " jdbc:mysql://h:3306 ", "Username", "u", "Password", "p", "Tables", " db1.emp;dept "));
		for (int i = 0; i < keyValues.length; i += 2)
			props.put((String) keyValues[i], keyValues[i + 1]);
		return props;
	}

	private static String rejected(Object... keyValues) {
		// Each rejection uses a new reader and returns just the exception's message.
		return assertThrows(IllegalArgumentException.class, () -> new MysqlCommons(reader(new HashMap<>(), null)).getAndCheckProperties(props(keyValues))).getMessage();
	}

	@Test
	void propertiesAreTrimmedAndStoredOnTheReaderAndBadOnesRejected() throws Exception {
		Map<String, Object> vars = new HashMap<>();
		// "Table" is not a recognised key. StartPosition " 4 " is stored trimmed as "4".
		new MysqlCommons(reader(vars, null)).getAndCheckProperties(props("Table", "ignored", "SendBeforeImage", true, "ClusterSupport", "GALERA", "StartPosition", " 4 "));
		assertEquals("jdbc:mysql://h:3306", vars.get("ConnectionURL"));
		// SendBeforeImage lands under "BooleanSendBeforeImage", the name taken from its setter.
		assertEquals("u p db1.emp;dept true 4", vars.get("Username") + " " + vars.get("Password") + " " + vars.get("TablesValue") + " " + vars.get("BooleanSendBeforeImage") + " " + vars.get("StartPosition"));

		assertEquals("Connection URL is missing or empty", rejected("ConnectionURL", "  "));
		assertEquals("Username is not specified", rejected("Username", ""));
		assertEquals("Expected required parameter 'Tables' not found", rejected("Tables", null));
		// The string "true" is rejected; only a boolean value passes, as in the call above.
		assertEquals("Problem getting value of SendBeforeImage", rejected("SendBeforeImage", "true"));
		assertEquals("MariaDBReader currently have support for Galera cluster", rejected("ClusterSupport", "NDB"));

		MysqlCommons commons = new MysqlCommons(reader(vars, null));
		assertEquals(MySQLColumnType.MYSQL_BIGINT_UNSIGNED, commons.getMySQLColTypeFromText("bigint unsigned"));
		// A type name with no mapping falls back to MYSQL_UNKNOWN instead of failing.
		assertEquals(MySQLColumnType.MYSQL_UNKNOWN, commons.getMySQLColTypeFromText("geometry"));
		commons.validateConfigurationPropertiesInUrl(Map.of("ZeroDateTimeBehavior", "CONVERT_TO_NULL"));
		// CONVERT_TO_NULL is accepted and " round " is rejected.
		assertThrows(IllegalArgumentException.class, () -> commons.validateConfigurationPropertiesInUrl(Map.of("ZeroDateTimeBehavior", " round ")));
	}

	@Test
	void tableListResolvesPatternsAgainstTheDatabaseAndDropsExcludedTables() throws Exception {
		List<String> lookups = new ArrayList<>();
		DatabaseMetaData md = (DatabaseMetaData) Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class }, (p, m, a) -> {
			// Reads getTables' arguments: a[0] is the catalog, a[2] the table name pattern and
			// a[3] the requested table types.
			String pattern = (String) a[2];
			lookups.add(a[0] + "." + pattern + Arrays.toString((String[]) a[3]));
			// "emp%" matches emp and emp_old, "nothing" matches no table, and any other pattern
			// matches just itself.
			String[] found = pattern.equals("emp%") ? new String[] { "emp", "emp_old" } : pattern.equals("nothing") ? new String[0] : new String[] { pattern };
			// A one-element array, so the lambda can advance the row index it captures.
			int[] at = { -1 };
			return Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] { ResultSet.class }, (rp, rm, ra) -> switch (rm.getName()) {
				case "next" -> ++at[0] < found.length;
				// Column 1 returns the catalog; any other column returns the current table name.
				case "getString" -> (Integer) ra[0] == 1 ? a[0] : found[at[0]];
				default -> null;
			});
		});
		// Every method of the connection returns the metadata proxy, which covers getMetaData.
		Connection conn = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (p, m, a) -> md);
		Map<String, Object> vars = new HashMap<>();
		MysqlCommons commons = new MysqlCommons(reader(vars, conn));
		// Database db1 qualifies the unqualified "emp%", and "db2.dept" keeps its own database.
		commons.getAndCheckProperties(props("Database", "db1", "Tables", "emp%;db2.dept", "ExcludedTables", "db1.emp_old"));

		commons.buildTableList();
		// Each kept table is stored as the quoted "db.table" name.
		assertEquals("[`db1`.`emp`, `db2`.`dept`]", vars.get("TableList").toString());
		// Exclusions are looked up first, as base tables only; an unqualified name takes the Database property.
		assertEquals(List.of("db1.emp_old[TABLE]", "db1.emp%[TABLE, VIEW, ALIAS, SYNONYM]", "db2.dept[TABLE, VIEW, ALIAS, SYNONYM]"), lookups);

		// vars is the reader's store, so changing TablesValue changes what buildTableList reads
		// next.
		vars.put("TablesValue", "nothing");
		// A pattern that matches no table raises TableNotFoundException.
		assertThrows(TableNotFoundException.class, commons::buildTableList);
		vars.put("TablesValue", "a.b.c");
		// A name with three parts, "a.b.c", raises TableFailureException.
		assertThrows(TableFailureException.class, commons::buildTableList);
	}
}
