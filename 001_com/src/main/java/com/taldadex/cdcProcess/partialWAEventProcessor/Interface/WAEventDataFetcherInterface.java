/*
 * Declares the database-specific hooks that PartialWAEventDataFetcher calls to enrich a change
 * event. They say which metadata key holds the log sequence number, build the after-image and
 * before-image SQL, read the operation name from a result, and fill the data arrays. A support
 * check runs first, and session setup runs before the after-image query.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor.Interface;

import com.taldadex.cdcProcess.partialWAEventProcessor.dataFetcher.QueryExecuter;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.AlreadyProcessedEvent;
import com.alrivo.proc.events.WAEvent;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface WAEventDataFetcherInterface
{
	public Object logSequenceMetadataName();

	public String fetcherAfterImageQuery(WAEvent event, Object logSequenceNumber);

	public String fetcherBeforeImageQuery(WAEvent event, Object logSequenceNumber);

	public String getOperationName(WAEvent event, ResultSet rs) throws SQLException, AlreadyProcessedEvent;

	public WAEvent fillAfterDataArray(WAEvent event, String tableName, ResultSet rs) throws SQLException;

	public WAEvent fillBeforeDataArray(WAEvent event, String tableName, ResultSet rs, Object rowid) throws SQLException;

	public WAEvent enrichTransientEvent(WAEvent event);

	public boolean proceedWithProcessing(WAEvent event) throws AlreadyProcessedEvent;

	public void alterSession(WAEvent event, QueryExecuter queryExecuter) throws SQLException;

}
