/* Stand-in for SQL Server: its logins, databases and CDC settings, kept in H2 files in one folder (see README). */
package stubs.sqlserver;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.tools.SimpleResultSet;

/**
 * One H2 database per SQL Server database, in the folder of the system property
 * sqlserver.standin.dir; "master" holds the logins and the list of databases. The databases are
 * opened with AUTO_SERVER, so several processes share them. Besides connect, which the driver
 * calls, the public static methods are the H2 functions that setup.sql declares.
 */
public final class Server {
	private static final Set<String> setUp = ConcurrentHashMap.newKeySet();

	private Server() {
	}

	static File folder() {
		return new File(System.getProperty("sqlserver.standin.dir", "target/sqlserver-standin")).getAbsoluteFile();
	}

	/** The H2 database of a SQL Server database, set up the first time this process opens it. */
	static Connection open(String database) throws SQLException {
		String url = "jdbc:h2:" + new File(folder(), database.toLowerCase(Locale.ROOT)).getPath()
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;AUTO_SERVER=TRUE;AUTO_RECONNECT=TRUE";
		Properties user = new Properties();
		user.setProperty("user", "sa");
		Connection c = org.h2.Driver.load().connect(url, user);
		try (Statement s = c.createStatement()) {
			if (setUp.add(url)) {
				if (database.equals("master")) {
					s.execute("CREATE SCHEMA IF NOT EXISTS STANDIN");
					s.execute("CREATE TABLE IF NOT EXISTS STANDIN.LOGINS (NAME VARCHAR_IGNORECASE(128) PRIMARY KEY, PASSWORD_HASH BINARY(32), SYSADMIN TINYINT)");
					s.execute("CREATE TABLE IF NOT EXISTS STANDIN.DATABASES (DATABASE_ID INT IDENTITY PRIMARY KEY, NAME VARCHAR_IGNORECASE(128) UNIQUE, "
							+ "IS_CDC_ENABLED TINYINT DEFAULT 0, BACKUP_LSN BINARY(10))");
					s.execute("MERGE INTO STANDIN.DATABASES (NAME) KEY (NAME) VALUES ('master')");
				}
				s.execute("RUNSCRIPT FROM 'classpath:/stubs/sqlserver/setup.sql'");
				ChangeLog.syncObjects(c);
			}
			s.execute("SET SCHEMA dbo");
		}
		c.setAutoCommit(false);
		return c;
	}

