/*
 * Enriches a delete event by filling its after-image data from the fetched row through the shared
 * callback, then tagging metadata OperationName as DELETE. No before-image query is run for it.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers;

import com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers.Interface.DMLHandlerInterface;
import com.alrivo.proc.events.WAEvent;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PartialWAEventDeleteHandler extends PartialWAEventFetcherDMLHandler
{

	public PartialWAEventDeleteHandler(DMLHandlerInterface recordFetcher)
	{
		super(recordFetcher);
	}

	@Override
	public WAEvent getEnrichedWAEvent(WAEvent event, ResultSet rs) throws SQLException
	{
		event = super.fillAfterData(event, rs);
		event.metadata.put("OperationName", "DELETE");
		return event;
	}

}
