package com.alrivo.source.mssqlwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.alrivo.source.mssqlcommon.MSSqlConnectionTest;

class MSSqlWizardTest {

	static final List<String> urls = new CopyOnWriteArrayList<>();
	static volatile String version;

	/** A server with two dbo tables, reporting the version set, that refuses the user "nobody". */
	static Connection connect(String url, Properties info) throws SQLException {
		if ("nobody".equals(info.getProperty("user")))
			throw new SQLException("Login failed for user 'nobody'.");
		urls.add(url);
		Connection sql = MSSqlConnectionTest.connection(q -> q.equals("SELECT @@version") ? List.of(version)
				: q.equals("getTables dbo.%") ? List.of(Map.of("TABLE_SCHEM", "dbo", "TABLE_NAME", "Employee"), Map.of("TABLE_SCHEM", "dbo", "TABLE_NAME", "Dept"))
				: List.of());
		DatabaseMetaData meta = (DatabaseMetaData) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
				(d, m, a) -> m.getName().equals("getTables") ? sql.prepareStatement("getTables " + a[1] + "." + a[2]).executeQuery() : false);
		return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { Connection.class },
				(c, m, a) -> m.getName().equals("getMetaData") ? meta : m.invoke(sql, a));
	}

	static {
		try {
			DriverManager.registerDriver((Driver) Proxy.newProxyInstance(MSSqlWizardTest.class.getClassLoader(), new Class<?>[] { Driver.class },
					(d, m, a) -> switch (m.getName()) {
					case "connect" -> ((String) a[0]).startsWith("jdbc:sqlserver://") ? connect((String) a[0], (Properties) a[1]) : null;
					case "acceptsURL" -> ((String) a[0]).startsWith("jdbc:sqlserver://");
					case "hashCode" -> System.identityHashCode(d);
					case "equals" -> d == a[0];
					default -> null;
					}));
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Test
	void wizardsConnectCheckTheVersionAndListTables() throws Exception {
		MSSqlWizard mssql = new MSSqlWizard();
		MSJetWizard msjet = new MSJetWizard();
		assertEquals("{\"result\":true,\"message\":\"Connection Successful!\"}", mssql.validateConnection("dbuser", "secret", "localhost:1433;databaseName=qatest", null));
		msjet.validateConnection("dbuser", "secret", "jdbc:sqlserver://localhost:1433;databaseName=qatest", null);
		assertEquals(List.of("jdbc:sqlserver://localhost:1433;databaseName=qatest", "jdbc:sqlserver://localhost:1433;databaseName=qatest"), urls);
		JSONObject refused = new JSONObject(mssql.validateConnection("nobody", "x", "localhost:1433", null));
		assertEquals(false, refused.get("result"));
		assertEquals("Connection Not Made: Login failed for user 'nobody'.", refused.get("message"));

		// The log reader needs SQL Server 2016 or later; the CDC-table reader accepts 2008 on.
		version = "Microsoft SQL Server 2014 (SP3) (KB4022619) - 12.0.6024.0 (X64)";
		assertEquals("{\"result\":true,\"message\":\"Compatible MSSQL Version!\"}", mssql.checkVersion("dbuser", "secret", "localhost:1433", null));
		assertEquals("{\"result\":false,\"message\":\"Incompatible MSSQL Version!\"}", msjet.checkVersion("dbuser", "secret", "localhost:1433", null));
		version = "Microsoft SQL Server 2016 (SP2) (KB4052908) - 13.0.5026.0 (X64)";
		assertEquals("{\"result\":true,\"message\":\"Compatible MSSQL Version!\"}", msjet.checkVersion("dbuser", "secret", "localhost:1433", null));

		assertEquals("[\"dbo.Employee\",\"dbo.Dept\"]", new JSONObject(msjet.getTables("dbuser", "secret", "localhost:1433", "dbo.%", null)).get("message"));
	}

	/** Given an agent name, the wizard hands the check to the agent over the cluster and returns the agent's answer. */
	@Test
	void aCheckGivenAnAgentNameReturnsTheAgentsAnswer() {
		// The wizard looks for the answer at once and then every 10 s; without one it would wait 150 s.
		String answer = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new MSSqlWizard().validateConnection("nobody", "x", "localhost:1433", "agent1"));
		assertEquals("{\"result\":false,\"message\":\"Connection Not Made: Login failed for user 'nobody'.\"}", answer);
	}
}
