/*
 * Casts the event to AvroEvent and asks each configured TypeLookup, in list order, for one value,
 * collecting the results into a new list. Any exception from a lookup reaches the caller
 * unchanged.
 */
package com.alrivo.source.lib.utils.lookup;

import com.alrivo.event.Event;
import com.alrivo.proc.events.AvroEvent;

import java.util.ArrayList;
import java.util.List;

public class AvroEventLookup implements EventLookup {
	private List<TypeLookup> dataToBeLookedUp = null;

	public AvroEventLookup(List<TypeLookup> eventLookupData) {
		this.dataToBeLookedUp = eventLookupData;
	}

	@Override
	public List<Object> get(Event evt) throws Exception {
		// An event that is not an AvroEvent fails here with ClassCastException before any lookup
		// runs.
		AvroEvent event = (AvroEvent) evt;

		List<Object> dataList = new ArrayList<Object>();

		for (TypeLookup lookupToken : dataToBeLookedUp) {
			dataList.add(lookupToken.get(event));
		}

		return dataList;
	}

}
