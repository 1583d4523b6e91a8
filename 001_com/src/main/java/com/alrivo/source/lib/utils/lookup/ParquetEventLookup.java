/*
 * Casts the event to ParquetEvent and asks each configured TypeLookup, in list order, for one
 * value, returning them in a new list. Lookup exceptions propagate unchanged.
 */
package com.alrivo.source.lib.utils.lookup;

import com.alrivo.event.Event;
import com.alrivo.proc.events.ParquetEvent;

import java.util.ArrayList;
import java.util.List;

public class ParquetEventLookup implements EventLookup {

	private List<TypeLookup> dataToBeLookedUp = null;

	public ParquetEventLookup(List<TypeLookup> eventLookupData) {
		this.dataToBeLookedUp = eventLookupData;
	}

	@Override
	public List<Object> get(Event evt) throws Exception {
		ParquetEvent event = (ParquetEvent) evt;

		List<Object> dataList = new ArrayList<Object>();

		for (TypeLookup lookupToken : dataToBeLookedUp) {
			dataList.add(lookupToken.get(event));
		}

		return dataList;
	}
}
