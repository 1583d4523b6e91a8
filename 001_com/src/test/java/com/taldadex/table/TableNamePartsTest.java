/*
 * Checks how TableNameParts splits a dotted name according to the database type, and how getFQN
 * joins the parts back. MySQL names are read as catalog.table, while Oracle names allow up to
 * three parts.
 */
package com.taldadex.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class TableNamePartsTest {

	@Test
	public void partsFollowTheDatabaseAndMergeBack() {
		// Two MySQL parts are read as catalog and table, so the schema is null.
		TableNameParts mysql = new TableNameParts("shop.orders", "MySQL");
		assertEquals("shop", mysql.getCatalogName());
		assertNull(mysql.getSchemaName());
		assertEquals("shop.orders", mysql.getFQN());

		// A double-quoted part keeps its quotes, and its inner dot does not split it; PDB1 is the
		// leading part.
		TableNameParts oracle = new TableNameParts("PDB1.HR.\"Emp.Hist\"", "Oracle");
		assertEquals("HR", oracle.getSchemaName());
		assertEquals("\"Emp.Hist\"", oracle.getTableName());
		assertEquals("PDB1.HR.\"Emp.Hist\"", oracle.getFQN());
		// A bare table name comes back unchanged.
		assertEquals("EMP", new TableNameParts("EMP", "Oracle").getFQN());
		// Four parts are rejected for Oracle.
		assertThrows(IllegalArgumentException.class, () -> new TableNameParts("a.b.c.d", "Oracle"));
	}
}
