/*
 * Tests MSSqlConnection's CDC-table access check and its sysadmin, CDC-enabled and backup checks
 * against a JDBC connection built from nested dynamic proxies. The outer proxy answers getCatalog
 * with "qatest" and turns every other Connection call into a statement proxy. That statement runs
 * the answer function when an execute method is called and keeps the resulting ResultSet for
 * getResultSet. The ResultSet proxy then walks the answered list one row at a time. Other test
 * classes in this package build their connections through connection as well.
 */
package com.alrivo.source.mssqlcommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import com.alrivo.exception.TableFailureException;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlException;

public class MSSqlConnectionTest {

	/**
	 * A connection whose statements answer each SQL text with the rows (one String column, or a Map
	 * from column name to value) or the SQLException that answer gives for it.
	 */
	public static Connection connection(Function<String, Object> answer) {
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (c, m, a) -> {
			if (m.getName().equals("getCatalog"))
				return "qatest";
			// The first argument of the Connection call, the SQL text of prepareStatement or
			// prepareCall, is kept so that a no-argument execute can still answer for it; a call
			// without arguments leaves it null.
			String prepared = a != null && a.length > 0 ? (String) a[0] : null;
			// A one-element array lets the ResultSet built by a later execute call reach
			// getResultSet on the same statement, since lambdas capture only effectively final
			// locals.
			ResultSet[] last = new ResultSet[1];
			return Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { CallableStatement.class }, (s, sm, sa) -> {
				if (sm.getName().equals("getResultSet"))
					return last[0];
				if (!sm.getName().startsWith("execute"))
					return null;
				// execute(String) carries its SQL as the first argument, while a prepared
				// statement's no-argument execute falls back to prepared.
				Object rows = answer.apply(sa != null ? (String) sa[0] : prepared);
				if (rows instanceof SQLException)
					throw (SQLException) rows;
				// Any answer that is not an SQLException must be a List, each element being one
				// row.
				Iterator<?> it = ((List<?>) rows).iterator();
				Object[] row = new Object[1];
				last[0] = (ResultSet) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { ResultSet.class }, (r, rm, ra) -> switch (rm.getName()) {
				// next stores the following element in row[0] and returns false once the list is
				// exhausted.
				case "next" -> it.hasNext() && (row[0] = it.next()) != null;
				// A Map row is looked up by the column label passed to getString; a plain row is
				// returned whatever column is asked for.
				case "getString" -> row[0] instanceof Map<?, ?> named ? named.get(ra[0]) : row[0];
				// The same value is parsed, so "true" in any case gives true and anything else,
				// null included, gives false.
				case "getBoolean" -> Boolean.parseBoolean(String.valueOf(row[0] instanceof Map<?, ?> named ? named.get(ra[0]) : row[0]));
				default -> null;
				});
				// execute reports true, meaning a result set is waiting; executeQuery and the
				// other execute variants return the result set itself.
				return sm.getName().equals("execute") ? (Object) true : last[0];
			});
		});
	}

	@Test
	void checkAccessCdcTablesNamesATableLeftWithoutAccess() throws Exception {
		// With only "change_tables" answered, lsn_time_mapping and captured_columns lack access,
		// so the message must name one of them in braces and the cause must carry
		// CDC_TABLES_ACCESS.
		MSSqlConnection con = new MSSqlConnection(connection(sql -> List.of("change_tables")));
		TableFailureException e = assertThrows(TableFailureException.class, con::checkAccessCdcTables);
		assertFalse(e.getMessage().contains("change_tables"), e.getMessage());
		assertTrue(e.getMessage().matches(".*\\{(lsn_time_mapping|captured_columns)\\}.*"), e.getMessage());
		assertEquals(Error.CDC_TABLES_ACCESS.getType(), ((MSSqlException) e.getCause()).getErrorCode());

		new MSSqlConnection(connection(sql -> List.of("change_tables", "lsn_time_mapping", "captured_columns"))).checkAccessCdcTables();
	}

	@Test
	void checksRetryInLowerCaseAndReportTheRetryFailure() throws Exception {
		SQLException invalidName = new SQLException("Invalid object name 'SYS.DATABASES'.");
		String[] upper = { SQL.CHECK_IF_SYSADMIN, SQL.CHECK_IF_CDC_ENABLED_ON_DB, SQL.EXEC_CHECK_BACKUP_DONE_PROC };
		for (String sql : upper) {
			// The first run of the check's SQL fails on the object name, the lower-case retry gets the answer given.
			Function<Object, Function<String, Object>> retryAnswers = retry -> {
				int[] runs = { 0 };
				// Queries other than the check's SQL answer "true". For the check's SQL, matched
				// ignoring case so that the lower-case retry also matches, the first run fails and
				// later runs get retry. Example: sysadmin run 1 gives invalidName, then run 2
				// gives ["true"], so the check returns true.
				return q -> !q.equalsIgnoreCase(sql) ? List.of("true") : runs[0]++ == 0 ? invalidName : retry;
			};
			MSSqlConnection retried = new MSSqlConnection(connection(retryAnswers.apply(List.of("true"))));
			assertTrue(check(retried, sql), sql);
			assertTrue(retried.LowerCaseNames, sql);

			// Here the retry itself fails with vendor code 229 and SQLState 42000, and both must
			// appear in the FAILED_SQL_EXECUTION message.
			MSSqlConnection failing = new MSSqlConnection(connection(retryAnswers.apply(new SQLException("permission denied on retry", "42000", 229))));
			MSSqlException e = assertThrows(MSSqlException.class, () -> check(failing, sql), sql);
			assertEquals(Error.FAILED_SQL_EXECUTION.getType(), e.getErrorCode());
			assertTrue(e.getMessage().contains("ErrorCode :  229 ; SQLCode : 42000 ; SQL Message : permission denied on retry"), e.getMessage());
		}
	}

	private static boolean check(MSSqlConnection con, String sql) throws Exception {
		// Picks the check by reference equality, which holds because sql is one of the very
		// constant objects listed in upper; null is passed as each check's only argument.
		return sql == SQL.CHECK_IF_SYSADMIN ? con.checkSysAdminPrivileges(null)
				: sql == SQL.CHECK_IF_CDC_ENABLED_ON_DB ? con.checkCdcEnabledOnDb(null) : con.checkDatabaseBackupDone(null);
	}
}
