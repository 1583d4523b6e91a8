/*
 * Tests that MSSqlThreadCommon.getColumn keeps only a table's non-excluded columns that appear in
 * a change-table result set, and that it caches that list per schema-qualified table. The result
 * sets are proxies that answer every call with a metadata proxy, which reports only column count
 * and names.
 */
package com.alrivo.source.mssqlcommon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alrivo.source.cdc.common.Session;
import com.alrivo.source.lib.meta.MSSqlColumn;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.type.positiontype;

class MSSqlThreadCommonTest {

	/**
	 * Builds a table named Employee in the given schema, whose columns carry nothing but their
	 * names.
	 */
	private static MSSqlTable table(String owner, String... columns) {
		MSSqlTable table = new MSSqlTable(owner, "Employee");
		ArrayList<MSSqlColumn> list = new ArrayList<>();
		for (String name : columns) {
			MSSqlColumn column = new MSSqlColumn();
			column.setName(name);
			list.add(column);
		}
		table.setColumns(list);
		return table;
	}

	/** A change-table result set whose columns are the given names. */
	private static ResultSet resultSet(String... columns) {
		ResultSetMetaData meta = (ResultSetMetaData) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] { ResultSetMetaData.class },
				(p, m, a) -> m.getName().equals("getColumnCount") ? (Object) columns.length : columns[(Integer) a[0] - 1]);
		// Every ResultSet method returns the metadata proxy, so the result set is only usable
		// through getMetaData.
		return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] { ResultSet.class }, (p, m, a) -> meta);
	}

	@Test
	void getColumnKeepsTheColumnsOfEachSchemaQualifiedTable() throws Exception {
		// The session has no properties, and the remaining constructor arguments are left null,
		// zero or false.
		MSSqlThreadCommon thread = new MSSqlThreadCommon(new Session(positiontype.WA_POSITION_EOF, null, new HashMap<>()),
				new Property(new HashMap<>()), null, 0, null, false, null, 0, null, null);
		MSSqlTable dbo = table("dbo", "id", "name", "salary");
		dbo.getColumns().get(1).setExcluded(true);
		MSSqlTable sales = table("sales", "id", "region");

		// "__$operation" matches no table column and name is marked excluded, so only id and
		// salary remain.
		assertEquals(List.of("id", "salary"), names(thread.getColumn(dbo, resultSet("__$operation", "id", "name", "salary"))));
		// Same table name in another schema: its own columns, not the cached dbo list.
		assertEquals(List.of("id", "region"), names(thread.getColumn(sales, resultSet("__$operation", "id", "region"))));
		// Later result sets for a table reuse its cached list.
		assertEquals(List.of("id", "salary"), names(thread.getColumn(dbo, resultSet("id"))));
	}

	/**
	 * Reduces the columns to their names in order so lists compare with equals.
	 */
	private static List<String> names(List<MSSqlColumn> columns) {
		List<String> names = new ArrayList<>();
		columns.forEach(c -> names.add(c.getName()));
		return names;
	}
}
