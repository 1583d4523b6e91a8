/*
 * Runs one generated query for an object over a pooled connection and streams its rows as select
 * events. initialize borrows a connection, puts the database handler and a check-column provider
 * bound to that connection into the query context, lets the chosen generator build the prepared
 * statement, then executes it and records column count, check column and object name. hasNext
 * advances the result set and buffers the row; next wraps that buffer in an event. The intended
 * order is initialize, then hasNext/next pairs, then close, which closes the result set and its
 * statement and returns the connection.
 */
package com.taldadex.client.jdbc;

import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.client.ClientContext;
import com.taldadex.client.intf.DataClientIntf;
import com.taldadex.context.EventData;
import com.taldadex.context.QueryContext;
import com.taldadex.handler.DatabaseHandlerFactory;
import com.taldadex.handler.DatabaseHandlerIntf;
import com.taldadex.parser.JDBCResultSetParser;
import com.taldadex.parser.ResultSetParserIntf;
import com.taldadex.query.QueryData;
import com.taldadex.query.QueryGeneratorFactory;
import com.taldadex.query.QueryGeneratorIntf;
import com.taldadex.query.intf.CheckColumnInfoProvider;
import com.taldadex.query.jdbc.JDBCCheckColumnInfoProvider;
import com.alrivo.common.constants.Constant;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.uuid.UUID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JDBCDataClient extends JDBCClient implements DataClientIntf {
	private static final Logger logger = LogManager.getLogger(JDBCDataClient.class);
	/**
	 * Read from the "sourceUUID" property with a null default, and stamped on every event built by
	 * next.
	 */
	private UUID sourceUUID;
	private String currentObjectName;
	private int dataLength;
	private String checkColumn;
	/**
	 * Last non-null check-column value seen, as a string; sent with each event as its position and
	 * left unchanged by rows whose check value is null.
	 */
	private String currentPosition;
	private Object[] data;
	private Connection conn = null;
	private DatabaseHandlerIntf dbHandler;
	private ResultSetParserIntf<ResultSet> rsParser;
	private ResultSetMetaData metadata;
	private ResultSet currentResultSet;
	private CheckColumnInfoProvider checkColumnInfoProvider;
	
	/**
	 * Metadata key under which each event carries its column count.
	 */
	private final String COL_COUNT = "ColumnCount";
	
	public JDBCDataClient(ClientContext ctx) {
		super(ctx);
		sourceUUID = (UUID) ctx.getPropertyData().getObject("sourceUUID", null);
		rsParser = new JDBCResultSetParser();
		dbHandler = DatabaseHandlerFactory.getHandler(ctx.getDatabaseType());
	}

	@Override
	public void initialize(QueryContext queryCtx, String objectName) throws Exception
	{
		try
		{
			logger.debug("Initializing Result set for : "+objectName);
			conn = connPool.getConnection();
			// With no connection the method returns without a result set, so on a fresh client
			// hasNext then reports false instead of failing.
			if(conn == null)
			{
				logger.debug("Failed to acquire connection for table : "+objectName);
				return ;
			}
			// Must run after conn is set, because both the check-column provider and the generator
			// are given that connection.
			QueryData<PreparedStatement> queryData = getQueryData(queryCtx);
			processQueryData(queryData,queryCtx);
		}
		catch(Exception excep)
		{
			logger.warn("Unable to process request for object : "+objectName);
			throw excep;
		}
	}

	@Override
	public boolean hasNext() throws Exception
	{
		boolean hasNext = false;
		// ResultSet.next moves the cursor, so each call that returns true consumes one row;
		// calling hasNext twice without next skips a row.
		if(currentResultSet != null && currentResultSet.next())
		{
			data = new Object[dataLength];
			for(int index =0;index<dataLength;index++)
			{
				// JDBC columns are 1-based, so with 3 columns, columns 1, 2 and 3 fill data[0],
				// data[1] and data[2]; the SQL type from the metadata tells the parser how to read
				// each value.
				data[index] = rsParser.parseColumnValue(index+1, metadata.getColumnType(index+1),currentResultSet);
			}
			if(checkColumn != null)
			{
				Object checkValue = currentResultSet.getObject(checkColumn);
				if(checkValue != null)
				{
					currentPosition = checkValue.toString();
				}
			}
			hasNext = true;
		}
		return hasNext;
	}

	@Override
	public EventData next()
	{
		// Does not advance the cursor: it repackages the row buffered by the last hasNext that
		// returned true, so it must follow such a call.
		WAEvent event = new WAEvent(dataLength, sourceUUID);
		event.metadata = new HashMap<String, Object>();
		event.metadata.put(Constant.TABLE_NAME, currentObjectName);
		event.metadata.put(Constant.OPERATION, Constant.SELECT_OPERATION);
		event.metadata.put(COL_COUNT, dataLength);
		event.data = new Object[dataLength];
		for(int index=0;index<data.length;index++)
		{
			event.data[index] = data[index];
		}
		EventData eventData = new EventData(event, currentObjectName, currentPosition);
		return eventData;
	}

	@Override
	public void close() throws Exception
	{
		if(currentResultSet != null)
		{
			// The statement is fetched before the result set is closed because JDBC allows
			// getStatement to throw on a closed result set.
			Statement statement = currentResultSet.getStatement();
			currentResultSet.close();
			if(statement != null)
			{
				statement.close();
			}
		}
		// Runs even when no query was executed, so the connection borrowed in initialize is
		// returned to the pool.
		connPool.releaseConnection(conn);
	}
	
	private QueryData<PreparedStatement> getQueryData(QueryContext ctx) throws Exception
	{
		// The handler and the provider go into the context before the factory is called, since the
		// generator is chosen from that context.
		ctx.setDatabaseHandler(dbHandler);
		checkColumnInfoProvider = new JDBCCheckColumnInfoProvider(conn);
		ctx.setCheckColumnInfoProvider(checkColumnInfoProvider);
		QueryGeneratorIntf queryGenerator = QueryGeneratorFactory.getInstance(ctx);
		return queryGenerator.getQueryData(conn, ctx);
	}
	
	private void  processQueryData(QueryData<PreparedStatement> queryData,QueryContext ctx) throws Exception
	{
		currentResultSet = queryData.getStatement().executeQuery();
		metadata = currentResultSet.getMetaData();
		// The column count fixes the buffer size used for every row of this result set.
		dataLength = metadata.getColumnCount();
		checkColumn = ctx.getCheckColumn();
		// The object name is normalized once here and reused as the table name in every event.
		currentObjectName = new NormalIdentifier(ctx.getObjectName()).getName();
	}

}
