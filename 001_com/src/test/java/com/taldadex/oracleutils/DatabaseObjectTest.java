/*
 * Checks the two name tests on DatabaseObject: one for system schemas and one for generated table
 * names. The cases show that matching is case-sensitive and that a table name must carry a schema.
 */
package com.taldadex.oracleutils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class DatabaseObjectTest {

	@Test
	public void systemSchemasAndGeneratedTablesAreRecognised() {
		assertTrue(DatabaseObject.isSystemSchema("SYS$UMF"));
		// Lower-case "sys" is not treated as a system schema.
		assertFalse(DatabaseObject.isSystemSchema("sys"));
		assertFalse(DatabaseObject.isSystemSchema("HR"));
		assertTrue(DatabaseObject.isSystemTableName("HR.AQ$_QUEUE_TABLES"));
		// SYS_C followed by digits, and SYS_IOT_OVER_ followed by digits, both count as generated
		// names.
		assertTrue(DatabaseObject.isSystemTableName("HR.SYS_C0012"));
		assertTrue(DatabaseObject.isSystemTableName("HR.SYS_IOT_OVER_7421"));
		// SYS_IOT_OVER_X is rejected because the suffix must be digits.
		assertFalse(DatabaseObject.isSystemTableName("HR.SYS_IOT_OVER_X"));
		// A name with no schema part is never a system table, even when it has the SYS_C pattern.
		assertFalse(DatabaseObject.isSystemTableName("SYS_C0012"));
		assertFalse(DatabaseObject.isSystemTableName("HR.EMP"));
	}
}
