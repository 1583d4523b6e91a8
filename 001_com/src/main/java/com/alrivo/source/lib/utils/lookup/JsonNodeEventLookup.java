/*
 * Casts the event to JsonNodeEvent and gathers one value per configured TypeLookup, in list order,
 * into a new list. Lookup exceptions propagate unchanged.
 */
package com.alrivo.source.lib.utils.lookup;

import com.alrivo.event.Event;
import com.alrivo.proc.events.JsonNodeEvent;

import java.util.ArrayList;
import java.util.List;

public class JsonNodeEventLookup implements EventLookup {
	private List<TypeLookup> dataToBeLookedUp = null;

	public JsonNodeEventLookup(List<TypeLookup> eventLookupData) {
		this.dataToBeLookedUp = eventLookupData;
	}

	@Override
	public List<Object> get(Event evt) throws Exception {
		JsonNodeEvent event = (JsonNodeEvent) evt;

		List<Object> dataList = new ArrayList<>();

		for (TypeLookup lookupToken : dataToBeLookedUp) {
			dataList.add(lookupToken.get(event));
		}

		return dataList;
	}

}
