/* Stand-in for SQL Server's JDBC driver: jdbc:sqlserver:// URLs open the databases of the SQL Server stand-in (stubs.sqlserver, over H2). */
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import stubs.sqlserver.Server;

/**
 * Takes jdbc:sqlserver://host:port;key=value;... URLs. The database is named by databaseName or
 * database, or by a bare segment as in host:port;qatest; user and password come from the
 * properties or the URL. Every host is served by the stand-in on this machine.
 */
public class SQLServerDriver implements Driver {
	private static final String PREFIX = "jdbc:sqlserver://";

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String[] segments = url.substring(PREFIX.length()).split(";");
		Map<String, String> settings = new HashMap<>();
		for (int i = 1; i < segments.length; i++) {
			int eq = segments[i].indexOf('=');
			if (eq >= 0)
				settings.put(segments[i].substring(0, eq).trim().toLowerCase(Locale.ROOT), segments[i].substring(eq + 1).trim());
			else if (!segments[i].isBlank())
				settings.put("database", segments[i].trim());
		}
		String database = settings.getOrDefault("databasename", settings.get("database"));
		return Server.connect(segments[0], database, info.getProperty("user", settings.get("user")),
				info.getProperty("password", settings.get("password")));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
