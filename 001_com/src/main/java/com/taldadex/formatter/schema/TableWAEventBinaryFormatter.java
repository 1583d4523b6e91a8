/*
 * Formats change events one table at a time, keeping a schema, a modifier array and a field list
 * for each table name. createSchemaForTable derives the table name from the event metadata,
 * fetches the table's fields by the event's typeUUID, builds the schema text, optionally appends
 * member-key string fields and the position record, and stores all three. generateRecordFromEvent
 * derives the same name and fills the record from the positional data array. setMembers must run
 * before the schema is built for member keys to appear in both schema and record. With e1p on,
 * events arrive inside a container and the position is written too.
 */
package com.taldadex.formatter.schema;

import com.alrivo.common.constants.Constant;
import com.alrivo.event.Event;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.runtime.BuiltInFunc;
import com.alrivo.runtime.TypeGenerator;
import com.alrivo.ser.KryoSingleton;
import com.alrivo.source.lib.utils.lookup.EventLookup;
import com.alrivo.utils.writers.common.SpecialCharacterUtility;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.commons.codec.binary.Base64;

/**
 * TableWAEventBinaryFormatter formats WAEvents per table (formatAS:Table),
 * keeping one Avro schema for every table name found in the event metadata.
 */

public class TableWAEventBinaryFormatter extends NativeWAEventBinaryFormatter {

    /**
     * Extra field names added to every table schema as nullable strings; null means none.
     * setMembers sets them together with membersLookup.
     */
    private List<String> memeberKeys = null;

    EventLookup membersLookup = null;

    @Override
    public GenericRecord generateRecordFromEvent(Object evento, Field[] fieldArray, Schema recordSchema) throws Exception {

        // With e1p the argument must be a container whose data is the change event; otherwise it
        // is the event itself.
        WAEvent event;
        if (e1p)
            event = (WAEvent)((com.alrivo.runtime.containers.WAEvent)evento).data;
        else
            event = (WAEvent)evento;

        // Table name example: a DDL event with CatalogName "db", no SchemaName and ObjectName "t"
        // gives "db.t"; other events use TableName. The result must match the key
        // createSchemaForTable stored.
        String tableName = (String) event.metadata.get("TableName");

        Object operationType = event.metadata.get(Constant.OPERATION_TYPE);
        if ((operationType != null) && ((String)operationType).equalsIgnoreCase(Constant.DDL_OPERATION) && (event.metadata.get("ObjectName") != null)) {
            String catalogName = (event.metadata.get("CatalogName") != null) ? event.metadata.get("CatalogName") + "." : "";
            String schemaName = (event.metadata.get("SchemaName") != null) ? event.metadata.get("SchemaName") + "." : "";
            tableName = catalogName + schemaName + event.metadata.get("ObjectName");
        }

        // The maps are keyed by the raw table name, not the Avro-compatible form used inside the
        // schema.
        recordSchema = tableToSchemaMap.get(tableName);

        avroFieldModifiers = avroFieldModifiersForTable.get(tableName);

        GenericRecord record = new GenericData.Record(recordSchema);

        int avroFieldModifierIndex = 0;

        // Only the field named data is read, and the loop stops after it, so the event's other
        // fields are ignored here.
        for (Field field : fieldArray) {

            if (field.getName().equalsIgnoreCase("data")) {
                Object[] data = (Object[]) field.get(event);

                for (Field fieldOfData : fieldsOfTable.get(tableName)) {
                    // data is positional: index i holds the value of the table's i-th field, which
                    // is why one counter serves data, presence and the modifiers.
                    boolean isPresent = BuiltInFunc.IS_PRESENT(event, data, avroFieldModifierIndex);
                    // Every field name is converted the same way, and put only finds the field if
                    // the schema was built with the converted name.
                    String modifiedFieldData = SpecialCharacterUtility.replaceDollar(TypeGenerator.getValidJavaIdentifierName(fieldOfData.getName()));
                    // Fields that IS_PRESENT reports absent are never put, so they keep the
                    // record's unset value; present nulls are stored as null without calling the
                    // modifier.
                    if (isPresent) {
                        if(avroFieldModifiers[avroFieldModifierIndex] == null)
                            record.put(modifiedFieldData, data[avroFieldModifierIndex]);
                        else
                            record.put(modifiedFieldData, data[avroFieldModifierIndex] != null ? avroFieldModifiers[avroFieldModifierIndex].getModifiedValue(event, data[avroFieldModifierIndex]) : null);
                    }
                    avroFieldModifierIndex++;
                }
                break;
            }
        }

        if (memeberKeys != null) {
            // The lookup runs on the original object, container included. Values are matched to
            // keys by position and stored as strings, while a null value stays null.
            List<Object> memberValues = membersLookup.get((Event)evento);
            int i = 0;
            for (String keys : memeberKeys) {
                // Keys are converted exactly as when the schema appended them, so the names line
                // up.
                keys = SpecialCharacterUtility.replaceDollar(TypeGenerator.getValidJavaIdentifierName(keys));
                record.put(keys, memberValues.get(i) != null ? String.valueOf(memberValues.get(i)) : null);
                i++;
            }
        }

        if (e1p) {
            String posstring = null;
            // The metadata record is written whenever e1p is set; a missing position leaves its
            // string null.
            if (((com.alrivo.runtime.containers.WAEvent)evento).position != null) {
                byte[] position = KryoSingleton.writeImmutableStemma(((com.alrivo.runtime.containers.WAEvent)evento).position);
                posstring = new String(Base64.encodeBase64(position));
            }
            GenericRecord metaRecord = new GenericData.Record(recordSchema.getField("__striimmetadata").schema());
            metaRecord.put("position", posstring);
            record.put("__striimmetadata", metaRecord);
        }
        return record;
    }

