/*
 * Enriches an insert event by filling its after-image data from the fetched row through the shared
 * callback, then setting metadata OperationName to INSERT. Only the after image is filled.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers;

import com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers.Interface.DMLHandlerInterface;
import com.alrivo.proc.events.WAEvent;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PartialWAEventInsertHandler extends PartialWAEventFetcherDMLHandler
{

	public PartialWAEventInsertHandler(DMLHandlerInterface recordFetcher)
	{
		super(recordFetcher);
	}

	@Override
	public WAEvent getEnrichedWAEvent(WAEvent event, ResultSet rs) throws SQLException
	{
		event = super.fillAfterData(event, rs);
		event.metadata.put("OperationName", "INSERT");
		return event;
	}

}
