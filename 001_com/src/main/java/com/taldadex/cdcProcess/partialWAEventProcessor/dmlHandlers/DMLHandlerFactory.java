/*
 * Builds a new map from operation name to handler, keyed by the exact upper-case strings INSERT,
 * UPDATE and DELETE. Every handler shares the given DMLHandlerInterface for its data callbacks.
 */
package com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers;

import com.taldadex.cdcProcess.partialWAEventProcessor.dmlHandlers.Interface.DMLHandlerInterface;

import java.util.HashMap;

public class DMLHandlerFactory
{

	public static HashMap<String, PartialWAEventFetcherDMLHandler> getHandlerMap(DMLHandlerInterface dmlHandler)
	{
		HashMap<String, PartialWAEventFetcherDMLHandler> dmlHandlerMap = new HashMap<>();
		dmlHandlerMap.put("INSERT", new PartialWAEventInsertHandler(dmlHandler));
		dmlHandlerMap.put("UPDATE", new PartialWAEventUpdateHandler(dmlHandler));
		dmlHandlerMap.put("DELETE", new PartialWAEventDeleteHandler(dmlHandler));
		return dmlHandlerMap;
	}

}
