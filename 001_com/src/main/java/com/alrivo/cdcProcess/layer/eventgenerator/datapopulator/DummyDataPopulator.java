/*
 * Leaves the event untouched, so COMMIT, BEGIN and ROLLBACK records carry only the metadata the
 * generator already added.
 */
package com.alrivo.cdcProcess.layer.eventgenerator.datapopulator;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.lib.prop.Property;

public class DummyDataPopulator extends DataPopulator {

	DummyDataPopulator(Property prop) {
		super(prop);
	}

	@Override
	public void populateData(CDCRecord dataRecord, WAEvent event) {

	}
}
