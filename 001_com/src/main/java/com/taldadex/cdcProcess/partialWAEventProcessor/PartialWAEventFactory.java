/*
 * Builds a map from operation name to the handler that enriches events of that operation. The DML
 * and transaction-boundary names all share one PartialWAEventDMLHandler, while UNSUPPORTED gets
 * its own handler. Both handler types receive the same fetcher and connection.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor;

import com.taldadex.cdcProcess.partialWAEventProcessor.Interface.WAEventDataFetcherInterface;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.NoPartialHandlerFound;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class PartialWAEventFactory {
  public static HashMap<String, PartialWAEventHandler> getPartialWAEventHandlers(
      ArrayList<String> operationList,
      WAEventDataFetcherInterface adapterDataFetcher,
      Connection conn
  ) throws NoPartialHandlerFound {
    HashMap<String, PartialWAEventHandler> handlerMap = new HashMap<>();

    // Built before the loop even if the list holds no DML names, so every INSERT, UPDATE, DELETE,
    // BEGIN or COMMIT key points at this one instance.
    PartialWAEventDMLHandler dmlhandler = new PartialWAEventDMLHandler(adapterDataFetcher, conn);
    for (int operationItr = 0; operationItr < operationList.size(); operationItr++) {

      String operationName = operationList.get(operationItr);

      switch (operationName) {
        case "INSERT":
        case "UPDATE":
        case "DELETE":
        case "BEGIN":
        case "COMMIT": {
          handlerMap.put(operationName, dmlhandler);
          break;
        }
        case "UNSUPPORTED" : {
          // A repeated UNSUPPORTED entry creates a new handler that replaces the earlier one in
          // the map.
          handlerMap.put(operationName, new PartialWAEventUnsupportedHandler(adapterDataFetcher, conn));
          break;
        }
        default: {
          // Any unknown name aborts the whole build; entries already put are dropped and the
          // caller gets no map.
          throw new NoPartialHandlerFound("PartialWAEvent handler not found for operation : " + operationName);
        }
      }
    }
    return handlerMap;
  }

}
