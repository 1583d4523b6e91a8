/*
 * Handler registered for UNSUPPORTED operations. It passes each event and its transient flag to
 * the fetcher built by the base class and returns the event that fetcher produces.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor;

import com.taldadex.cdcProcess.partialWAEventProcessor.Interface.WAEventDataFetcherInterface;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.AlreadyProcessedEvent;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.UnsupportedEventException;
import com.alrivo.proc.events.WAEvent;

import java.sql.Connection;
import java.sql.SQLException;

public class PartialWAEventUnsupportedHandler extends PartialWAEventHandler {

  public PartialWAEventUnsupportedHandler(
      WAEventDataFetcherInterface adapterDataFetcher, Connection conn) {
    super(adapterDataFetcher, conn);
  }

  @Override
  public WAEvent getEnrichedWAEvent(WAEvent event, boolean isTransient)
      throws SQLException, UnsupportedEventException, AlreadyProcessedEvent {
    // Any SQLException, UnsupportedEventException or AlreadyProcessedEvent raised by the fetcher
    // passes straight to the caller.
    return partialWAEventFetcher.getEnrichedWAEvent(event, isTransient);
  }
}
