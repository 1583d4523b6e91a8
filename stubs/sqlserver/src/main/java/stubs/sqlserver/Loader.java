/* Stand-in for SQL Server's command-line client: runs SQL scripts and statements through the SQL Server stand-in's driver, to make input for the jobs (see README). */
package stubs.sqlserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage: Loader [-url host:port[;databaseName=DB]] -user LOGIN -password PASSWORD (SCRIPT.sql | - | -e "STATEMENT")...
 * <p>
 * Runs each statement (in a script, statements end with ";" at the end of a line; "--" starts a
 * comment line) in auto-commit mode, printing the rows of those that return rows, and stops at the
 * first that fails. "-" reads the script from standard input, running each statement as it
 * arrives, so that a transaction begun there stays open until its COMMIT comes. "USE db"
 * reconnects to that database. The url defaults to localhost:1433.
 */
public class Loader {
	private static final Pattern USE = Pattern.compile("\\s*USE\\s+\\[?(\\w+)\\]?\\s*", Pattern.CASE_INSENSITIVE);
	/** The end of a statement in a script, which a script read as it arrives can tell without reading on. */
	private static final Pattern END = Pattern.compile(";[ \\t]*\\r?\\n");

	public static void main(String[] args) throws Exception {
		String url = "localhost:1433", user = null, password = null;
		List<Scanner> scripts = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "-url" -> url = args[++i];
			case "-user" -> user = args[++i];
			case "-password" -> password = args[++i];
			case "-e" -> scripts.add(new Scanner(args[++i]));
			case "-" -> scripts.add(new Scanner(System.in, StandardCharsets.UTF_8));
			default -> scripts.add(new Scanner(Path.of(args[i]), StandardCharsets.UTF_8));
			}
		}
		url = url.startsWith("jdbc:") ? url : "jdbc:sqlserver://" + url;
		Connection connection = DriverManager.getConnection(url, user, password);
		try {
			for (Scanner script : scripts)
			for (script.useDelimiter(END); script.hasNext();)
			for (String sql : split(script.next())) {
				Matcher use = USE.matcher(sql);
				if (use.matches()) {
					connection.close();
					connection = DriverManager.getConnection(url + ";databaseName=" + use.group(1), user, password);
					continue;
				}
				try (Statement statement = connection.createStatement()) {
					if (statement.execute(sql))
						print(statement.getResultSet());
				} catch (SQLException e) {
					throw new SQLException(e.getMessage() + " [" + sql + "]", e.getSQLState(), e.getErrorCode(), e);
				}
			}
		} finally {
			connection.close();
		}
	}

	private static List<String> split(String script) {
		List<String> statements = new ArrayList<>();
		for (String sql : script.replaceAll("(?m)^\\s*--.*$", "").split(";\\s*(\\r?\\n|$)"))
			if (!sql.isBlank())
				statements.add(sql.trim());
		return statements;
	}

	private static void print(ResultSet rs) throws SQLException {
		int columns = rs.getMetaData().getColumnCount();
		StringJoiner header = new StringJoiner("\t");
		for (int i = 1; i <= columns; i++)
			header.add(rs.getMetaData().getColumnLabel(i));
		System.out.println(header);
		while (rs.next()) {
			StringJoiner line = new StringJoiner("\t");
			for (int i = 1; i <= columns; i++)
				line.add(rs.getObject(i) instanceof byte[] b ? "0x" + HexFormat.of().withUpperCase().formatHex(b) : rs.getString(i));
			System.out.println(line);
		}
	}
}
