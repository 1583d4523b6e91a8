/* Stand-in for a SQL Server connection: hands the statements to H2, rewriting the SQL Server syntax H2 lacks and answering the server's own statements from the stand-in's state. */
package stubs.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The connection the stand-in's driver hands out. Its transactions are the stand-in's own (H2 runs
 * with auto-commit off), so that each commit and rollback is logged; in auto-commit mode every
 * statement is committed, or rolled back when it fails. CREATE, ALTER and DROP TABLE update the
 * stand-in's objects, and ALTER TABLE is logged.
 */
final class Session implements InvocationHandler {
	/** A statement H2 runs without effect, for those the stand-in carries out itself. */
	private static final String NOOP = "SET @STANDIN_NOOP = NULL";
	private static final String PRIMARY_KEY = "OBJECTPROPERTY(OBJECT_ID(QUOTENAME(CONSTRAINT_SCHEMA) + '.' + QUOTENAME(CONSTRAINT_NAME)), 'IsPrimaryKey')";

	final Connection proxy;
	private final Connection h2;
	private final String login, server, database;
	private final boolean sysadmin;
	/** The temporary procedures of this connection, by lower-case name, with their object ids. */
	private final Map<String, Integer> procedures = new HashMap<>();
	private boolean autoCommit = true, explicitTransaction;

