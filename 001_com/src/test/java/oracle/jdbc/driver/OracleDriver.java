package oracle.jdbc.driver;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Test-only stand-in under the Oracle driver's class name, which the code loads by name: user
 * "cdc" may log in; a query succeeds only when it names a table in {@link #tables}. Every statement
 * text and connection close is logged to {@link #log}.
 */
public class OracleDriver implements Driver {
	public static Set<String> tables = Set.of();
	public static final List<String> log = new ArrayList<>();

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		if (!"cdc".equals(info.getProperty("user")))
			throw new SQLException("ORA-01017: invalid username/password; logon denied");
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (p, m, a) -> switch (m.getName()) {
			case "prepareStatement" -> {
				String sql = (String) a[0];
				log.add(sql);
				yield Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(), new Class<?>[] { PreparedStatement.class }, (sp, sm, sa) -> {
					if (sm.getName().equals("executeQuery") && tables.stream().noneMatch(sql::contains))
						throw new SQLException("ORA-00942: table or view does not exist");
					return null;
				});
			}
			case "close" -> log.add("close");
			default -> null;
		});
	}

	public boolean acceptsURL(String url) {
		return url.startsWith("jdbc:oracle:");
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() {
		return null;
	}
}
