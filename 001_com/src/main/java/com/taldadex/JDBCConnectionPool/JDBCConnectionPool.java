package com.taldadex.JDBCConnectionPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fixed-size pool of JDBC connections opened through DriverManager. One connection is opened at
 * construction, so bad settings fail at once; the others are opened on demand up to maxConnections.
 */
public class JDBCConnectionPool
{
	private static final Logger logger = LogManager.getLogger(JDBCConnectionPool.class);
	private static final long WAIT_MILLIS = 1000;

	private final String connectionURL;
	private final String userName;
	private final String password;
	private final int maxConnections;
	private final LinkedBlockingQueue<Connection> idleConnections = new LinkedBlockingQueue<Connection>();
	private int openConnections = 0;

	public JDBCConnectionPool(String connectionURL, String userName, String password, int maxConnections) throws SQLException
	{
		this.connectionURL = connectionURL;
		this.userName = userName;
		this.password = password;
		this.maxConnections = Math.max(1, maxConnections);
		idleConnections.add(openConnection());
	}

	/**
	 * Returns an idle or newly opened connection, or null when all maxConnections are in use.
	 */
	public Connection getConnection() throws SQLException
	{
		Connection conn = idleConnections.poll();
		if (conn == null)
		{
			synchronized (this)
			{
				if (openConnections < maxConnections)
				{
					return openConnection();
				}
			}
		}
		return conn;
	}

	/**
	 * Like getConnection, but waits for a released connection instead of returning null; used for
	 * metadata lookups that cannot proceed without one.
	 */
	public Connection getInitialConnection() throws SQLException
	{
		Connection conn = getConnection();
		try
		{
			while (conn == null)
			{
				conn = idleConnections.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS);
				if (conn == null)
				{
					conn = getConnection();
				}
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new SQLException("Interrupted while waiting for a connection to " + connectionURL, e);
		}
		return conn;
	}

	/**
	 * Puts the connection back for reuse. A null one is ignored; a closed one is dropped, which
	 * frees its slot.
	 */
	public void releaseConnection(Connection conn) throws SQLException
	{
		if (conn == null)
		{
			return;
		}
		if (conn.isClosed())
		{
			synchronized (this)
			{
				openConnections--;
			}
			return;
		}
		idleConnections.add(conn);
	}

	private synchronized Connection openConnection() throws SQLException
	{
		Connection conn = DriverManager.getConnection(connectionURL, userName, password);
		openConnections++;
		if (logger.isDebugEnabled())
		{
			logger.debug("Opened connection " + openConnections + " of " + maxConnections + " to " + connectionURL);
		}
		return conn;
	}
}
