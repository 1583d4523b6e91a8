/*
 * Stand-in for Oracle: the loader that fills the stand-in's database. It runs the statements of a script file, or of
 * the -e argument, through the stand-in driver as the user given, creating the database of the URL's SID or service
 * when it doesn't exist yet (that user then becomes its administrator). Statements end with ';', lines starting with
 * '--' are comments; the rows of a query are printed.
 *   Loader <host:port:SID | //host:port/service | jdbc:oracle:thin:@...> <user> <password> (<script.sql> | -e "<statements>")
 */
package stubs.oracle;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;

public class Loader {
	public static void main(String[] args) throws Exception {
		if (args.length != 4 && !(args.length == 5 && args[3].equals("-e"))) {
			throw new IllegalArgumentException("Usage: Loader <host:port:SID | //host:port/service> <user> <password> (<script.sql> | -e \"<statements>\")");
		}
		String url = args[0].startsWith("jdbc:oracle:thin:@") ? args[0] : "jdbc:oracle:thin:@" + args[0];
		String script = args.length == 5 ? args[4] : Files.readString(Paths.get(args[3]));
		Properties info = new Properties();
		info.setProperty("user", args[1]);
		info.setProperty("password", args[2]);
		info.setProperty(Database.CREATE, "true");
		try (Connection conn = new OracleDriver().connect(url, info); Statement st = conn.createStatement()) {
			// a ';' ends a statement unless it is inside quotes
			for (String sql : script.replaceAll("(?m)^\\s*--.*$", "").split(";(?=(?:[^']*'[^']*')*[^']*$)")) {
				if (!sql.isBlank() && st.execute(sql.trim()))
					print(st.getResultSet());
			}
		}
	}

	private static void print(ResultSet rs) throws SQLException {
		int columns = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 1; i <= columns; i++)
				row.append(i > 1 ? "\t" : "").append(rs.getString(i));
			System.out.println(row);
		}
	}
}