	/** Runs a statement: the first column of the first row it returns, or null. */
	static Object run(Connection c, String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			if (!ps.execute())
				return null;
			try (ResultSet rs = ps.getResultSet()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/** Runs a statement on master, and commits it. */
	private static Object master(String sql, Object... values) throws SQLException {
		try (Connection master = open("master")) {
			Object value = run(master, sql, values);
			master.commit();
			return value;
		}
	}

	/**
	 * Checks the login and opens the database (master when none is named). The first login to a
	 * folder without logins is created with the password it gives, as sysadmin.
	 */
	public static synchronized Connection connect(String server, String database, String login, String password) throws SQLException {
		String secret = password == null ? "" : password;
		Object sysadmin = master("SELECT SYSADMIN FROM STANDIN.LOGINS WHERE NAME = ? AND PASSWORD_HASH = HASH('SHA-256', STRINGTOUTF8(?))", login, secret);
		if (sysadmin == null && login != null && master("SELECT NAME FROM STANDIN.LOGINS") == null) {
			sysadmin = 1;
			createLogin(login, secret, 1);
		}
		if (sysadmin == null)
			throw new SQLException("Login failed for user '" + login + "'.", "28000", 18456);
		String name = database == null || database.isEmpty() ? "master" : name(database);
		if (name == null)
			throw new SQLException("Cannot open database \"" + database + "\" requested by the login. The login failed.", "S0001", 4060);
		return new Session(open(name), login, ((Number) sysadmin).intValue() == 1, server, name).proxy;
	}

	/** The database's name as created, or null when there is none of that name. */
	static String name(String database) throws SQLException {
		return (String) master("SELECT NAME FROM STANDIN.DATABASES WHERE NAME = ?", database);
	}

	static void createLogin(String login, String password, int sysadmin) throws SQLException {
		if (master("SELECT NAME FROM STANDIN.LOGINS WHERE NAME = ?", login) != null)
			throw new SQLException("The server principal '" + login + "' already exists.", "S0001", 15025);
		master("INSERT INTO STANDIN.LOGINS VALUES (?, HASH('SHA-256', STRINGTOUTF8(?)), ?)", login, password, sysadmin);
	}

	static void createDatabase(String database) throws SQLException {
		if (name(database) != null)
			throw new SQLException("Database '" + database + "' already exists. Choose a different database name.", "S0001", 1801);
		master("INSERT INTO STANDIN.DATABASES (NAME) VALUES (?)", database);
		open(database).close();
	}

	static void enableCdc(String database) throws SQLException {
		master("UPDATE STANDIN.DATABASES SET IS_CDC_ENABLED = 1 WHERE NAME = ?", database);
	}

	/** Records the end of the database's log as the point of its last backup. */
	static void backup(String database) throws SQLException {
		String name = name(database);
		if (name == null)
			throw new SQLException("Database '" + database + "' does not exist. Make sure that the name is entered correctly.", "S0001", 911);
		try (Connection c = open(name)) {
			master("UPDATE STANDIN.DATABASES SET BACKUP_LSN = ? WHERE NAME = ?", endLsn(c), name);
		}
	}

	/** True once the database was backed up and nothing was logged since. */
	static boolean backupDone(Connection c, String database) throws SQLException {
		return Arrays.equals((byte[]) master("SELECT BACKUP_LSN FROM STANDIN.DATABASES WHERE NAME = ?", database), endLsn(c));
	}

	private static byte[] endLsn(Connection c) throws SQLException {
		return (byte[]) run(c, "SELECT COALESCE(MAX(LSN), X'00000000000000000000') FROM STANDIN.CHANGE_LOG");
	}

	/** DatabaseMetaData.getCatalogs: every database of the server. */
	static ResultSet catalogs() throws SQLException {
		SimpleResultSet catalogs = new SimpleResultSet();
		catalogs.addColumn("TABLE_CAT", Types.VARCHAR, 128, 0);
		return rows("SELECT NAME FROM STANDIN.DATABASES ORDER BY NAME", catalogs);
	}

	/** sys.databases; H2 asks for its columns alone with a connection named jdbc:columnlist:connection. */
	public static ResultSet databases(Connection c) throws SQLException {
		SimpleResultSet databases = new SimpleResultSet();
		databases.addColumn("NAME", Types.VARCHAR, 128, 0);
		databases.addColumn("DATABASE_ID", Types.INTEGER, 10, 0);
		databases.addColumn("IS_CDC_ENABLED", Types.TINYINT, 3, 0);
		return c.getMetaData().getURL().equals("jdbc:columnlist:connection") ? databases
				: rows("SELECT NAME, DATABASE_ID, IS_CDC_ENABLED FROM STANDIN.DATABASES", databases);
	}

	private static ResultSet rows(String sql, SimpleResultSet into) throws SQLException {
		try (Connection master = open("master"); Statement s = master.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = rs.getObject(i + 1);
				into.addRow(row);
			}
		}
		return into;
	}

	/** DB_ID(name). */
	public static Integer dbId(String database) throws SQLException {
		return (Integer) master("SELECT DATABASE_ID FROM STANDIN.DATABASES WHERE NAME = ?", database);
	}

	/** The SQL Server name of an H2 column type, a timestamp's by its digits of seconds. */
	public static String typeName(String type, Integer digits) {
		return switch (type) {
		case "INTEGER" -> "int";
		case "BOOLEAN" -> "bit";
		case "CHARACTER VARYING" -> "varchar";
		case "CHARACTER" -> "char";
		case "CHARACTER LARGE OBJECT" -> "text";
		case "NUMERIC" -> "decimal";
		case "DOUBLE PRECISION" -> "float";
		case "BINARY VARYING" -> "varbinary";
		case "BINARY LARGE OBJECT" -> "image";
		case "UUID" -> "uniqueidentifier";
		case "TIMESTAMP WITH TIME ZONE" -> "datetimeoffset";
		case "TIMESTAMP" -> digits == 0 ? "smalldatetime" : digits == 3 ? "datetime" : "datetime2";
		default -> type.toLowerCase(Locale.ROOT);
		};
	}

	/** OBJECT_ID(name) of a table: [database.]schema.table or table (in the caller's schema), with or without brackets. */
	public static Integer objectId(Connection c, String name) throws SQLException {
		if (name == null)
			return null;
		String[] parts = name.replaceAll("[\\[\\]\"]", "").split("\\.", -1);
		String schema = parts.length > 1 && !parts[parts.length - 2].isEmpty() ? parts[parts.length - 2] : c.getSchema();
		return (Integer) run(c, "SELECT OBJECT_ID FROM STANDIN.OBJECTS WHERE SCHEMA_NAME = ? AND NAME = ?", schema, parts[parts.length - 1]);
	}

	/** sys.sp_cdc_enable_table: tracks the table under its capture instance (schema_table unless named) and records its columns. */
	public static void enableTable(Connection c, String schema, String table, String role, String captureInstance) throws SQLException {
		int id = disableTable(c, schema, table, null);
		run(c, "UPDATE STANDIN.OBJECTS SET CAPTURE_INSTANCE = COALESCE(?, SCHEMA_NAME || '_' || NAME) WHERE OBJECT_ID = ?", captureInstance, id);
		run(c, "INSERT INTO STANDIN.CAPTURED_COLUMNS SELECT O.OBJECT_ID, C.COLUMN_NAME, C.ORDINAL_POSITION FROM STANDIN.OBJECTS O "
				+ "JOIN INFORMATION_SCHEMA.COLUMNS C ON C.TABLE_SCHEMA = O.SCHEMA_NAME AND C.TABLE_NAME = O.NAME WHERE O.OBJECT_ID = ?", id);
	}

	/** sys.sp_cdc_disable_table. */
	public static int disableTable(Connection c, String schema, String table, String captureInstance) throws SQLException {
		Integer id = objectId(c, schema + "." + table);
		if (id == null)
			throw new SQLException("Source table '" + schema + "." + table + "' does not exist in the current database.", "S0001", 22853);
		run(c, "UPDATE STANDIN.OBJECTS SET CAPTURE_INSTANCE = NULL WHERE OBJECT_ID = ?", id);
		run(c, "DELETE FROM STANDIN.CAPTURED_COLUMNS WHERE OBJECT_ID = ?", id);
		return id;
	}
}
