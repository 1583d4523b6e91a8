/*
 * Fills delete events the same way as inserts, copying the record's after-image columns into a
 * data array sized to the table.
 */
package com.alrivo.cdcProcess.layer.eventgenerator.datapopulator;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.lib.prop.Property;

public class DeleteDataPopulator extends DataPopulator {

	DeleteDataPopulator(Property prop) {
		super(prop);
	}

	@Override
	public void populateData(CDCRecord dataRecord, WAEvent event) throws Exception {
		super.defaultPopulateAfterData(dataRecord, event);
	}
}
