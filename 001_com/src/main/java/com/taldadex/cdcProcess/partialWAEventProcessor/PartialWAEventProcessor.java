/*
 * Entry point that sends each event to a handler chosen by the OperationName entry in its
 * metadata. The constructor builds the handler map for a fixed list of six operations. It also
 * keeps the connection it handed to every handler, so close can release it when processing ends.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor;

import com.taldadex.cdcProcess.partialWAEventProcessor.Interface.WAEventDataFetcherInterface;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.AlreadyProcessedEvent;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.NoPartialHandlerFound;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.UnsupportedEventException;
import com.alrivo.proc.events.WAEvent;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class PartialWAEventProcessor {
    private HashMap<String, PartialWAEventHandler> partialWAEventHandlerMap = null;
    private Connection conn = null;

    public PartialWAEventProcessor (
        WAEventDataFetcherInterface adapterDataFetcher,
        Connection conn
    ) throws NoPartialHandlerFound {
        this.conn = conn;
        // Every name here must be one the factory accepts, or construction fails with
        // NoPartialHandlerFound.
        ArrayList<String> operationList = new ArrayList<String>()
        {{
            add("INSERT");
            add("UPDATE");
            add("DELETE");
            add("BEGIN");
            add("COMMIT");
            add("UNSUPPORTED");
        }};
        partialWAEventHandlerMap = PartialWAEventFactory.getPartialWAEventHandlers(operationList, adapterDataFetcher, conn);
    }


    public WAEvent getEnrichedWAEvent(WAEvent event, boolean transientFlag) throws SQLException, UnsupportedEventException, AlreadyProcessedEvent {
       // If the name is absent from the map or null, get returns null and the following call
       // throws NullPointerException.
       String operationName = (String) event.metadata.get("OperationName");
       return partialWAEventHandlerMap.get(operationName).getEnrichedWAEvent(event, transientFlag);
    }


    public void close() {
        // The null check lets a processor built without a connection close without error.
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException throwables) {
            }
        }
    }

}
