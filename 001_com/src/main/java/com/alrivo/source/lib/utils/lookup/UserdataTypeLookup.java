/*
 * Returns the value under lookupToken from the userdata map of a WAEvent, ParquetEvent or
 * AvroEvent; any other event is cast to JsonNodeEvent. Every branch checks for a null map before
 * containsKey. Both a null userdata map and an absent key throw RuntimeException, while a key
 * mapped to null returns null.
 */
package com.alrivo.source.lib.utils.lookup;

import com.alrivo.event.Event;
import com.alrivo.proc.events.AvroEvent;
import com.alrivo.proc.events.JsonNodeEvent;
import com.alrivo.proc.events.ParquetEvent;
import com.alrivo.proc.events.WAEvent;

public class UserdataTypeLookup extends TypeLookup {

	public UserdataTypeLookup(String lookupToken) {
		super();
		this.lookupToken = lookupToken;
	}

	@Override
	public Object get(Event evt) {
		if (evt instanceof WAEvent) {
			WAEvent event = (WAEvent) evt;
			// The null check comes first so an event without userdata raises the descriptive error
			// instead of NullPointerException.
			if (event.userdata != null && event.userdata.containsKey(this.lookupToken)) {
				return event.userdata.get(this.lookupToken);
			} else {
				throw new RuntimeException(
						"Userdata fields of WAEvent to be looked up doesn't contain specified key " + this.lookupToken);
			}
		} else if (evt instanceof ParquetEvent) {
			ParquetEvent event = (ParquetEvent) evt;
			if (event.userdata != null && event.userdata.containsKey(this.lookupToken)) {
				return event.userdata.get(this.lookupToken);
			} else {
				throw new RuntimeException(
						"Userdata fields of WAEvent to be looked up doesn't contain specified key " + this.lookupToken);
			}
		} 
		else if (evt instanceof AvroEvent ) {
			AvroEvent event = (AvroEvent) evt;
			if (event.userdata != null && event.userdata.containsKey(this.lookupToken)) {
				return event.userdata.get(this.lookupToken);
			} else {
				throw new RuntimeException(
						"Userdata fields of JsonNodeEvent to be looked up doesn't contain specified key "
								+ this.lookupToken);
			}
		}
		else {
			// Events of any other type reach this cast and fail with ClassCastException before the
			// userdata check.
			JsonNodeEvent event = (JsonNodeEvent) evt;
			if (event.userdata != null && event.userdata.containsKey(this.lookupToken)) {
				return event.userdata.get(this.lookupToken);
			} else {
				throw new RuntimeException(
						"Userdata fields of JsonNodeEvent to be looked up doesn't contain specified key "
								+ this.lookupToken);
			}
		}
	}

}
