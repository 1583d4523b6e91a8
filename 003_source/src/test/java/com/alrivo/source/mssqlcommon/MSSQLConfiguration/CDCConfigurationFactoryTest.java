/*
 * Tests which CDC configuration handler CDCConfigurationFactory builds and how each handler reacts
 * to a database that is published, CDC-enabled, or neither. server wraps a scripted connection
 * from MSSqlConnectionTest that answers each query by its SQL text and records it in run. The
 * single test covers the non-layered handler, the log handler's refusal, a published table that is
 * not tracked, and the lower-case retry that leads to enabling CDC.
 */
package com.alrivo.source.mssqlcommon.MSSQLConfiguration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.alrivo.source.cdc.common.Session;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.lib.type.positiontype;
import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.alrivo.source.mssqlcommon.MSSqlConnectionTest;
import com.alrivo.source.mssqlcommon.MSSqlTables;
import com.alrivo.source.mssqlcommon.SQL;

class CDCConfigurationFactoryTest {

	/**
	 * Shared by every scripted connection; cleared before the last case so its check sees only
	 * that server's statements.
	 */
	static final List<String> run = new CopyOnWriteArrayList<>();

	/** A server whose database check answers the given row (after an "Invalid object name" first, if asked) and whose dbo.Employee is not tracked. */
	static MSSqlConnection server(boolean invalidNameFirst, String published, String cdcEnabled) throws SQLException {
		// A one-element array, so the lambda can count database checks.
		int[] checks = { 0 };
		return new MSSqlConnection(MSSqlConnectionTest.connection(sql -> {
			run.add(sql);
			// When asked, only the first database check fails with an invalid object name; later
			// checks get the row.
			if (invalidNameFirst && sql.equalsIgnoreCase(SQL.CHECK_DATABASE_IS_PUBLISHED_IS_CDC_ENABLED) && checks[0]++ == 0)
				return new SQLException("Invalid object name 'MASTER.SYS.DATABASES'.");
			if (sql.equalsIgnoreCase(SQL.CHECK_DATABASE_IS_PUBLISHED_IS_CDC_ENABLED))
				return List.of(Map.of("IS_PUBLISHED", published, "IS_CDC_ENABLED", cdcEnabled));
			if (sql.contains("INFORMATION_SCHEMA.TABLES"))
				return List.of(Map.of("TABLE_SCHEMA", "dbo", "TABLE_NAME", "Employee"));
			// The table check answers "false", so the table counts as neither published nor
			// CDC-enabled; any other query gets the single value shown.
			return sql.equalsIgnoreCase(SQL.CHECK_TABLE_PUBLISHED_OR_CDC_ENABLED) ? List.of("false") : List.of("1013578649");
		}));
	}

	@Test
	void layeredSessionGetsTheLogHandlerWhichNeedsAPublishedOrCDCEnabledDatabase() throws Exception {
		Map<String, Object> map = new HashMap<>();
		map.put("Tables", "dbo.Employee");
		map.put("MSSqlLayered", false);
		Session session = new Session(positiontype.WA_POSITION_EOF, null, map);
		MSSqlConnection neither = server(false, "false", "false");
		// With MSSqlLayered false, the plain handler is built even for a database that is neither
		// published nor CDC-enabled.
		assertInstanceOf(MSSQL_CDCConfigurationHandler.class, CDCConfigurationFactory.constructCDCConfigurationHandler(session, neither, "r"));
		// The same session with the flag flipped now yields the log handler.
		session.getPropertyMap().put("MSSqlLayered", true);
		ICDCConfiguration log = CDCConfigurationFactory.constructCDCConfigurationHandler(session, neither, "r");
		assertInstanceOf(MSSQL_Log_CDCConfigurationHandler.class, log);
		assertEquals(Error.DATABASE_NEITHER_PUBLISHED_NOR_CDC_ENABLED.getType(),
				assertThrows(MSSqlException.class, log::configureDatabaseCDC).getErrorCode());

		// Published but CDC off: a table that is neither is reported, not enabled.
		MSSqlConnection published = server(false, "true", "false");
		ICDCConfiguration handler = CDCConfigurationFactory.constructCDCConfigurationHandler(session, published, "r");
		handler.configureDatabaseCDC();
		MSSqlException e = assertThrows(MSSqlException.class,
				() -> new MSSqlTables(published, session.getIdentifierList(), null, session, "qatest", handler));
		assertEquals(Error.TABLE_NEITHER_PUBLISHED_NOR_CDC_ENABLED.getType(), e.getErrorCode());
		assertTrue(e.getMessage().contains("[dbo.Employee]"), e.getMessage());

		// CDC on, found after the lower-case retry: the table is enabled, in lower case too.
		run.clear();
		MSSqlConnection lower = server(true, "false", "true");
		ICDCConfiguration cdc = CDCConfigurationFactory.constructCDCConfigurationHandler(session, lower, "r");
		cdc.configureDatabaseCDC();
		// The invalid-name answer made the handler retry in lower case and keep that setting.
		assertTrue(cdc.isLowerCaseNames());
		new MSSqlTables(lower, session.getIdentifierList(), null, session, "qatest", cdc);
		// Enabling CDC on the table is sent as the lower-case form of ENABLE_CDC_ON_TABLE.
		assertTrue(run.contains(SQL.ENABLE_CDC_ON_TABLE.toLowerCase()), run.toString());
	}
}
