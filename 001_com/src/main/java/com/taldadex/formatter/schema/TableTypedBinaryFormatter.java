/*
 * Formats events whose type is known up front under a single key, recordName. createSchemaForTable
 * builds and parses the schema from the inherited fields, then stores schema, modifiers and fields
 * under that name, and generateRecordFromEvent reads all three back to fill the record field by
 * field.
 */
package com.taldadex.formatter.schema;

import java.lang.reflect.Field;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;

/**
 * TableTypedBinaryFormatter is used for generic typed events, formatted with the schema kept for recordName.
 */
public class TableTypedBinaryFormatter extends NativeWAEventBinaryFormatter
{

	@Override
	public GenericRecord generateRecordFromEvent(Object event,Field[] fieldArray,Schema recordSchema) throws Exception {

		// The argument schema is ignored; the one stored under recordName by createSchemaForTable
		// is used.
		recordSchema = tableToSchemaMap.get(recordName);

		avroFieldModifiers = avroFieldModifiersForTable.get(recordName);

		GenericRecord record = new GenericData.Record(recordSchema);

		int avroFieldModifierIndex = 0;

		// the fields of the table are written once, if the event has any field
		if (fieldArray.length > 0) {

			for(Field fieldOfData : fieldsOfTable.get(recordName)) {

				// Null entries are skipped, yet the index still advances so modifier i stays
				// paired with field i; with no modifier or a null value the raw value is stored.
				if (fieldOfData != null) {
					if((avroFieldModifiers[avroFieldModifierIndex] != null)&&(fieldOfData.get(event) != null))
						record.put(fieldOfData.getName(), avroFieldModifiers[avroFieldModifierIndex].getModifiedValue(event, fieldOfData.get(event)));
					else
						record.put(fieldOfData.getName(), fieldOfData.get(event));
				}
				avroFieldModifierIndex++;
			}
		}
		return record;
	}

	@Override
	public Schema createSchemaForTable(Object event) throws Exception {

		String schemaForData  = super.createSchemaFromFieldArray(fields, recordName,recordName);

		Schema schemaForTable = new Schema.Parser().parse(schemaForData);

		tableToSchemaMap.put(recordName,schemaForTable);
		// Whatever the builder left in avroFieldModifiers is saved for this name, and the shared
		// field is then cleared.
		avroFieldModifiersForTable.put(recordName,avroFieldModifiers);
		fieldsOfTable.put(recordName,fields);
		avroFieldModifiers =  null;
		return schemaForTable;
	}
}
