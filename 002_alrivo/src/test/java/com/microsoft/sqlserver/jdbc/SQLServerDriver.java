package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.logging.Logger;

/**
 * Test-only stand-in for the SQL Server JDBC driver, under the class name the code loads: it
 * accepts jdbc:sqlserver:// URLs, records the URL, user, SQL and commits it is given, answers queries
 * with no rows and fails the statements the test names.
 */
public class SQLServerDriver implements Driver {
	public static final List<String> given = new CopyOnWriteArrayList<>();
	public static volatile Predicate<String> failing = sql -> false;

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) {
		if (!acceptsURL(url))
			return null;
		given.add(url + " user=" + info.getProperty("user") + " password=" + info.getProperty("password"));
		ResultSet empty = (ResultSet) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { ResultSet.class },
				(r, m, a) -> m.getName().equals("next") ? false : null);
		return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { Connection.class }, (c, m, a) -> {
			if (m.getName().equals("commit"))
				given.add("commit");
			if (m.getName().equals("hashCode"))
				return System.identityHashCode(c);
			if (m.getName().equals("equals"))
				return c == a[0];
			if (!m.getName().equals("prepareStatement"))
				return m.getReturnType() == boolean.class ? false : null;
			given.add((String) a[0]);
			return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { PreparedStatement.class }, (s, sm, sa) -> {
				if (sm.getName().startsWith("execute") && failing.test((String) a[0]))
					throw new SQLException("Invalid object name in '" + a[0] + "'", "S0002", 208);
				return sm.getName().equals("executeQuery") ? empty : sm.getReturnType() == boolean.class ? false : null;
			});
		});
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:sqlserver://");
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

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
