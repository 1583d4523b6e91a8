/*
 * Fills update events with both images: after values first, then a before array sized to the
 * table. Unless Compression is set, columns missing from the after image are copied from the
 * before image. The before image is then dropped when SendBeforeImage is false.
 */
package com.alrivo.cdcProcess.layer.eventgenerator.datapopulator;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.ColumnInfo;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.runtime.BuiltInFunc;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.prop.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

public class UpdateDataPopulator extends DataPopulator {
	private boolean sendBeforeImage = true;
	private boolean compression = false;
	/**
	 * Maps the SendBeforeImage flag to an action: false clears event.before, and true keeps it.
	 */
	private HashMap<Boolean, Consumer<WAEvent>> beforeImgMap = null;

	UpdateDataPopulator(Property prop) {
		super(prop);
		sendBeforeImage = prop.getBoolean("SendBeforeImage", true);
		compression = prop.getBoolean("Compression", false);
		beforeImgMap = new HashMap<Boolean, Consumer<WAEvent>>() {
			{
				put(false, (Consumer<WAEvent>) event -> event.before = null);
				put(true, (Consumer<WAEvent>) event -> {
				});
			}
		};
	}

	@Override
	public void populateData(CDCRecord dataRecord, WAEvent event) throws Exception {
		super.defaultPopulateAfterData(dataRecord, event);
		ColumnInfo[] beforeImage = dataRecord.beforeColumnValues;
		ArrayList<Column> columnList = dataRecord.tableRef.getColumns();
		int totalColumnCount = columnList.size();
		event.before = new Object[totalColumnCount];

		for (int itr = 0; itr < beforeImage.length; itr++) {
			try {

				this.eventSetData.setBeforeData(event, beforeImage[itr], columnList);

			} catch (IndexOutOfBoundsException e) {
				logger.debug(
						"Ignoring extra column at index: " + beforeImage[itr].index + " for record: " + dataRecord.toStringDetails());
			}
		}

		// Example: with three columns, a before image of columns 0, 1 and 2, and an after image of
		// only column 1, columns 0 and 2 take their before values, so data holds a full row.
		if (!compression) {
			// fill after-image columns missing from the update with their before values
			for (int itr = 0; itr < totalColumnCount; itr++) {
				if (BuiltInFunc.IS_PRESENT(event, event.before, itr)) {
					if (BuiltInFunc.IS_PRESENT(event, event.data, itr)) {
					} else {
						try {
							event.setData(itr, event.before[itr]);
						} catch (IndexOutOfBoundsException e) {
							logger.debug(
									"Ignoring extra column at index: " + itr + " for record: " + dataRecord.toStringDetails());
						}
					}
				}
			}
		}
		// Runs last so the before image is still there for the fill step above, even when it will
		// not be sent.
		beforeImgMap.get(sendBeforeImage).accept(event);
	}
}
