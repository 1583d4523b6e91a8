/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.pool;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Pool of JDBC connections, opened through DriverManager with the pool's URL and credentials. A
 * failed attempt is retried after the retry interval, up to the policy's number of retries.
 */
public class JDBCConnPool extends DBResourcePool<Connection> {
	private static final Logger logger = LogManager.getLogger(JDBCConnPool.class);

	public JDBCConnPool() {
	}

	public JDBCConnPool(int maxConnections) {
		setMaxConnections(maxConnections);
	}

	@Override
	public Connection createResource() throws ResourceException {
		if (dbType != null) {
			String driverClassName = JDBCUtil.getDriverClassName(dbType);
			try {
				Class.forName(driverClassName);
			} catch (ClassNotFoundException e) {
				throw new ResourceException("JDBC driver " + driverClassName + " is not on the class path", e);
			}
		}
		SQLException last = null;
		for (int attempt = 0; attempt <= retryPolicy.getMaxRetries(); attempt++) {
			if (attempt > 0) {
				logger.warn("Connecting to " + url + " failed (" + last.getMessage() + "); retry " + attempt + " of "
						+ retryPolicy.getMaxRetries() + " in " + retryPolicy.getRetryInterval() + " s");
				try {
					Thread.sleep(retryPolicy.getRetryInterval() * 1000L);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new ResourceException("Interrupted while connecting to " + url, e);
				}
			}
			try {
				return DriverManager.getConnection(jdbcURL(), userName, password);
			} catch (SQLException e) {
				last = e;
			}
		}
		throw new ResourceException("Cannot connect to " + url + " after " + (retryPolicy.getMaxRetries() + 1)
				+ " attempts: " + last.getMessage(), last);
	}

	/** The adapters give host:port URLs; the pool of a database puts that driver's prefix before them. */
	private String jdbcURL() {
		if (dbType == null || url.startsWith("jdbc:"))
			return url;
		return (dbType == DB_TYPE.MSSQL ? "jdbc:sqlserver://" : "jdbc:oracle:thin:@") + url;
	}

	@Override
	public boolean closeResource(Connection connection) throws ResourceException {
		try {
			if (connection.isClosed())
				return false;
			connection.close();
			return true;
		} catch (SQLException e) {
			throw new ResourceException("Cannot close connection to " + url, e);
		}
	}
}
