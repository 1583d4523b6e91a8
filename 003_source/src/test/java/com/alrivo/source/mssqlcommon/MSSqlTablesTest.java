package com.alrivo.source.mssqlcommon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.alrivo.exception.TableFailureException;
import com.alrivo.source.cdc.common.Session;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.lib.type.positiontype;
import com.alrivo.source.mssqlcommon.MSSQLConfiguration.CDCConfigurationFactory;

class MSSqlTablesTest {

	@Test
	void expandsTablePatternsAndKeysTablesBySchemaAndName() throws Exception {
		Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		map.put("Tables", "dbo.%;dbo.QUIESCEMARKER");
		map.put("ExcludedTables", "dbo.skip");
		map.put("MSSqlLayered", true);
		// As QuiesceHandler leaves it: the marker table, schema-qualified, also in Tables.
		map.put("QuiesceMarkerTable", "dbo.QUIESCEMARKER");
		Session session = new Session(positiontype.WA_POSITION_EOF, null, map);
		// The pattern matches two tables, the marker table none; every table is published and has an object id.
		int[] selects = { 0 }, ids = { 0 };
		String[] select = new String[1];
		MSSqlConnection con = new MSSqlConnection(MSSqlConnectionTest.connection(sql -> {
			if (sql.contains("INFORMATION_SCHEMA.TABLES")) {
				select[0] = sql;
				return selects[0]++ > 0 ? List.of()
						: List.of(Map.of("TABLE_SCHEMA", "dbo", "TABLE_NAME", "Employee"), Map.of("TABLE_SCHEMA", "dbo", "TABLE_NAME", "Dept"));
			}
			return sql.equals(SQL.GET_OBJECTID_FROM_TABLENAME) ? List.of(String.valueOf(++ids[0])) : List.of("true");
		}));
		MSSqlTables tables = new MSSqlTables(con, session.getIdentifierList(), session.getExcludedTableIdentifier(), session, "qatest",
				CDCConfigurationFactory.constructCDCConfigurationHandler(session, con, "r"));

		assertEquals(Set.of("dbo.Employee", "dbo.Dept"), tables.getTableList().keySet());
		assertEquals(2, tables.getTotalNoOfTables());
		assertEquals(Set.of("dbo.Employee", "dbo.Dept"), new HashSet<>(tables.getTableObjectList().values()));
		assertEquals(2, tables.getTableObjectList().size());
		assertTrue(select[0].contains("X.KEYID NOT IN (select '' + Y.TABLE_SCHEMA + '.' + Y.TABLE_NAME AS KEYID from ("), select[0]);

		// A table that matches nothing is fatal when it is not the quiesce marker table.
		selects[0] = 1;
		session.getPropertyMap().put("Tables", "dbo.gone");
		TableFailureException e = assertThrows(TableFailureException.class, () -> new MSSqlTables(con, session.getIdentifierList(), null, session,
				"qatest", CDCConfigurationFactory.constructCDCConfigurationHandler(session, con, "r")));
		assertEquals(Error.TABLE_SPECIFIED_DONT_EXIST.getType(), ((MSSqlException) e.getCause()).getErrorCode());
	}

	/** A table with neither user key columns nor a primary key is keyed by all its columns. */
	@Test
	void tableWithoutKeyColumnsIsKeyedByAllColumns() throws Exception {
		Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		map.put("Tables", "dbo.Employee");
		Session session = new Session(positiontype.WA_POSITION_EOF, null, map);
		MSSqlConnection con = new MSSqlConnection(MSSqlConnectionTest.connection(sql -> {
			if (sql.startsWith(SQL.COLUMN_META_SELECT))
				return List.of(column("id"), column("name"));
			if (sql.contains("INFORMATION_SCHEMA.TABLES"))
				return List.of(Map.of("TABLE_SCHEMA", "dbo", "TABLE_NAME", "Employee"));
			return sql.equals(SQL.PRIMARY_KEY_SELECT) ? List.of() : sql.equals(SQL.GET_OBJECTID_FROM_TABLENAME) ? List.of("1") : List.of("true");
		}));
		MSSqlTables tables = new MSSqlTables(con, session.getIdentifierList(), null, session, "qatest",
				CDCConfigurationFactory.constructCDCConfigurationHandler(session, con, "r"));

		assertArrayEquals(new int[] { 0, 1 }, tables.getTableList().get("dbo.Employee").getKeyColumnIndex());
	}

	private static Map<String, String> column(String name) {
		return Map.of("TABLE_SCHEMA", "dbo", "TABLE_NAME", "Employee", "COLUMN_NAME", name, "DATA_TYPE", "int", "IS_NULLABLE", "NO");
	}
}
