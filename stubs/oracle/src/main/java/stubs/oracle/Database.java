/*
 * Stand-in for an Oracle database, over H2: one H2 file database (MODE=Oracle) per SID or service name, in the folder
 * of system property oracle.standin.dir (default target/oracle-standin), opened with AUTO_SERVER=TRUE so that several
 * processes share it. H2 keeps the users, their passwords and the grants on tables. Only the Loader creates a database;
 * the user it connects with becomes the database's administrator, like SYSTEM, in whose name the Loader runs a script.
 * In schema SYS this class keeps the dictionary that the Oracle wizard and validators read, changed by the statements
 * below that H2 lacks: V$DATABASE/GV$DATABASE (log mode, minimal supplemental logging), V$INSTANCE (the release, which
 * the connection's metadata also reports), SESSION_PRIVS and SESSION_ROLES (what GRANT gave the connected user and REVOKE didn't take back; a role
 * is a name made with CREATE ROLE, and what is granted to a role its grantees have too), ALL_DIRECTORIES,
 * CDB_CONTAINER_DATA, and the SYSTEM.LOGMNR_*$ tables (empty).
 */
package stubs.oracle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.ErrorCode;

public final class Database {
	/** Connection property: "true" creates the database when it doesn't exist yet (the Loader sets it). */
	public static final String CREATE = "standin.create";
	private static final Pattern URL = Pattern.compile("jdbc:oracle:thin:@(?://)?[^:/]+(?::\\d+)?[:/]([\\w$#]+)");
	private static final String NAME = "([A-Za-z][\\w$#]*)";
	private static final String[] SETUP = {
			"CREATE SCHEMA IF NOT EXISTS SYS",
			"CREATE SCHEMA IF NOT EXISTS SYSTEM",
			"CREATE TABLE SYS.V$DATABASE (NAME VARCHAR(30), LOG_MODE VARCHAR(12) DEFAULT 'NOARCHIVELOG', SUPPLEMENTAL_LOG_DATA_MIN VARCHAR(8) DEFAULT 'NO', "
					+ "SUPPLEMENTAL_LOG_DATA_PK VARCHAR(3) DEFAULT 'NO', SUPPLEMENTAL_LOG_DATA_UI VARCHAR(3) DEFAULT 'NO', SUPPLEMENTAL_LOG_DATA_ALL VARCHAR(3) DEFAULT 'NO')",
			"CREATE VIEW SYS.GV$DATABASE AS SELECT 1 INST_ID, D.* FROM SYS.V$DATABASE D",
			"CREATE TABLE SYS.V$INSTANCE (INSTANCE_NAME VARCHAR(30), VERSION VARCHAR(17) DEFAULT '19.0.0.0.0')",
			"CREATE TABLE SYS.STANDIN_ROLES (ROLE VARCHAR(128) PRIMARY KEY)",
			"CREATE TABLE SYS.STANDIN_GRANTS (GRANTEE VARCHAR(128), NAME VARCHAR(128), PRIMARY KEY (GRANTEE, NAME))",
			"CREATE VIEW SYS.SESSION_ROLES AS SELECT NAME ROLE FROM SYS.STANDIN_GRANTS WHERE GRANTEE = CURRENT_USER AND NAME IN (SELECT ROLE FROM SYS.STANDIN_ROLES)",
			"CREATE VIEW SYS.SESSION_PRIVS AS SELECT DISTINCT NAME PRIVILEGE FROM SYS.STANDIN_GRANTS WHERE (GRANTEE = CURRENT_USER OR GRANTEE IN (SELECT ROLE FROM SYS.SESSION_ROLES)) "
					+ "AND NAME NOT IN (SELECT ROLE FROM SYS.STANDIN_ROLES)",
			"CREATE TABLE SYS.ALL_DIRECTORIES (DIRECTORY_NAME VARCHAR(128) PRIMARY KEY, DIRECTORY_PATH VARCHAR(4000))",
			"CREATE TABLE SYS.CDB_CONTAINER_DATA (USERNAME VARCHAR(128), CONTAINER_NAME VARCHAR(128), PRIMARY KEY (USERNAME, CONTAINER_NAME))",
			"CREATE TABLE SYSTEM.LOGMNR_COL$ ()", "CREATE TABLE SYSTEM.LOGMNR_OBJ$ ()", "CREATE TABLE SYSTEM.LOGMNR_USER$ ()", "CREATE TABLE SYSTEM.LOGMNR_UID$ ()",
			"GRANT SELECT ON SYS.V$DATABASE, SYS.GV$DATABASE, SYS.V$INSTANCE, SYS.SESSION_ROLES, SYS.SESSION_PRIVS, SYS.ALL_DIRECTORIES, SYS.CDB_CONTAINER_DATA TO PUBLIC" };

