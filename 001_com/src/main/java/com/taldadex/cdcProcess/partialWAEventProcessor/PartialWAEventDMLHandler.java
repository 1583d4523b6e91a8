/*
 * Handler registered for the INSERT, UPDATE, DELETE, BEGIN and COMMIT operations that returns each
 * event unchanged.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor;

import com.taldadex.cdcProcess.partialWAEventProcessor.Interface.WAEventDataFetcherInterface;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.AlreadyProcessedEvent;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.UnsupportedEventException;
import com.alrivo.proc.events.WAEvent;

import java.sql.Connection;
import java.sql.SQLException;

public class PartialWAEventDMLHandler extends PartialWAEventHandler {

  public PartialWAEventDMLHandler(WAEventDataFetcherInterface adapterDataFetcher, Connection conn) {
    super(adapterDataFetcher, conn);
  }

  @Override
  public WAEvent getEnrichedWAEvent(WAEvent event, boolean isTransient)
      throws SQLException, UnsupportedEventException, AlreadyProcessedEvent {
    // Returns the same instance without using the base-class fetcher; the transient flag is
    // ignored and no SQL runs.
    return event;
  }
}
