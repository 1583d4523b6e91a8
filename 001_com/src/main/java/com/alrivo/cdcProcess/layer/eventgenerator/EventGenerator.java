/*
 * Builds a WAEvent for one change record. It copies the record's metadata, adds table name,
 * optional SQL text, key-update, operation-type and timestamp entries, then hands data filling to
 * a populator looked up by operation name. The populator map comes from DataPopulatorFactory and
 * is shared by every record this generator handles, as is the cached metadata size. The finished
 * event is attached to the given record, which is then returned.
 */
package com.alrivo.cdcProcess.layer.eventgenerator;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.layer.eventgenerator.datapopulator.DataPopulator;
import com.alrivo.cdcProcess.layer.eventgenerator.datapopulator.DataPopulatorFactory;
import com.alrivo.common.objects.UsageInfo;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.util.HashMap;
import java.util.TreeMap;

public class EventGenerator {
	private UUID srcUUID;
	private final String ONE = "1";
	private TreeMap<String, DataPopulator> dataPopulatorMap = null;
	boolean addSqlText = false;
	/**
	 * Null until the first record's metadata is measured in getEvent, then reused for every later
	 * record.
	 */
	Integer metadataSize = null;

	public EventGenerator(Property prop) {
		this.srcUUID = (UUID) prop.getObject("ComponentUUID", null);
		addSqlText = prop.getBoolean("PopulateSQLRedo", false);
		dataPopulatorMap = DataPopulatorFactory.getDataPopulatorMap(prop);
	}


	public CDCRecord getEvent(CDCRecord dataRecord) throws Exception {
		CDCRecord oracleParsedSql = dataRecord;

		int totalColumnCount = 0;
		// Records without a table name get a zero-column event.
		if (oracleParsedSql.tableName != null)
			totalColumnCount = oracleParsedSql.tableRef.getColumns().size();

		WAEvent out = new WAEvent(totalColumnCount, srcUUID);

		out.metadata = new HashMap<>();
		try {
			out.addMetadata(oracleParsedSql.metadata, metadataSize);
		} catch (NullPointerException npe) {
			// metadata size is computed once, on first use
			metadataSize = (int) UsageInfo.sizeOf(oracleParsedSql.metadata);
			out.addMetadata(oracleParsedSql.metadata, metadataSize);
		}

		String table = null;
		if (oracleParsedSql.fullyQualifiedIdentifier != null)
			table = oracleParsedSql.fullyQualifiedIdentifier.getName();
		out.metadata.put("TableName", table);

		if (addSqlText)
			out.metadata.put("SqlRedo", oracleParsedSql.sqlText);
		if ("UPDATE".equalsIgnoreCase(dataRecord.operationName)) {
			boolean isPkUpdate = oracleParsedSql.isPkUpdate;

			if (isPkUpdate)
				out.metadata.put("PK_UPDATE", Boolean.toString(isPkUpdate).toLowerCase());
		}

		if (dataRecord.operationType != null) {
			out.metadata.put("OperationType", dataRecord.operationType);
		}

		out.metadata.put("OPERATION_TS", oracleParsedSql.metadata.get("TimeStamp"));

		String Rollback = (String) out.metadata.get("Rollback");
		// Only the exact string "1" marks a rollback, and a missing entry counts as no rollback.
		Boolean rollbackFlag = Rollback != null ? Rollback.equals(ONE) : false;
		boolean unsupportedOperation = "UNSUPPORTED"
				.equalsIgnoreCase((String) out.metadata.get("OperationName"))
				|| "MARK_SAVEPOINT".equalsIgnoreCase(dataRecord.operationName)
				|| "NO_OPERATION".equalsIgnoreCase(dataRecord.operationName);

		// Rollbacks and unsupported, savepoint or no-op records keep their metadata but get no
		// data. Otherwise the operation name must be one of the factory's keys, matched ignoring
		// case.
		if (!rollbackFlag && !unsupportedOperation)
			dataPopulatorMap.get(oracleParsedSql.operationName).populateData(dataRecord, out);

		if (dataRecord.tableRef != null)
			out.typeUUID = dataRecord.tableRef.typeUUID();

		// The input record is changed in place, not copied.
		dataRecord.event = out;
		return dataRecord;
	}
}
