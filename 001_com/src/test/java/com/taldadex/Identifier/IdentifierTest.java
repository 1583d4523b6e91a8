/*
 * Tests how identifiers are parsed, folded, enclosed, matched and compared across databases. Names
 * split on dots outside quotes. Unquoted parts fold to the database's case: upper for Oracle,
 * lower for PostgreSQL, unchanged for SQL Server. Raw forms enclose every part, and query forms
 * enclose only the parts that need it. Different written forms of one table are one map key. The
 * last part follows IdentifierCache from a logged table to a raw name.
 */
package com.taldadex.Identifier;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.taldadex.cdc.IdentifierCache.IdentifierCache;

public class IdentifierTest {

	private static final IdentifierMetadata ORACLE = MetadataBuilder.build("oracle");
	private static final IdentifierMetadata SQLSERVER = MetadataBuilder.build("Microsoft SQL Server");
	private static final IdentifierMetadata MYSQL = MetadataBuilder.build("MariaDB");

	@Test
	public void quotedPartsKeepTheirDotsWhenSplit() {
		assertArrayEquals(new String[] { "schema", "\"Ta.ble\"" }, StringParser.split("schema.\"Ta.ble\"", '.'));
		// The dot inside the quoted part is skipped; the separating dot is at index 6.
		assertEquals(6, StringParser.indexOf("schema.\"Ta.ble\"", '.', '"'));
		// Two adjacent dots leave an empty middle part rather than being merged.
		assertArrayEquals(new String[] { "hr", "", "emp" }, StringParser.split("hr..emp", '.'));

		TableIdentifier table = new TableIdentifier("SALES.dbo.\"Ta.ble\"", SQLSERVER);
		assertEquals("SALES", table.getFirstPart().getName());
		assertEquals("dbo", new MetaIdentifier(table.getSecondPart()).getName());
		assertEquals("Ta.ble", new NormalIdentifier(table.getThirdPart()).getName());
		// A one-part name has no second part.
		assertNull(new TableIdentifier("orders", SQLSERVER).getSecondPart());
	}

	@Test
	public void unquotedPartsFoldToTheDatabaseCase() {
		// Oracle folds unquoted "hr" to HR and keeps quoted "Emp"; PostgreSQL folds "PUBLIC" to
		// public.
		assertEquals("HR.Emp", new NormalIdentifier("hr.\"Emp\"", ORACLE).getName());
		assertEquals("public.Emp", new NormalIdentifier("PUBLIC.\"Emp\"", MetadataBuilder.build("PostgreSQL")).getName());
		assertEquals("dbo.Orders", new NormalIdentifier("dbo.Orders", SQLSERVER).getName());
		// Raw names are exact and come back enclosed; query names enclose only what needs it.
		assertEquals("\"hr\".\"emp\"", new RawIdentifier("hr.emp", ORACLE).getName());
		// The false argument keeps "my.db" as one part, enclosed with MariaDB's backtick.
		assertEquals("`my.db`", new RawIdentifier("my.db", false, MYSQL).getName());
		assertEquals("hr.emp", new RawIdentifier("hr.emp", ORACLE).getPlainName());
		// Only "my table" needs quotes; HR and the already quoted "Emp" stay as written.
		assertEquals("HR.\"Emp\".\"my table\"", new QueryIdentifier("HR.\"Emp\".my table", ORACLE).getName());
		assertEquals("\"Emp\".e%", new QuotedNormalIdentifier("\"Emp\".e%").getName());
		// The name round-trips through its own database name.
		assertEquals(DatabaseCase.UPPER_CASE, MetadataBuilder.build(ORACLE.getDatabaseName()).getCase());
		assertEquals("`", MetadataBuilder.build(MYSQL.getDatabaseName()).getEncloser());
	}

	@Test
	public void wildcardsMatchWithoutCaseUnlessTheKeyIsQuoted() {
		// An unquoted key matches regardless of case and "%" matches any suffix. A key with no
		// wildcard must match the whole name, and a quoted key matches only the exact case.
		assertTrue(StringParser.matchParts("EMPLOYEE", "emp%"));
		assertTrue(StringParser.matchParts("\"Orders\"", "%ders"));
		assertFalse(StringParser.matchParts("EMPLOYEE", "emp"));
		assertTrue(StringParser.matchParts("Emp", "\"Emp\""));
		assertFalse(StringParser.matchParts("EMP", "\"Emp\""));
		assertTrue(StringParser.isWildcard("dbo.%"));
		assertFalse(StringParser.isWildcard("dbo.my_table"));
		// Both double-quote and bracket delimiters are removed.
		assertEquals("dbo.Orders", StringParser.removeDelimiters("\"dbo\".[Orders]"));
		// Leading spaces and the trailing KEYCOLUMNS group are dropped, and the quoted part is
		// kept.
		assertEquals("HR.\"My Emp\"", StringParser.extractTable(" HR.\"My Emp\" KEYCOLUMNS(ID)"));
		// Only the '-' signs outside double quotes are removed, so "A-B" keeps its dash.
		assertEquals("\"A-B\",C", StringParser.replaceAll("-\"A-B\",-C", "-", "", '"'));
	}

	@Test
	public void formsOfOneTableAreOneMapKey() {
		Map<Identifier, String> byTable = new HashMap<Identifier, String>();
		// For Oracle, hr.emp, normal HR.EMP and raw HR.EMP give one key. Raw hr.emp and quoted
		// "emp" keep lower case, so they differ.
		byTable.put(new Identifier("hr.emp", ORACLE), "emp");
		assertEquals("emp", byTable.get(new NormalIdentifier("HR.EMP", ORACLE)));
		assertEquals("emp", byTable.get(new RawIdentifier("HR.EMP", ORACLE)));
		assertNull(byTable.get(new RawIdentifier("hr.emp", ORACLE)));
		assertNull(byTable.get(new Identifier("hr.\"emp\"", ORACLE)));

		byTable.put(new Identifier("db.Orders", MYSQL), "orders");
		// For MariaDB, db.Orders and `DB`.`orders` give the same key, so case is not compared
		// here.
		assertEquals("orders", byTable.get(new Identifier("`DB`.`orders`", MYSQL)));
		assertEquals(new NullIdentifier(), new NullIdentifier());
		assertNull(new NormalIdentifier(new NullIdentifier()).getName());

		// The reader's path: a logged table becomes a normal name, found again as a raw one.
		IdentifierCache cache = new IdentifierCache("sqlserver");
		// A null first part and a table name containing a dot. The name joins the parts without
		// quotes, yet equals a TableIdentifier whose last part is quoted.
		Identifier logged = cache.getNormalIdentifier(null, "dbo", "Ta.ble");
		assertEquals("dbo.Ta.ble", logged.getName());
		assertEquals(new TableIdentifier("dbo.\"Ta.ble\"", SQLSERVER), logged);
		assertEquals("dbo.Ta.ble", StringParser.removeDelimiters(new RawIdentifier("dbo.\"Ta.ble\"", SQLSERVER).getName()));
	}
}
