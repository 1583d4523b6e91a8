package com.alrivo.source.mssqlreader.translogsupport.reorganiserecordlayer;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.source.lib.prop.Property;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reorders the records between UPDATE_SET_BEGIN and UPDATE_SET_END so that deletes come out before
 * inserts. The marker records themselves are never emitted.
 */
public class ReOrganiseRecordLayer extends Layer {
	private CDCRecord processedRecord;

	Logger logger = LogManager.getLogger(ReOrganiseRecordLayer.class);

	ReOrgRecords reorgRecordProcessor;

	public ReOrganiseRecordLayer(Layer linkedLayer) {
		super(linkedLayer);
	}

	/**
	 * Returns the record staged by the last hasNext that returned true. Calling it again without
	 * hasNext returns the same record.
	 */
	@Override
	public CDCRecord next() {
		return processedRecord;
	}

	/**
	 * Drains released records before reading upstream, and reads at most one upstream record per
	 * call. A false result can mean a buffered record or a begin marker, not only the end of
	 * input.
	 */
	@Override
	public boolean hasNext() {
		CDCRecord record;
		try {
			if (reorgRecordProcessor.isTransactionAvailable()) {
				processedRecord = reorgRecordProcessor.getNextRecord();
				return true;
			} else {
				if (!super.hasNext()) {
					return false;
				}
				record = super.next();
				// check for start of out of order flag
				if (record.metadata.get("OperationName").toString().equalsIgnoreCase("UPDATE_SET_BEGIN")) {
					reorgRecordProcessor.addTransactionEntry(record);
					// nothing to emit yet
					return false;
				}
				// check end of out of order flag
				else if (record.metadata.get("OperationName").toString().equalsIgnoreCase("UPDATE_SET_END")) {
					reorgRecordProcessor.markTransactionAvailable(record);
					// An update set with no insert or delete records releases nothing to emit.
					if (!reorgRecordProcessor.isTransactionAvailable()) {
						return false;
					}
					processedRecord = reorgRecordProcessor.getNextRecord();
					return true;
				}
				// buffer records of an open out of order transaction, pass others through
				else {
					if (reorgRecordProcessor.addRecord(record)) {
						return false;
					} else {
						processedRecord = record;
						return true;
					}

				}
			}
		} catch (Exception e) {
			onError(e);
			return false;
		}
	}

	@Override
	public void init(Property prop) throws Exception {
		super.init(prop);

		reorgRecordProcessor = new ReOrgRecords();
	}

	@Override
	public void close() {
		super.close();
	}

}
