/*
 * Fills DDL events through the base class's DDL path, which writes each after-image value with its
 * measured size into a one-slot data array.
 */
package com.alrivo.cdcProcess.layer.eventgenerator.datapopulator;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.lib.prop.Property;

public class DDLDataPopulator extends DataPopulator {

	DDLDataPopulator(Property prop) {
		super(prop);
	}

	@Override
	public void populateData(CDCRecord dataRecord, WAEvent event) throws Exception {
		super.defaultDDLPopulateAfterData(dataRecord, event);
	}
}
