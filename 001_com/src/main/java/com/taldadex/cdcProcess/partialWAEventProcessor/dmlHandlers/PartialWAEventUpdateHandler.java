/*
 * Fills an update event's after data from the given result set, tags OperationName as UPDATE, and
 * then fills before data. The before-image callback in PartialWAEventDataFetcher closes the shared
 * executer first, so after data must come first.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers;

import com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers.Interface.DMLHandlerInterface;
import com.alrivo.proc.events.WAEvent;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PartialWAEventUpdateHandler extends PartialWAEventFetcherDMLHandler
{

	public PartialWAEventUpdateHandler(DMLHandlerInterface recordFetcher)
	{
		super(recordFetcher);
	}

	@Override
	public WAEvent getEnrichedWAEvent(WAEvent event, ResultSet rs) throws SQLException
	{
		event = super.fillAfterData(event, rs);
		event.metadata.put("OperationName", "UPDATE");
		event = recordFetcher.fillBeforeDataArray(event, rs);
		return event;
	}

}
