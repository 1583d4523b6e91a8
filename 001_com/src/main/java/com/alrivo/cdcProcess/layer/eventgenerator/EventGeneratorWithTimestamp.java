/*
 * Adds one step to the base generator: the record's TimeStamp metadata entry, which must be a Long
 * or absent, becomes the event's origin timestamp.
 */
package com.alrivo.cdcProcess.layer.eventgenerator;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.source.lib.prop.Property;

public class EventGeneratorWithTimestamp extends EventGenerator {
	public EventGeneratorWithTimestamp(Property prop) {
		super(prop);
	}

	@Override
	public CDCRecord getEvent(CDCRecord dataRecord) throws Exception {
		CDCRecord record = super.getEvent(dataRecord);
		record.event.originTimeStamp = (Long) record.metadata.get("TimeStamp");
		return record;
	}
}
