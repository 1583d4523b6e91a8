/*
 * Enriches a partial change event with row data from the database, using a pluggable fetcher for
 * database-specific SQL and parsing. The fetcher first decides whether the event is supported.
 * Transient events then return straight from enrichTransientEvent, while others get session setup
 * and an after-image query on the one QueryExecuter made in the constructor. The operation name
 * read from that result picks a handler, and the executer is closed once the handler returns.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor.dataFetcher;

import com.taldadex.cdcProcess.partialWAEventProcessor.Interface.WAEventDataFetcherInterface;
import com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers.DMLHandlerFactory;
import com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers.Interface.DMLHandlerInterface;
import com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers.PartialWAEventFetcherDMLHandler;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.AlreadyProcessedEvent;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.UnsupportedEventException;
import com.alrivo.proc.events.WAEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class PartialWAEventDataFetcher implements DMLHandlerInterface
{

	private WAEventDataFetcherInterface fetcher = null;
	private QueryExecuter queryExecuter = null;
	private HashMap<String, PartialWAEventFetcherDMLHandler> dmlHandlerMap = null;

	public PartialWAEventDataFetcher(WAEventDataFetcherInterface fetcherIntf, Connection conn)
	{
		fetcher = fetcherIntf;
		queryExecuter = new QueryExecuter(conn);
		// Handlers receive this object, so their fill calls come back into fillAfterDataArray and
		// fillBeforeDataArray below.
		dmlHandlerMap = DMLHandlerFactory.getHandlerMap(this);
	}

	public WAEvent getEnrichedWAEvent(WAEvent event, boolean isTransient) throws SQLException, UnsupportedEventException, AlreadyProcessedEvent
	{
		String tableName = (String) event.metadata.get("TableName");
		Object logSequenceNumber = event.metadata.get(fetcher.logSequenceMetadataName());

		// The support check runs before the transient branch, so transient events can also be
		// rejected here.
		if (!fetcher.proceedWithProcessing(event))
		{
			StringBuilder errMsg = new StringBuilder();
			errMsg.append("Unable to enrich following Unsupported record : ");
			errMsg.append(event.toString());
			errMsg.append("\n");
			errMsg.append("If these Unuspported records is meant to be ignored, Please alter the application and set ");
			errMsg.append("IgnorableException");
			errMsg.append(" to 'UNSUPPORTED' in tql. ");
			errMsg.append("IgnorableException");
			errMsg.append(" : 'UNSUPPORTED'");
			throw new UnsupportedEventException(errMsg.toString());
		}

		if (isTransient)
		{
			// transient events are enriched by the fetcher without a database lookup
			WAEvent enrichedEvent = fetcher.enrichTransientEvent(event);
			return enrichedEvent;
		}

		fetcher.alterSession(event, queryExecuter);
		String query = fetcher.fetcherAfterImageQuery(event, logSequenceNumber);
		ResultSet rs = queryExecuter.getResultSet(query);
		try
		{
			String operationName = fetcher.getOperationName(event, rs);
			// The name must be INSERT, UPDATE or DELETE, the only keys DMLHandlerFactory puts in
			// the map.
			WAEvent enrichedEvent = dmlHandlerMap.get(operationName).getEnrichedWAEvent(event, rs);
			return enrichedEvent;
		}
		finally
		{
			// Runs after the handler returns, so it also covers the before-image query an update
			// runs.
			queryExecuter.close();
		}
	}

	@Override
	public WAEvent fillAfterDataArray(WAEvent event, String tableName, ResultSet rs) throws SQLException
	{
		return fetcher.fillAfterDataArray(event, tableName, rs);
	}

	@Override
	public WAEvent fillBeforeDataArray(WAEvent event, ResultSet rs) throws SQLException
	{
		// Closes the after-image query before the shared executer is reused, and the update
		// handler calls this only after filling after data from that result.
		queryExecuter.close();
		String tableName = (String) event.metadata.get("TableName");
		Object logSequenceNumber = event.metadata.get(fetcher.logSequenceMetadataName());
		String rowid = (String) event.metadata.get("ROWID");
		String query = fetcher.fetcherBeforeImageQuery(event, logSequenceNumber);
		ResultSet beforeRS = queryExecuter.getResultSet(query);
		return fetcher.fillBeforeDataArray(event, tableName, beforeRS, rowid);
	}

}