	Session(Connection h2, String login, boolean sysadmin, String server, String database) {
		this.h2 = h2;
		this.login = login;
		this.sysadmin = sysadmin;
		this.server = server;
		this.database = database;
		proxy = (Connection) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Connection.class }, this);
	}

	@Override
	public Object invoke(Object p, Method m, Object[] a) throws Throwable {
		switch (m.getName()) {
		case "prepareStatement", "prepareCall" -> {
			String sql = (String) a[0];
			a[0] = rewrite(sql);
			return statement(call(h2, m, a), sql);
		}
		case "createStatement" -> {
			return statement(call(h2, m, a), null);
		}
		case "getMetaData" -> {
			return metaData(h2.getMetaData());
		}
		case "getCatalog" -> {
			return database;
		}
		case "getAutoCommit" -> {
			return autoCommit;
		}
		case "setAutoCommit" -> {
			if ((Boolean) a[0] && !autoCommit)
				ChangeLog.end(h2, true);
			autoCommit = (Boolean) a[0];
			return null;
		}
		case "commit", "rollback" -> {
			if (a == null) {
				ChangeLog.end(h2, m.getName().equals("commit"));
				return null;
			}
		}
		case "close" -> {
			try {
				if (!h2.isClosed())
					ChangeLog.end(h2, false);
			} finally {
				h2.close();
			}
			return null;
		}
		default -> {
		}
		}
		return call(h2, m, a);
	}

	private static Object call(Object target, Method m, Object[] a) throws Throwable {
		try {
			return m.invoke(target, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private Object statement(Object statement, String prepared) {
		Class<?> type = statement instanceof CallableStatement ? CallableStatement.class
				: statement instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
		return Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (m.getName().equals("getConnection"))
				return proxy;
			if (!m.getName().startsWith("execute"))
				return call(statement, m, a);
			String sql = prepared;
			if (a != null && a[0] instanceof String given)
				a[0] = rewrite(sql = given);
			try {
				Object result = call(statement, m, a);
				Matcher ddl = sql == null ? null : match("(CREATE|ALTER|DROP)\\s+TABLE\\s+([\\w.\\[\\]\"]+)", sql);
				if (ddl != null) {
					ChangeLog.syncObjects(h2);
					if (ddl.group(1).equalsIgnoreCase("ALTER"))
						ChangeLog.ddl(h2, ddl.group(2), sql);
				}
				if (autoCommit && !explicitTransaction)
					ChangeLog.end(h2, true);
				return result;
			} catch (SQLException e) {
				if (autoCommit && !explicitTransaction)
					ChangeLog.end(h2, false);
				throw e;
			}
		});
	}

	/**
	 * Answers getCatalogs from the server's databases, asks H2 for its base tables where JDBC asks
	 * for TABLE, and gives getColumns' TYPE_NAME as SQL Server names it.
	 */
	private DatabaseMetaData metaData(DatabaseMetaData meta) {
		return (DatabaseMetaData) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class }, (p, m, a) -> switch (m.getName()) {
		case "getCatalogs" -> Server.catalogs();
		case "getConnection" -> proxy;
		case "getTables" -> {
			if (a[3] != null)
				a[3] = Arrays.stream((String[]) a[3]).map(t -> t.equals("TABLE") ? "BASE TABLE" : t).toArray(String[]::new);
			yield call(meta, m, a);
		}
		case "getColumns" -> {
			ResultSet columns = (ResultSet) call(meta, m, a);
			yield Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { ResultSet.class }, (r, rm, ra) -> rm.getName().equals("getString")
					&& "TYPE_NAME".equals(ra[0]) ? Server.typeName(columns.getString("TYPE_NAME"), columns.getInt("DECIMAL_DIGITS")) : call(columns, rm, ra));
		}
		default -> call(meta, m, a);
		});
	}

	private static Matcher match(String regex, String sql) {
		Matcher m = Pattern.compile("\\s*" + regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(sql);
		return m.lookingAt() ? m : null;
	}

	private static String lower(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	private static String quote(String text) {
		return "'" + text.replace("'", "''") + "'";
	}

	/** The statement for H2: the server's own statements are carried out here, the others have their SQL Server expressions replaced. */
	private String rewrite(String sql) throws SQLException {
		Matcher m;
		// CREATE PROCEDURE #name only records the name with a made-up negative object id and runs
		// nothing, so the body is neither checked nor kept, whereas SQL Server compiles and stores
		// it.
		if ((m = match("CREATE\\s+PROC(?:EDURE)?\\s+(#\\w+)", sql)) != null) {
			procedures.put(lower(m.group(1)), -1 - procedures.size());
			return NOOP;
		}
		if ((m = match("DROP\\s+PROC(?:EDURE)?\\s+(#\\w+)", sql)) != null) {
			if (procedures.remove(lower(m.group(1))) == null)
				throw new SQLException("Cannot drop the procedure '" + m.group(1) + "', because it does not exist or you do not have permission.", "S0001", 3701);
			return NOOP;
		}
		if ((m = match("EXEC(?:UTE)?\\s+(#\\w+)", sql)) != null) {
			// Of the temporary procedures the project creates, the stand-in runs the backup check.
			if (!lower(m.group(1)).equals("#check_backup_done") || !procedures.containsKey("#check_backup_done"))
				throw new SQLException("Could not find stored procedure '" + m.group(1) + "'.", "S0001", 2812);
			return "SELECT " + (Server.backupDone(h2, database) ? 1 : 0) + " AS BACK_UP_DONE";
		}
		// BACKUP DATABASE writes no file here and ignores the disk path; it only records the end
		// of the log, whereas SQL Server writes the backup to that path.
		if ((m = match("BACKUP\\s+DATABASE\\s+\\[?(\\w+)\\]?\\s+TO\\s+DISK", sql)) != null) {
			Server.backup(m.group(1));
			return NOOP;
		}
		if ((m = match("CREATE\\s+DATABASE\\s+\\[?(\\w+)\\]?", sql)) != null) {
			Server.createDatabase(m.group(1));
			return NOOP;
		}
		// CREATE LOGIN checks no permission of the caller here, whereas SQL Server requires ALTER
		// ANY LOGIN.
		if ((m = match("CREATE\\s+LOGIN\\s+\\[?(\\w+)\\]?\\s+WITH\\s+PASSWORD\\s*=\\s*N?'((?:[^']|'')*)'", sql)) != null) {
			Server.createLogin(m.group(1), m.group(2).replace("''", "'"), 0);
			return NOOP;
		}
		// sp_cdc_enable_db is accepted from any login here, whereas SQL Server requires membership
		// in the sysadmin role.
		if (match("EXEC(?:UTE)?\\s+(?:sys\\.)?sp_cdc_enable_db\\b", sql) != null) {
			Server.enableCdc(database);
			return NOOP;
		}
		if ((m = match("EXEC(?:UTE)?\\s+(?:sys\\.)?sp_cdc_(enable|disable)_table\\b(.*)", sql)) != null)
			return cdcTable(lower(m.group(1)).equals("enable"), m.group(2));
		// BEGIN TRAN only sets one flag, so transactions do not nest here: the first COMMIT or
		// ROLLBACK ends all of them. In SQL Server, COMMIT of a nested transaction only lowers
		// @@TRANCOUNT.
		if (match("BEGIN\\s+TRAN(?:SACTION)?\\b", sql) != null) {
			explicitTransaction = true;
			return NOOP;
		}
		if ((m = match("(COMMIT|ROLLBACK)(?:\\s+TRAN(?:SACTION)?)?\\s*;?\\s*$", sql)) != null) {
			ChangeLog.end(h2, lower(m.group(1)).equals("commit"));
			explicitTransaction = false;
			return NOOP;
		}
		sql = replace(sql, "OBJECT_ID\\s*\\(\\s*'tempdb\\.\\.(#\\w+)'\\s*\\)", r -> String.valueOf(procedures.get(lower(r.group(1)))).toUpperCase(Locale.ROOT));
		sql = replace(sql, Pattern.quote(PRIMARY_KEY), r -> "IS_PRIMARY_KEY");
		sql = replace(sql, "\\b(OBJECT_ID|DB_ID)\\s*\\(", r -> "STANDIN." + r.group(1).toUpperCase(Locale.ROOT) + "(");
		sql = replace(sql, "@@version\\b", r -> quote(System.getProperty("sqlserver.standin.version",
				"Microsoft SQL Server 2019 (RTM) - 15.0.2000.5 (X64) stand-in over H2 " + org.h2.engine.Constants.VERSION)));
		sql = replace(sql, "@@servername\\b", r -> quote(server));
		sql = replace(sql, "IS_SRVROLEMEMBER\\s*\\(\\s*'sysadmin'\\s*\\)", r -> sysadmin ? "1" : "0");
		// CURRENT_USER is dbo for a sysadmin and otherwise the login's own name here; SQL Server
		// gives the database user mapped to the login, which can have another name.
		sql = replace(sql, "\\bCURRENT_USER\\b", r -> quote(sysadmin ? "dbo" : login));
		sql = replace(sql, "\\bSCHEMA_NAME\\s*\\(\\s*\\)", r -> "CURRENT_SCHEMA");
		sql = replace(sql, "DATENAME\\s*\\(\\s*TZOFFSET\\s*,\\s*SYSDATETIMEOFFSET\\s*\\(\\s*\\)\\s*\\)", r -> quote(OffsetDateTime.now().format(DateTimeFormatter.ofPattern("xxx"))));
		sql = replace(sql, "\\b(?:master\\.)?sys\\.fn_cdc_get_max_lsn\\s*\\(\\s*\\)", r -> "(SELECT COALESCE(MAX(LSN), X'00000000000000000000') FROM STANDIN.CHANGE_LOG)");
		sql = replace(sql, "\\bsys\\.dm_db_log_stats\\s*\\(\\s*default\\s*\\)", r -> "sys.dm_db_log_stats");
		sql = replace(sql, "\\b(?:master\\.)?(sys|cdc)\\.", r -> lower(r.group(1)) + ".");
		return replace(sql, "\\bINFORMATION_SCHEMA\\.(TABLES|COLUMNS|KEY_COLUMN_USAGE)\\b", r -> "STANDIN." + r.group(1).toUpperCase(Locale.ROOT));
	}

	private static String replace(String sql, String regex, Function<MatchResult, String> replacement) {
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(sql).replaceAll(r -> Matcher.quoteReplacement(replacement.apply(r)));
	}

	/** EXEC sys.sp_cdc_enable_table / sp_cdc_disable_table with named arguments, as a call of the stand-in's function. */
	private static String cdcTable(boolean enable, String arguments) {
		Map<String, String> named = new HashMap<>();
		Matcher argument = Pattern.compile("@(\\w+)\\s*=\\s*(N?'(?:[^']|'')*'|\\?|\\w+)").matcher(arguments);
		while (argument.find())
			named.put(lower(argument.group(1)), argument.group(2).replaceFirst("^[Nn]'", "'"));
		String[] parameters = enable ? new String[] { "source_schema", "source_name", "role_name", "capture_instance" }
				: new String[] { "source_schema", "source_name", "capture_instance" };
		return "SET @STANDIN_NOOP = STANDIN.SP_CDC_" + (enable ? "ENABLE" : "DISABLE") + "_TABLE("
				+ Arrays.stream(parameters).map(n -> named.getOrDefault(n, "NULL")).collect(Collectors.joining(", ")) + ")";
	}
}
