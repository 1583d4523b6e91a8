/*
 * Returns the value stored under lookupToken in the metadata map of a WAEvent, ParquetEvent or
 * AvroEvent; any other event is treated as a JsonNodeEvent. Each branch checks containsKey before
 * get. A key mapped to null therefore returns null, while an absent key throws a RuntimeException
 * naming the event type.
 */
package com.alrivo.source.lib.utils.lookup;

import com.alrivo.event.Event;
import com.alrivo.proc.events.AvroEvent;
import com.alrivo.proc.events.JsonNodeEvent;
import com.alrivo.proc.events.ParquetEvent;
import com.alrivo.proc.events.WAEvent;

public class MetadataTypeLookup extends TypeLookup {

	public MetadataTypeLookup(String lookupToken) {
		super();
		this.lookupToken = lookupToken;
	}

	@Override
	public Object get(Event evt) {
		if (evt instanceof WAEvent) {
			WAEvent event = (WAEvent) evt;
			if (event.metadata.containsKey(this.lookupToken)) {
				return event.metadata.get(this.lookupToken);
			} else {
				throw new RuntimeException(
						"Metadata fields of WAEvent to be looked up doesn't contain specified key " + this.lookupToken);
			}
		} else if (evt instanceof ParquetEvent) {
			ParquetEvent event = (ParquetEvent) evt;
			if (event.metadata.containsKey(this.lookupToken)) {
				return event.metadata.get(this.lookupToken);
			} else {
				throw new RuntimeException("Metadata fields of ParquetEvent to be looked up doesn't contain specified key "
						+ this.lookupToken);
			}
		}
		else if (evt instanceof AvroEvent) {
			AvroEvent event = (AvroEvent) evt;
			if (event.metadata.containsKey(this.lookupToken)) {
				return event.metadata.get(this.lookupToken);
			} else {
				throw new RuntimeException("Metadata fields of AvroEvent to be looked up doesn't contain specified key "
						+ this.lookupToken);
			}

		} else {
			// Every event that matched none of the three earlier types is cast here. An unrelated
			// type fails with ClassCastException instead of the missing-key error.
			JsonNodeEvent event = (JsonNodeEvent) evt;
			if (event.metadata.containsKey(this.lookupToken)) {
				return event.metadata.get(this.lookupToken);
			} else {
				throw new RuntimeException(
						"Metadata fields of JsonNodeEvent to be looked up doesn't contain specified key "
								+ this.lookupToken);
			}
		}

	}

}
