/*
 * Tests that the handler factory maps a database name to a handler with its own timestamp rule.
 * "oracle" treats date as a timestamp while "mysql" does not treat DATE as one, and the other
 * named databases accept their own types. "ase", "SYBASE" and "SQL Server" all map to
 * MSSQLHandler. Names not matched exactly, and null, get a generic rule.
 */
package com.taldadex.handler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class DatabaseHandlerFactoryTest {

	@Test
	public void eachDatabaseNameGetsItsTimestampRule() {
		assertTrue(DatabaseHandlerFactory.getHandler("oracle").isTimestamp("date"));
		assertFalse(DatabaseHandlerFactory.getHandler("mysql").isTimestamp("DATE"));
		assertTrue(DatabaseHandlerFactory.getHandler("mariadb").isTimestamp("datetime"));
		assertTrue(DatabaseHandlerFactory.getHandler("Google Cloud Spanner").isTimestamp("TYPE_TIMESTAMP"));
		for (String name : new String[] { "ase", "SYBASE", "SQL Server" }) {
			assertTrue(DatabaseHandlerFactory.getHandler(name) instanceof MSSQLHandler, name);
		}
		// Names other than the exact lowercase forms fall back to the generic rule.
		assertFalse(DatabaseHandlerFactory.getHandler("Oracle").isTimestamp("DATE"));
		// The generic rule accepts the mixed-case "TimeStamp".
		assertTrue(DatabaseHandlerFactory.getHandler(null).isTimestamp("TimeStamp"));
	}
}