    @Override
    public Schema createSchemaForTable(Object event) throws Exception {

        WAEvent waEvent = (WAEvent) event;
        Field[] fieldsOfThisTable = null;
        Map<String, String> aliasFieldOfTable = null;

        // Without typeUUID the table's field list cannot be fetched, so the event is rejected.
        if(waEvent.typeUUID == null)
            throw new com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException("Incoming event's typeUUID is null.  \"formatAS:Table\" formatting is supported only if typeUUID is present. Please check if the source is CDC Source.");

        try {
            fieldsOfThisTable = getFieldsOfType(waEvent.typeUUID);
            aliasFieldOfTable = getAliasOfType(waEvent.typeUUID);
        } catch (MetaDataRepositoryException | ClassNotFoundException e) {
            // Repository and class lookup failures become unchecked, with the table name in the
            // message.
            throw new RuntimeException("Unable to fetch the type for table " + waEvent.metadata.get("TableName") + e);
        }

        String tableName = (String)waEvent.metadata.get("TableName");

        Object operationType = waEvent.metadata.get(Constant.OPERATION_TYPE);

        // Same naming rule as generateRecordFromEvent, so the stored key and later lookups agree;
        // when ObjectName is missing, TableName is kept.
        if((operationType != null) && !((String)operationType).isEmpty() && ((String)operationType).equalsIgnoreCase(Constant.DDL_OPERATION))
        {
        	String catalogName = (waEvent.metadata.get("CatalogName") != null) ? (String)waEvent.metadata.get("CatalogName") + "." : "";
        	String schemaName = (waEvent.metadata.get("SchemaName") != null) ? (String)waEvent.metadata.get("SchemaName") + "." : "";
        	tableName = (waEvent.metadata.get("ObjectName") != null) ? catalogName + schemaName + (String)waEvent.metadata.get("ObjectName") : tableName;
        }

        if((tableName == null) || tableName.isEmpty())
            throw new com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException("Incoming WAEvent doesn't have \"tableName\" field in its Metadata. \"formatAS:Table\" formatting will require table name to create schemas. Please check if the source is CDC Source.");
        // The Avro-safe name only names the schema; the maps below still use tableName.
        String modifiedTableName = makeStringAvroSchemaCompatible(tableName);

        String schemaForData  = super.createSchemaFromFieldArray(fieldsOfThisTable, modifiedTableName, modifiedTableName,aliasFieldOfTable, null);

        if (memeberKeys != null) {
            int i = 0;
            // Cuts at the last ']', which closes the fields array, then appends one nullable
            // string field per key; the last key closes the array and the object again. Keys a and
            // b give, in outline, a comma, field a, field b, then the closing bracket and brace.
            schemaForData = schemaForData.substring(0, schemaForData.lastIndexOf(']'));
            schemaForData += ",\n";
            for (String keys : memeberKeys) {
                keys = SpecialCharacterUtility.replaceDollar(TypeGenerator.getValidJavaIdentifierName(keys));
                if (i == memeberKeys.size()-1)
                    schemaForData += "{\"name\" : \"" + keys + "\", \"type\" : [ \"null\" , \"string\" ] }" + "\n ]\n}";
                else
                    schemaForData += "{\"name\" : \"" + keys + "\", \"type\" : [ \"null\" , \"string\" ] }" + ",\n";
                i++;
            }
        }

        if (e1p) {
            // This runs after the member keys, so the last ']' is again the fields array close,
            // whichever path ran.
            schemaForData = schemaForData.substring(0, schemaForData.lastIndexOf(']'));
            schemaForData += ", {\n" +
                    "\"name\" : \"__striimmetadata\",\n" +
                    "\"type\" : {\n" +
                    "\"type\" : \"record\",\n" +
                    "\"name\" : \"TaldadexMeta_Record\",\n" +
                    "\"fields\" : [ {\n" +
                    "\"name\" : \"position\",\n" +
                    "\"type\" : [ \"null\", \"string\" ]\n" +
                    " } ]\n" +
                    " }\n" +
                    "} ]\n" +
                    "}";
        }

        Schema schemaForTable = new Schema.Parser().parse(schemaForData);

        tableToSchemaMap.put(tableName,schemaForTable);
        // Whatever avroFieldModifiers holds after the builder ran is saved for this table, then
        // cleared so it is not read as another table's.
        avroFieldModifiersForTable.put(tableName,avroFieldModifiers);
        fieldsOfTable.put(tableName,fieldsOfThisTable);
        avroFieldModifiers =  null;

        return schemaForTable;
    }

    /**
     * Keys and lookup belong together: the record path calls membersLookup whenever memeberKeys is
     * set and reads its values in key order.
     */
    public void setMembers(List<String> keyList, EventLookup lookup) {
        membersLookup = lookup;
        memeberKeys = keyList;
    }
}
