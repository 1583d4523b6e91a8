/*
 * Checks that FailoverConnectionUtil.getAvailableHost tries each host of a comma-separated MariaDB
 * URL in turn. It expects failover past refused connections, a ConnectionException once retries
 * run out, and an immediate stop with AuthorizationException when access is denied. A JDBC Driver
 * registered with DriverManager for the test acts out each host. It records every URL and the
 * Properties it receives. Connections that succeed are proxies that answer one server-variables
 * query from VARIABLES.
 */
package connectionUtil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.alrivo.common.exc.ConnectionException;
import com.alrivo.security.Password;
import com.alrivo.source.lib.prop.Property;
import com.taldadex.mariaMysqlCommon.exception.AuthorizationException;

class FailoverConnectionUtilTest {

	/** A Galera node set up for the reader, as its variables query answers. */
	static final String[][] VARIABLES = { { "server_id", "1" }, { "log_bin", "ON" }, { "binlog_format", "ROW" }, { "binlog_row_image", "FULL" },
			{ "log_slave_updates", "ON" }, { "wsrep_gtid_mode", "ON" }, { "gtid_binlog_pos", "0-1-5" } };

	/**
	 * The per-host URLs the driver was asked to open, in order; cleared before each scenario.
	 */
	final List<String> attempts = new ArrayList<>();
	/**
	 * The Properties from the most recent connect call, used to see which user, password and URL
	 * options were passed.
	 */
	Properties lastInfo;

	/** Refuses host h1, denies the login on h3, and connects to any other host. */
	class TestDriver implements Driver {
		public Connection connect(String url, Properties info) throws SQLException {
			// Returning null for a URL the driver does not handle follows the JDBC Driver
			// contract, which lets DriverManager try other drivers.
			if (!acceptsURL(url))
				return null;
			attempts.add(url);
			lastInfo = info;
			// h1 always refuses the connection with a non-transient error.
			if (url.contains("//h1:"))
				throw new SQLNonTransientConnectionException("Could not connect to h1:3306 : Connection refused");
			// h3 always denies the login.
			if (url.contains("//h3:"))
				throw new SQLInvalidAuthorizationSpecException("Access denied for user 'maria'@'10.0.0.9'");
			// One handler serves the Connection, Statement and ResultSet proxies, so row is shared
			// across them.
			InvocationHandler server = new InvocationHandler() {
				int row;

				public Object invoke(Object proxy, Method m, Object[] args) {
					switch (m.getName()) {
					case "createStatement":
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Statement.class }, this);
					case "executeQuery":
						// Each query resets row so the rows are replayed from the first one.
						row = -1;
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ResultSet.class }, this);
					case "next":
						// next advances before testing, so the first call moves row from -1 to 0.
						return ++row < VARIABLES.length;
					case "getString":
						// JDBC column indexes start at 1, so column 1 is the variable name and
						// column 2 its value.
						return VARIABLES[row][(Integer) args[0] - 1];
					default:
						// Any other call, such as close, is answered with null.
						return null;
					}
				}
			};
			return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, server);
		}

		public boolean acceptsURL(String url) { return url.startsWith("jdbc:mariadb:"); }
		public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
		public int getMajorVersion() { return 1; }
		public int getMinorVersion() { return 0; }
		public boolean jdbcCompliant() { return false; }
		public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
	}

	@Test
	void failsOverToTheNextHostUntilRetriesRunOutButStopsOnAccessDenied() throws Exception {
		Driver driver = new TestDriver();
		// The driver is registered only for this test and removed in finally, so other tests never
		// see it.
		DriverManager.registerDriver(driver);
		try {
			// Trace: h1 refuses and h2 connects, so h2 is returned; each attempt gets a
			// single-host URL that keeps "/shop".
			FailoverConnectionUtil.Host host = util("jdbc:mariadb://h1:3306,h2:3307/shop?tinyInt1isBit=true").getAvailableHost(null);
			assertEquals("h2", host.getHostName());
			assertEquals(List.of("jdbc:mariadb://h1:3306/shop", "jdbc:mariadb://h2:3307/shop"), attempts);
			assertEquals("maria", lastInfo.get("user"));
			assertEquals("secret", lastInfo.get("password"));
			// The tinyInt1isBit option is taken out of the query string and passed in the
			// Properties instead.
			assertEquals("true", lastInfo.get("tinyInt1isBit"));

			attempts.clear();
			// A single refusing host is tried twice, matching maxRetries=2, before
			// ConnectionException is thrown.
			assertThrows(ConnectionException.class, () -> util("jdbc:mariadb://h1:3306/shop").getAvailableHost(null));
			assertEquals(2, attempts.size());

			attempts.clear();
			// Access denied on h3 ends the search at once, so h2 is never tried.
			assertThrows(AuthorizationException.class, () -> util("jdbc:mariadb://h3:3306,h2:3307/shop").getAvailableHost(null));
			assertEquals(List.of("jdbc:mariadb://h3:3306/shop"), attempts);
		} finally {
			DriverManager.deregisterDriver(driver);
		}
	}

	private static FailoverConnectionUtil util(String url) {
		Map<String, Object> map = new HashMap<>();
		map.put("ConnectionURL", url);
		map.put("Username", "maria");
		// The driver receives the plain text "secret" from this Password object.
		map.put("Password", new Password("secret"));
		// retryInterval=0 removes any wait between attempts.
		map.put("connectionRetryPolicy", "retryInterval=0, maxRetries=2");
		return new FailoverConnectionUtil(new Property(map));
	}
}
