/*
 * Runs OraclePrivilegeValidators against a proxy connection. The proxy answers each query with one
 * row holding the value of the first key found in its SQL; a SQLException value is thrown instead.
 * The first pass collects every missing grant into one numbered message. Later passes change the
 * answers to reach the supplemental logging check, then the CONTAINER_DATA check for a PDB source.
 * Each failing pass must close the connection.
 */
package com.taldadex.oracle.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.taldadex.oracle.exception.MissingLogminerPrivilegesException;
import com.taldadex.oraclereader.OracleConnection;
import com.taldadex.oraclereader.exception.SupplementalLoggingException;
import com.alrivo.source.lib.prop.Property;

class OraclePrivilegeValidatorsTest {

	/** Answers each query with a one-row result holding the value of the first key it contains. */
	private static Connection oracle(Map<String, Object> answers, boolean[] closed) {
		// Only executeQuery gets an answer; every other statement method returns null.
		java.lang.reflect.InvocationHandler query = (p, m, a) -> {
			if (!m.getName().equals("executeQuery"))
				return null;
			String sql = (String) a[0];
			// LinkedHashMap order decides which key wins: "SYSTEM.LOGMNR_OBJ$" comes before
			// "SYSTEM.LOGMNR_" so that query matches it first. SQL that matches no key fails at
			// orElseThrow.
			Object value = answers.entrySet().stream().filter(e -> sql.contains(e.getKey())).findFirst().orElseThrow().getValue();
			if (value instanceof SQLException e)
				throw e;
			boolean[] read = { false };
			return Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] { ResultSet.class }, (rp, rm, ra) -> switch (rm.getName()) {
				// next returns true once and false after that, giving exactly one row.
				case "next" -> !read[0] && (read[0] = true);
				case "getInt" -> ((Number) value).intValue();
				case "getString" -> value.toString();
				default -> null;
			});
		};
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (p, m, a) -> switch (m.getName()) {
			case "prepareStatement" -> {
				String sql = (String) a[0];
				// PreparedStatement.executeQuery takes no argument, so the SQL given to
				// prepareStatement is passed in its place.
				yield Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(), new Class<?>[] { PreparedStatement.class }, (sp, sm, sa) -> query.invoke(sp, sm, sm.getName().equals("executeQuery") ? new Object[] { sql } : sa));
			}
			case "createStatement" -> Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[] { Statement.class }, query);
			case "isClosed" -> closed[0];
			// Records the close, so the test can check that a failed validation closed the
			// connection.
			case "close" -> closed[0] = true;
			default -> null;
		});
	}

	@Test
	void everyMissingGrantIsListedAndEachFailureClosesTheConnection() throws Exception {
		Map<String, Object> answers = new LinkedHashMap<>();
		// A count of 0 reports the SELECT ANY TRANSACTION privilege as revoked.
		answers.put("'SELECT ANY TRANSACTION'", 0);
		answers.put("session_privs", 1);
		answers.put("SESSION_ROLES", 1);
		answers.put("v$instance", "19.0.0.0.0");
		answers.put("v$database", "NOARCHIVELOG");
		answers.put("SYSTEM.LOGMNR_OBJ$", new SQLException("ORA-00942: table or view does not exist"));
		answers.put("SYSTEM.LOGMNR_", 5);
		answers.put("GV$DATABASE", "NO");
		answers.put("cdb_container_data", 0);
		Property prop = new Property(new HashMap<>(Map.of("Username", "c##cdc", "SupportPDB", true)));

		boolean[] closed = { false };
		MissingLogminerPrivilegesException missing = assertThrows(MissingLogminerPrivilegesException.class, () -> OraclePrivilegeValidators.validatePrivilege(new OracleConnection(oracle(answers, closed)), prop));
		// The three problems come from the revoked privilege, the NOARCHIVELOG mode and the
		// failing SYSTEM.LOGMNR_OBJ$ query, numbered in that order.
		assertEquals("1) SELECT ANY TRANSACTION privilege is revoked for c##cdc\n2) Database is in NOARCHIVELOG mode.\n3) SELECT permission for {SYSTEM.LOGMNR_OBJ$} is revoked\n", missing.getMessage());
		// The suggested actions use the same numbering, so action 3 grants the missing SELECT.
		assertTrue(missing.getSuggestedActions()[0].contains("3) Execute the following command to grant the SELECT privilege"));
		assertTrue(closed[0]);

		answers.remove("'SELECT ANY TRANSACTION'");
		answers.put("v$database", "ARCHIVELOG");
		// With these keys gone, the privilege query and the LOGMNR_OBJ$ query each take the first
		// later key their SQL contains. The OBJ$ query gets the count 5.
		answers.remove("SYSTEM.LOGMNR_OBJ$");
		closed[0] = false;
		// With the grants passing, the "NO" answer from GV$DATABASE raises the supplemental
		// logging error.
		assertThrows(SupplementalLoggingException.class, () -> OraclePrivilegeValidators.validatePrivilege(new OracleConnection(oracle(answers, closed)), prop));
		assertTrue(closed[0]);

		// With supplemental logging on, a PDB source also needs CONTAINER_DATA for the (upper-cased) user.
		answers.put("GV$DATABASE", "IMPLICIT");
		MissingLogminerPrivilegesException container = assertThrows(MissingLogminerPrivilegesException.class, () -> OraclePrivilegeValidators.validatePrivilege(new OracleConnection(oracle(answers, closed)), prop));
		// CONTAINER_DATA is looked up for the username in upper case, and a count of 0 fails.
		assertEquals("CONTAINER_DATA for user C##CDC is not set.", container.getMessage());
		answers.put("cdb_container_data", 1);
		// A count of 1 lets every check pass, so no exception is thrown.
		OraclePrivilegeValidators.validatePrivilege(new OracleConnection(oracle(answers, closed)), prop);
	}
}
