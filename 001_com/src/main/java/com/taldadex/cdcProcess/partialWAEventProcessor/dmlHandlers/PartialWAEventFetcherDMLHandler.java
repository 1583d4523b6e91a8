/*
 * Base for the per-operation handlers. It holds the callback object they fill event data through,
 * and fillAfterData reads TableName from the event metadata and passes it, with the result set, to
 * that callback.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers;

import com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers.Interface.DMLHandlerInterface;
import com.alrivo.proc.events.WAEvent;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class PartialWAEventFetcherDMLHandler
{
	protected DMLHandlerInterface recordFetcher = null;

	public PartialWAEventFetcherDMLHandler(DMLHandlerInterface recordFetcher)
	{
		this.recordFetcher = recordFetcher;
	}

	abstract public WAEvent getEnrichedWAEvent(WAEvent event, ResultSet rs) throws SQLException;

	protected WAEvent fillAfterData(WAEvent event, ResultSet rs) throws SQLException
	{
		String tableName = (String) event.metadata.get("TableName");

		event = recordFetcher.fillAfterDataArray(event, tableName, rs);
		return event;
	}
}
