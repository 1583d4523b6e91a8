/*
 * Maps every reflected field of an event to a nullable Avro map of nullable strings.
 * createSchemaFromFieldArray writes the schema text and, along the way, fills avroFieldModifiers
 * with one modifier per field. generateRecordFromEvent then applies modifier i to field i, so it
 * must get the fields in the same order used to build the schema.
 */
package com.taldadex.formatter.schema;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * WAEventBinaryFormatter formats every field of the event as a nullable Avro string map.
 *
 */
public class WAEventBinaryFormatter extends BinaryFormatModeImpl {
    private final static Logger logger = LogManager.getLogger(WAEventBinaryFormatter.class);
    private final static String METADATA = "metadata";
    private final static String DATA = "data";
    private final static String USERDATA = "userdata";
    private final static String BEFORE = "before";

    @Override
    public GenericRecord generateRecordFromEvent(Object event, Field[] fieldArray, Schema recordSchema) throws Exception {
        GenericRecord record = new GenericData.Record(recordSchema);
        for (int i = 0; i < fieldArray.length; i++) {
            // Null values are skipped and stay null in the record, which the null branch of each
            // union allows.
            if (fieldArray[i].get(event) != null)
                record.put(fieldArray[i].getName(), avroFieldModifiers[i].getModifiedValue(event, fieldArray[i].get(event)));
        }

        return record;
    }

    @Override
    public String createSchemaFromFieldArray(Field[] fieldArray, String recordName, String namespace, Map<String, String> fieldAlias, Schema appendSchema) {

        avroFieldModifiers = new AvroFieldModifier[fieldArray.length];

        // The namespace is recordName with ".avro" added, so recordName "Orders" gives the
        // namespace "Orders.avro".
        String schemaStr = "{\"namespace\": \"" + recordName + ".avro\",\n" +
                "  \"type\" : \"record\",\n" +
                "  \"name\": \"" + recordName + "\",\n" +
                "  \"fields\": [\n";

        for (int i = 0; i < fieldArray.length; i++) {
            // metadata and userdata, matched ignoring case, take MapToAvroStringMapModifier; every
            // other field takes ObjectArrayToAvroStringMapModifier.
            if (fieldArray[i].getName().equalsIgnoreCase(METADATA) || fieldArray[i].getName().equalsIgnoreCase(USERDATA)) {
                avroFieldModifiers[i] = new MapToAvroStringMapModifier();
            } else {
                avroFieldModifiers[i] = new ObjectArrayToAvroStringMapModifier();
            }


            // The last field closes the array and the object; every earlier field ends in a comma.
            if (i == fieldArray.length - 1)
                schemaStr += "{\"name\" : \"" + fieldArray[i].getName() + "\", \"type\" : " +
                        "[\"null\" , { \"type\": \"map\",\"values\":[\"null\" , \"string\"] } ] }\n]\n}";

            else
                schemaStr += "{\"name\" : \"" + fieldArray[i].getName() + "\", \"type\" : " +
                        "[\"null\" , { \"type\": \"map\",\"values\":[\"null\" , \"string\"] } ] }\n,";

        }
        return schemaStr;
    }
}
