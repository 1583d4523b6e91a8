package com.taldadex.cdcProcess.partialWAEventProcessor.dataFetcher;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs one query at a time on a borrowed connection and keeps its statement open until close, so
 * the result set stays readable. The connection itself is never closed here.
 */
public class QueryExecuter
{
	private final Connection connection;
	private Statement statement = null;

	public QueryExecuter(Connection conn)
	{
		this.connection = conn;
	}

	/**
	 * A statement still open from an earlier query is closed first.
	 */
	public ResultSet getResultSet(String query) throws SQLException
	{
		close();
		statement = connection.createStatement();
		return statement.executeQuery(query);
	}

	/**
	 * Closes the current statement and with it its result set; safe to call when none is open.
	 */
	public void close() throws SQLException
	{
		if (statement != null)
		{
			Statement toClose = statement;
			statement = null;
			toClose.close();
		}
	}
}