	private Database() {
	}

	public static Connection connect(String url, Properties info) throws SQLException {
		Matcher m = URL.matcher(url);
		if (!m.matches())
			throw new SQLException("Expected jdbc:oracle:thin:@host:port:SID or jdbc:oracle:thin:@//host:port/service, got " + url, "08001");
		Path file = Paths.get(System.getProperty("oracle.standin.dir", "target/oracle-standin")).toAbsolutePath().resolve(m.group(1).toLowerCase());
		String h2 = "jdbc:h2:file:" + file + ";MODE=Oracle;AUTO_SERVER=TRUE";
		Properties login = new Properties();
		login.setProperty("user", info.getProperty("user", ""));
		login.setProperty("password", info.getProperty("password", ""));
		Connection conn;
		try {
			conn = org.h2.Driver.load().connect(h2 + ";IFEXISTS=TRUE", login);
		} catch (SQLException e) {
			if (e.getErrorCode() == ErrorCode.WRONG_USER_OR_PASSWORD)
				throw new SQLException("invalid username/password; logon denied", e.getSQLState(), e);
			if (e.getErrorCode() != ErrorCode.DATABASE_NOT_FOUND_WITH_IF_EXISTS_1 || !"true".equals(info.getProperty(CREATE)))
				throw e;
			conn = org.h2.Driver.load().connect(h2, login);
			create(conn, m.group(1).toUpperCase());
		}
		String self = '"' + conn.getMetaData().getUserName() + '"';
		try (Statement st = conn.createStatement()) {
			st.execute("SET SCHEMA " + self);
			st.execute("SET SCHEMA_SEARCH_PATH " + self + ", SYS");
		}
		return wrap(conn);
	}

	private static void create(Connection conn, String name) throws SQLException {
		String admin = '"' + conn.getMetaData().getUserName() + '"';
		try (Statement st = conn.createStatement()) {
			st.execute("CREATE SCHEMA IF NOT EXISTS " + admin + " AUTHORIZATION " + admin);
			for (String sql : SETUP)
				st.execute(sql);
		}
		update(conn, "INSERT INTO SYS.V$DATABASE (NAME) VALUES (?)", name);
		update(conn, "INSERT INTO SYS.V$INSTANCE (INSTANCE_NAME) VALUES (?)", name);
	}

