/*
 * Casts the event to WAEvent and collects one value per configured TypeLookup, in list order, into
 * a new list, letting any lookup exception propagate.
 */
package com.alrivo.source.lib.utils.lookup;

import com.alrivo.event.Event;
import com.alrivo.proc.events.WAEvent;

import java.util.ArrayList;
import java.util.List;

public class WAEventLookup implements EventLookup {
	private List<TypeLookup> dataToBeLookedUp = null;

	public WAEventLookup(List<TypeLookup> eventLookupData) {
		this.dataToBeLookedUp = eventLookupData;
	}

	@Override
	public List<Object> get(Event event) {
		WAEvent waEvent = (WAEvent) event;

		List<Object> dataList = new ArrayList<Object>();

		for (TypeLookup lookupToken : dataToBeLookedUp) {
			dataList.add(lookupToken.get(waEvent));
		}

		return dataList;
	}

}
