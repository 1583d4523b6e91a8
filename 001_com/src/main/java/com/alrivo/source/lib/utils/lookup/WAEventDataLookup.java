/*
 * Returns the entry of a WAEvent's data array at the column named by lookupToken. The index is
 * resolved through BuiltInFunc.getIndexOfColumn on first use and cached in columnIndex. Every
 * later event is then read at that same position.
 */
package com.alrivo.source.lib.utils.lookup;

import com.alrivo.event.Event;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.runtime.BuiltInFunc;

public class WAEventDataLookup extends TypeLookup {
	/**
	 * -1 means unresolved; it stays -1 after a failed resolution, so the next call tries again.
	 */
	private int columnIndex = -1;

	public WAEventDataLookup(String lookupToken) {
		this.lookupToken = lookupToken;
	}

	@Override
	public Object get(Event evt) {
		WAEvent event = (WAEvent) evt;
		try {
			if (columnIndex == -1) {
				columnIndex = BuiltInFunc.getIndexOfColumn(event, lookupToken);
				if (columnIndex == -1) {
					throw new RuntimeException("Problem getting token " + lookupToken + " from event data fields");
				}
			}
			Object obj = null;
			if (event != null && event.data != null) {
				// Once the index is cached, a null data array gives null rather than an error.
				obj = event.data[columnIndex];
			}
			return obj;
		} catch (Exception e) {
			// This wrap catches the not-found error and an out-of-range index alike.
			throw new RuntimeException("Problem getting token" + lookupToken + " from event data fields", e);
		}
	}
}
