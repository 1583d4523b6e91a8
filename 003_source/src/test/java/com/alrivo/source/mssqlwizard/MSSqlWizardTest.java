package com.alrivo.source.mssqlwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MSSqlWizardTest {

	private static void run(String database, String... statements) throws SQLException {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlserver://localhost:1433;databaseName=" + database, "admin", "secret");
				Statement statement = connection.createStatement()) {
			for (String sql : statements)
				statement.execute(sql);
		}
	}

	private static String result(boolean result, String message) {
		return "{\"result\":" + result + ",\"message\":\"" + message + "\"}";
	}

	@Test
	void wizardsCheckTheServerTheStandInWasGiven() throws Exception {
		// The first login to a fresh stand-in folder, admin, is sysadmin; dbuser is not.
		System.setProperty("sqlserver.standin.dir", Files.createTempDirectory(Path.of("target"), "sqlserver").toString());
		run("", "CREATE LOGIN dbuser WITH PASSWORD = 'secret'", "CREATE DATABASE qatest");
		run("qatest", "CREATE TABLE dbo.Employee (id INT PRIMARY KEY, name VARCHAR(20))", "CREATE TABLE dbo.Dept (id INT PRIMARY KEY)");
		MSSqlWizard mssql = new MSSqlWizard();
		MSJetWizard msjet = new MSJetWizard();
		String url = "localhost:1433;qatest";
		assertEquals(result(true, "Connection Successful!"), mssql.validateConnection("dbuser", "secret", "localhost:1433;databaseName=qatest", null));
		assertEquals(result(true, "Connection Successful!"), msjet.validateConnection("dbuser", "secret", "jdbc:sqlserver://localhost:1433;database=qatest", null));
		assertEquals(result(false, "Connection Not Made: Login failed for user 'dbuser'."), mssql.validateConnection("dbuser", "wrong", url, null));

		// The log reader needs SQL Server 2016 or later; the CDC-table reader accepts 2008 on.
		try {
			System.setProperty("sqlserver.standin.version", "Microsoft SQL Server 2014 (SP3) (KB4022619) - 12.0.6024.0 (X64)");
			assertEquals(result(true, "Compatible MSSQL Version!"), mssql.checkVersion("dbuser", "secret", url, null));
			assertEquals(result(false, "Incompatible MSSQL Version!"), msjet.checkVersion("dbuser", "secret", url, null));
			System.setProperty("sqlserver.standin.version", "Microsoft SQL Server 2016 (SP2) (KB4052908) - 13.0.5026.0 (X64)");
			assertEquals(result(true, "Compatible MSSQL Version!"), msjet.checkVersion("dbuser", "secret", url, null));
		} finally {
			System.clearProperty("sqlserver.standin.version");
		}

		assertEquals("[\"dbo.Dept\",\"dbo.Employee\"]", new JSONObject(msjet.getTables("dbuser", "secret", url, "dbo.%", null)).get("message"));
		assertEquals("[]", new JSONObject(msjet.getTables("dbuser", "secret", url, "dbo.X%", null)).get("message"));
		assertEquals("[\"master\",\"qatest\"]", mssql.getDBs("dbuser", "secret", url, null));

		assertEquals(false, new JSONObject(mssql.checkCDCConfigurations("dbuser", "secret", url, null)).get("result"));
		run("qatest", "EXEC sys.sp_cdc_enable_db", "EXEC sys.sp_cdc_enable_table @source_schema = N'dbo', @source_name = N'Employee', @role_name = NULL");
		assertEquals(result(true, "CDC is enabled!"), mssql.checkCDCConfigurations("dbuser", "secret", url, null));
		assertEquals(result(true, "CDC enabled on all columns!"), mssql.allTableColumnCheck("dbuser", "secret", url, "dbo.Employee"));
		run("qatest", "ALTER TABLE dbo.Employee ADD email VARCHAR(40)");
		assertEquals(false, new JSONObject(mssql.allTableColumnCheck("dbuser", "secret", url, "dbo.Employee")).get("result"));

		assertEquals(result(false, "User does not have Database Administrator Privileges!"), msjet.checkPrivileges("dbuser", "secret", url, null));
		assertEquals(result(true, "User has Database Administrator Privileges!"), msjet.checkPrivileges("admin", "secret", url, null));

		// A backup counts until the next change is logged.
		assertEquals(result(false, "User has not taken Database Backup!"), msjet.checkDatabaseBackupDone("admin", "secret", url, null));
		run("qatest", "BACKUP DATABASE qatest TO DISK = 'qatest.bak'");
		assertEquals(result(true, "User has taken Database Backup!"), msjet.checkDatabaseBackupDone("admin", "secret", url, null));
		run("qatest", "INSERT INTO dbo.Dept VALUES (1)");
		assertEquals(result(false, "User has not taken Database Backup!"), msjet.checkDatabaseBackupDone("admin", "secret", url, null));
	}
}
