/*
 * Adds a position record to each schema and record of WAEventBinaryFormatter. Both schema
 * overloads end in the five-argument one, which takes the parent's schema text and appends the
 * position field. generateRecordFromEvent formats the container's data through the parent and then
 * always writes the position, null when the container has none.
 */
package com.taldadex.formatter.schema;

import com.alrivo.runtime.containers.WAEvent;
import com.alrivo.ser.KryoSingleton;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.commons.codec.binary.Base64;

public class WAEventAndPositionBinaryFormatter extends WAEventBinaryFormatter {
    @Override
    public GenericRecord generateRecordFromEvent(Object event, Field[] fieldArray, Schema recordSchema) throws Exception {

        // The parent reads the fields from the unwrapped data; recordSchema must come from this
        // class so it has the position field.
        GenericRecord record = super.generateRecordFromEvent(((WAEvent)event).data, fieldArray, recordSchema);
        if (((WAEvent)event).position != null) {
            // Kryo bytes are Base64-encoded so the position fits the nullable string.
            byte[] position = KryoSingleton.writeImmutableStemma(((WAEvent)event).position);
            String posstring = new String(Base64.encodeBase64(position));
            GenericRecord metaRecord = new GenericData.Record(recordSchema.getField("__striimmetadata").schema());
            metaRecord.put("position", posstring);
            record.put("__striimmetadata", metaRecord);
        }
        else {
            GenericRecord metaRecord = new GenericData.Record(recordSchema.getField("__striimmetadata").schema());
            metaRecord.put("position", null);
            record.put("__striimmetadata", metaRecord);
        }
        return record;
    }

    @Override
    public String createSchemaFromFieldArray(Field[] fieldArray, String recordName, String nameSpace) {

        return createSchemaFromFieldArray(fieldArray, recordName, nameSpace, null, null);
    }

    @Override
    public String createSchemaFromFieldArray(Field[] fieldArray, String recordName, String namespace, Map<String, String> fieldAlias,Schema appendSchema){
        String schemaStr = super.createSchemaFromFieldArray(fieldArray,recordName,namespace,fieldAlias,appendSchema);
        // The parent's text ends with the fields array close and then the object close; cutting at
        // the last ']' lets the position field join the array before both are closed again.
        schemaStr = schemaStr.substring(0, schemaStr.lastIndexOf(']'));
        schemaStr += ", {\n" +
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
        return schemaStr;
    }

}
