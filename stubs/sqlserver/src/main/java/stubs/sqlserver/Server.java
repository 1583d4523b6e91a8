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
 * opened with AUTO_SERVER, so several processes share them. The public static methods are the
 * H2 functions that setup.sql declares.
 */
public final class Server {
	private static final Set<String> setUp = ConcurrentHashMap.newKeySet();
	private static Connection master;
	private static File masterFolder;

	private Server() {
	}

	static File folder() {
		return new File(System.getProperty("sqlserver.standin.dir", "target/sqlserver-standin")).getAbsoluteFile();
	}

	/** The H2 database of a SQL Server database, set up the first time this process opens it. */
	static Connection open(String database) throws SQLException {
		String url = "jdbc:h2:" + new File(folder(), database.toLowerCase(Locale.ROOT)).getPath()
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;AUTO_SERVER=TRUE";
		Properties user = new Properties();
		user.setProperty("user", "sa");
		Connection c = org.h2.Driver.load().connect(url, user);
		try (Statement s = c.createStatement()) {
			if (setUp.add(url)) {
				s.execute("RUNSCRIPT FROM 'classpath:/stubs/sqlserver/setup.sql'");
				ChangeLog.syncObjects(c);
			}
			s.execute("SET SCHEMA dbo");
		}
		c.setAutoCommit(false);
		return c;
	}

	static synchronized Connection master() throws SQLException {
		if (master == null || master.isClosed() || !folder().equals(masterFolder)) {
			masterFolder = folder();
			master = open("master");
			master.setAutoCommit(true);
			try (Statement s = master.createStatement()) {
				s.execute("CREATE TABLE IF NOT EXISTS STANDIN.LOGINS (NAME VARCHAR_IGNORECASE(128) PRIMARY KEY, PASSWORD_HASH BINARY(32), SYSADMIN TINYINT)");
				s.execute("CREATE TABLE IF NOT EXISTS STANDIN.DATABASES (DATABASE_ID INT IDENTITY PRIMARY KEY, NAME VARCHAR_IGNORECASE(128) UNIQUE, "
						+ "IS_CDC_ENABLED TINYINT DEFAULT 0, BACKUP_LSN BINARY(10))");
				s.execute("MERGE INTO STANDIN.DATABASES (NAME) KEY (NAME) VALUES ('master')");
			}
		}
		return master;
	}

	/**
	 * Checks the login and opens the database (master when none is named). The first login to a
	 * folder without logins is created with the password it gives, as sysadmin.
	 */
	public static synchronized Connection connect(String server, String database, String login, String password) throws SQLException {
		password = password == null ? "" : password;
		Object sysadmin = value(master(), "SELECT SYSADMIN FROM STANDIN.LOGINS WHERE NAME = ? AND PASSWORD_HASH = HASH('SHA-256', STRINGTOUTF8(?))", login, password);
		if (sysadmin == null && login != null && value(master(), "SELECT NAME FROM STANDIN.LOGINS") == null) {
			sysadmin = 1;
			createLogin(login, password, 1);
		}
		if (sysadmin == null)
			throw new SQLException("Login failed for user '" + login + "'.", "28000", 18456);
		String name = database == null || database.isEmpty() ? "master" : name(database);
		if (name == null)
			throw new SQLException("Cannot open database \"" + database + "\" requested by the login. The login failed.", "S0001", 4060);
		return new Session(open(name), login, ((Number) sysadmin).intValue() == 1, server, name).proxy;
	}

