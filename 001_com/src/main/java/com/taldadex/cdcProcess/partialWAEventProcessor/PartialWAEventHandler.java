/*
 * Base class for operation-specific event handlers. Each handler wraps its own
 * PartialWAEventDataFetcher, built from the adapter fetcher and connection passed in. Subclasses
 * decide in getEnrichedWAEvent whether to enrich through that fetcher or return the event as it
 * is.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor;

import com.taldadex.cdcProcess.partialWAEventProcessor.Interface.WAEventDataFetcherInterface;
import com.taldadex.cdcProcess.partialWAEventProcessor.dataFetcher.PartialWAEventDataFetcher;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.AlreadyProcessedEvent;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.UnsupportedEventException;
import com.alrivo.proc.events.WAEvent;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class PartialWAEventHandler {
    /**
     * Protected so subclasses can hand enrichment to it; the constructor sets it, so each handler
     * object has its own fetcher.
     */
    protected PartialWAEventDataFetcher partialWAEventFetcher = null;

    public PartialWAEventHandler (WAEventDataFetcherInterface adapterDataFetcher, Connection conn) {
        partialWAEventFetcher = new PartialWAEventDataFetcher(adapterDataFetcher, conn);
    }


    public abstract WAEvent getEnrichedWAEvent(WAEvent event, boolean isTransient) throws SQLException, UnsupportedEventException, AlreadyProcessedEvent;
}
