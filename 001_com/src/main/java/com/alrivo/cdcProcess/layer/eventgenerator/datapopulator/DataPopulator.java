/*
 * Serves as the base for the per-operation fillers that copy a record's column values into a
 * WAEvent. Each instance picks its value writer once from properties. Subclasses choose between
 * the table-shaped path and the single-slot DDL path.
 */
package com.alrivo.cdcProcess.layer.eventgenerator.datapopulator;

import com.taldadex.cdc.SizeOfProcessor.Sizeof;
import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.ColumnInfo;
import com.alrivo.cdcProcess.layer.eventgenerator.datapopulator.eventSetData.EventSetData;
import com.alrivo.cdcProcess.layer.eventgenerator.datapopulator.eventSetData.EventSetDataIntf;
import com.alrivo.cdcProcess.layer.eventgenerator.datapopulator.eventSetData.SizedEventSetData;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.prop.Property;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class DataPopulator {
	protected Property prop = null;
	protected Sizeof sizeofOperator = null;
	protected EventSetDataIntf eventSetData = null;
	Logger logger = LogManager.getLogger(DataPopulator.class);

	DataPopulator(Property prop) {
		this.prop = prop;
		boolean txnCacheUsed = !prop.getObject("TransactionBufferType", "").toString().isEmpty();
		// Any non-empty TransactionBufferType selects the size-tracking writer. An absent property
		// defaults to the empty string and gives the plain writer.
		eventSetData = txnCacheUsed ? new SizedEventSetData() : new EventSetData();
		sizeofOperator = new Sizeof();

	}

	public abstract void populateData(CDCRecord dataRecord, WAEvent event) throws Exception;

	protected void defaultPopulateAfterData(CDCRecord dataRecord, WAEvent event) throws Exception {
		int size = dataRecord.tableRef.getColumns().size();
		// The data array is sized to the table, not to the after image, so a record naming 3 of 10
		// columns still yields 10 slots.
		event.data = new Object[size];

		ColumnInfo[] afterImage = dataRecord.afterColumnValues;
		ArrayList<Column> columnList = dataRecord.tableRef.getColumns();

		for (int itr = 0; itr < afterImage.length; itr++) {
			try {
				this.eventSetData.setAfterData(event, afterImage[itr], columnList);

			} catch (IndexOutOfBoundsException e) {
				// An after-image column beyond the table's column list is skipped and logged
				// instead of failing the record.
				logger.debug(
						"Ignoring extra column at index: " + afterImage[itr].index + " for record: " + dataRecord.toStringDetails());
			}
		}
	}

	protected void defaultDDLPopulateAfterData(CDCRecord dataRecord, WAEvent event) throws Exception {
		int size = 1;
		event.data = new Object[size];

		ColumnInfo[] afterImage = dataRecord.afterColumnValues;
		for (int itr = 0; itr < afterImage.length; itr++) {
			// Each value is stored at its own column index along with its size from Sizeof.
			event.setData(afterImage[itr].index, afterImage[itr].value, sizeofOperator.sizeof(afterImage[itr].value));
		}
	}

}