	/** The first column of the first row the query returns, or null. */
	static Object value(Connection c, String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/** The database's name as created, or null when there is none of that name. */
	static String name(String database) throws SQLException {
		return (String) value(master(), "SELECT NAME FROM STANDIN.DATABASES WHERE NAME = ?", database);
	}

	static void update(Connection c, String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	static void createLogin(String login, String password, int sysadmin) throws SQLException {
		if (value(master(), "SELECT NAME FROM STANDIN.LOGINS WHERE NAME = ?", login) != null)
			throw new SQLException("The server principal '" + login + "' already exists.", "S0001", 15025);
		update(master(), "INSERT INTO STANDIN.LOGINS VALUES (?, HASH('SHA-256', STRINGTOUTF8(?)), ?)", login, password, sysadmin);
	}

	static void createDatabase(String database) throws SQLException {
		if (name(database) != null)
			throw new SQLException("Database '" + database + "' already exists. Choose a different database name.", "S0001", 1801);
		update(master(), "INSERT INTO STANDIN.DATABASES (NAME) VALUES (?)", database);
		open(database).close();
	}

	static void enableCdc(String database) throws SQLException {
		update(master(), "UPDATE STANDIN.DATABASES SET IS_CDC_ENABLED = 1 WHERE NAME = ?", database);
	}

	/** Records the end of the database's log as the point of its last backup. */
	static void backup(String database) throws SQLException {
		String name = name(database);
		if (name == null)
			throw new SQLException("Database '" + database + "' does not exist. Make sure that the name is entered correctly.", "S0001", 911);
		try (Connection c = open(name)) {
			update(master(), "UPDATE STANDIN.DATABASES SET BACKUP_LSN = ? WHERE NAME = ?", endLsn(c), name);
		}
	}

	/** True once the database was backed up and nothing was logged since. */
	static boolean backupDone(Connection c, String database) throws SQLException {
		return Arrays.equals((byte[]) value(master(), "SELECT BACKUP_LSN FROM STANDIN.DATABASES WHERE NAME = ?", database), endLsn(c));
	}

	private static byte[] endLsn(Connection c) throws SQLException {
		return (byte[]) value(c, "SELECT COALESCE(MAX(LSN), X'00000000000000000000') FROM STANDIN.CHANGE_LOG");
	}

	/** DatabaseMetaData.getCatalogs: every database of the server. */
	static ResultSet catalogs() throws SQLException {
		Statement s = master().createStatement();
		s.closeOnCompletion();
		return s.executeQuery("SELECT NAME AS TABLE_CAT FROM STANDIN.DATABASES ORDER BY NAME");
	}

	/** sys.databases; H2 asks for its columns alone with a connection named jdbc:columnlist:connection. */
	public static ResultSet databases(Connection c) throws SQLException {
		SimpleResultSet databases = new SimpleResultSet();
		databases.addColumn("NAME", Types.VARCHAR, 128, 0);
		databases.addColumn("DATABASE_ID", Types.INTEGER, 10, 0);
		databases.addColumn("IS_CDC_ENABLED", Types.TINYINT, 3, 0);
		if (!c.getMetaData().getURL().equals("jdbc:columnlist:connection"))
			try (Statement s = master().createStatement(); ResultSet rs = s.executeQuery("SELECT NAME, DATABASE_ID, IS_CDC_ENABLED FROM STANDIN.DATABASES")) {
				while (rs.next())
					databases.addRow(rs.getString(1), rs.getInt(2), rs.getInt(3));
			}
		return databases;
	}

	/** DB_ID(name). */
	public static Integer dbId(String database) throws SQLException {
		return (Integer) value(master(), "SELECT DATABASE_ID FROM STANDIN.DATABASES WHERE NAME = ?", database);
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
		return (Integer) value(c, "SELECT OBJECT_ID FROM STANDIN.OBJECTS WHERE SCHEMA_NAME = ? AND NAME = ?", schema, parts[parts.length - 1]);
	}

	/** sys.sp_cdc_enable_table: tracks the table under its capture instance (schema_table unless named) and records its columns. */
	public static void enableTable(Connection c, String schema, String table, String role, String captureInstance) throws SQLException {
		int id = disableTable(c, schema, table, null);
		update(c, "UPDATE STANDIN.OBJECTS SET CAPTURE_INSTANCE = COALESCE(?, SCHEMA_NAME || '_' || NAME) WHERE OBJECT_ID = ?", captureInstance, id);
		update(c, "INSERT INTO STANDIN.CAPTURED_COLUMNS SELECT O.OBJECT_ID, C.COLUMN_NAME, C.ORDINAL_POSITION FROM STANDIN.OBJECTS O "
				+ "JOIN INFORMATION_SCHEMA.COLUMNS C ON C.TABLE_SCHEMA = O.SCHEMA_NAME AND C.TABLE_NAME = O.NAME WHERE O.OBJECT_ID = ?", id);
	}

	/** sys.sp_cdc_disable_table. */
	public static int disableTable(Connection c, String schema, String table, String captureInstance) throws SQLException {
		Integer id = objectId(c, schema + "." + table);
		if (id == null)
			throw new SQLException("Source table '" + schema + "." + table + "' does not exist in the current database.", "S0001", 22853);
		update(c, "UPDATE STANDIN.OBJECTS SET CAPTURE_INSTANCE = NULL WHERE OBJECT_ID = ?", id);
		update(c, "DELETE FROM STANDIN.CAPTURED_COLUMNS WHERE OBJECT_ID = ?", id);
		return id;
	}
}