	/** Carries out a statement that H2 lacks; false for any other statement, which goes to H2 as given. */
	static boolean handle(Connection conn, String sql) throws SQLException {
		String s = sql.trim().replaceAll("\\s+", " ");
		Matcher m;
		if (matches("ALTER SESSION SET NLS_\\w+ ?= ?'[^']*'", s) != null)
			return true; // dates and times keep H2's formats
		if ((m = matches("CREATE USER " + NAME + " IDENTIFIED BY (?:\"([^\"]*)\"|(\\S+))", s)) != null) {
			String user = '"' + m.group(1).toUpperCase() + '"';
			update(conn, "CREATE USER " + user + " PASSWORD ?", m.group(2) != null ? m.group(2) : m.group(3));
			return update(conn, "CREATE SCHEMA " + user + " AUTHORIZATION " + user);
		}
		if ((m = matches("CREATE ROLE " + NAME, s)) != null)
			return update(conn, "INSERT INTO SYS.STANDIN_ROLES VALUES (?)", m.group(1).toUpperCase());
		if ((m = matches("(GRANT|REVOKE) ((?:(?! ON ).)+) (?:TO|FROM) " + NAME, s)) != null) {
			for (String name : m.group(2).split(","))
				update(conn, m.group(1).equalsIgnoreCase("GRANT") ? "MERGE INTO SYS.STANDIN_GRANTS KEY (GRANTEE, NAME) VALUES (?, ?)" : "DELETE FROM SYS.STANDIN_GRANTS WHERE GRANTEE = ? AND NAME = ?",
						m.group(3).toUpperCase(), name.trim().toUpperCase());
			return true;
		}
		if ((m = matches("ALTER DATABASE (NOARCHIVELOG|ARCHIVELOG)", s)) != null)
			return update(conn, "UPDATE SYS.V$DATABASE SET LOG_MODE = ?", m.group(1).toUpperCase());
		if ((m = matches("ALTER DATABASE (ADD|DROP) SUPPLEMENTAL LOG DATA", s)) != null)
			return update(conn, "UPDATE SYS.V$DATABASE SET SUPPLEMENTAL_LOG_DATA_MIN = ?", m.group(1).equalsIgnoreCase("ADD") ? "YES" : "NO");
		if ((m = matches("CREATE (?:OR REPLACE )?DIRECTORY " + NAME + " AS '([^']*)'", s)) != null)
			return update(conn, "MERGE INTO SYS.ALL_DIRECTORIES KEY (DIRECTORY_NAME) VALUES (?, ?)", m.group(1).toUpperCase(), m.group(2));
		if ((m = matches("ALTER USER " + NAME + " SET CONTAINER_DATA ?= ?\\(?([^)]*)\\)? CONTAINER ?= ?CURRENT", s)) != null) {
			for (String container : m.group(2).split(","))
				update(conn, "MERGE INTO SYS.CDB_CONTAINER_DATA KEY (USERNAME, CONTAINER_NAME) VALUES (?, ?)", m.group(1).toUpperCase(), container.trim().toUpperCase());
			return true;
		}
		return false;
	}

	private static Matcher matches(String regex, String sql) {
		Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(sql);
		return m.matches() ? m : null;
	}

	private static boolean update(Connection conn, String sql, String... values) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			ps.executeUpdate();
		}
		return true;
	}

	/** The H2 connection, with its statements taking the statements above and its metadata the release of V$INSTANCE. */
	private static Connection wrap(Connection conn) {
		return proxy(Connection.class, (m, a) -> {
			Object result;
			try {
				result = call(conn, m, a);
			} catch (SQLException e) {
				if (!m.getName().equals("prepareStatement"))
					throw e;
				// a statement H2 can't prepare (no such table, no grant) fails when it runs, where the callers look for it
				return proxy(PreparedStatement.class, (pm, pa) -> {
					if (pm.getName().equals("close"))
						return null;
					throw e;
				});
			}
			if (result instanceof DatabaseMetaData md)
				return proxy(DatabaseMetaData.class, (mm, ma) -> mm.getName().equals("getDatabaseMajorVersion") ? majorVersion(conn) : call(md, mm, ma));
			if (result instanceof Statement st && m.getName().equals("createStatement"))
				return proxy(Statement.class, (sm, sa) -> {
					if ((sm.getName().equals("execute") || sm.getName().equals("executeUpdate")) && sa.length == 1 && handle(conn, (String) sa[0]))
						return sm.getReturnType() == boolean.class ? (Object) false : (Object) 0;
					return call(st, sm, sa);
				});
			return result;
		});
	}

	private static int majorVersion(Connection conn) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT VERSION FROM SYS.V$INSTANCE")) {
			rs.next();
			return Integer.parseInt(rs.getString(1).split("\\.")[0]);
		}
	}

	private interface Handler {
		Object invoke(Method m, Object[] a) throws Throwable;
	}

	private static <T> T proxy(Class<T> type, Handler handler) {
		return type.cast(Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> handler.invoke(m, a == null ? new Object[0] : a)));
	}

	private static Object call(Object target, Method m, Object[] a) throws Throwable {
		try {
			return m.invoke(target, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
