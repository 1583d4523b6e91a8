/*
 * Turns parquet events, bare or inside a WAEvent container, into Avro GenericRecords, with one
 * target schema per source data schema. createSchemaForTable or createTgtSchema writes the target
 * schema as JSON text and picks one field modifier per input field. Both are stored in two maps
 * keyed by the source schema, and generateRecordFromEvent looks them up by the event's data
 * schema, so a schema must be built before records of that shape are made. When the only input
 * field is "data", the source record's own fields are copied flat; otherwise each input field
 * becomes its own target field. With e1p on, a nullable position record is added to the schema and
 * filled from the container's position.
 */
package com.taldadex.formatter.schema;

import com.alrivo.proc.events.ParquetEvent;
import com.alrivo.runtime.containers.WAEvent;
import com.alrivo.ser.KryoSingleton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.commons.codec.binary.Base64;

/**
 * The Class ParquetEventBinaryFormatter
 * metadata and userdata fields of the parquet event are serialized as Avro string maps,
 * the other fields are serialized as Avro records using the schema of the parquet datum
 */
public class ParquetEventBinaryFormatter extends BinaryFormatModeImpl {
    /**
     * Modifier arrays, indexed like the input fields and keyed by source data schema; filled by
     * createSchemaForTable and createTgtSchema, read by generateRecordFromEvent.
     */
    protected Map<Schema, AvroFieldModifier[]> avroFieldModifiersMap = new HashMap<>();
    /**
     * Target schema for each source data schema; records are built on the schema stored here, not
     * on the recordSchema argument.
     */
    Map<Schema, Schema> srcTgtSchemaMap = new HashMap<>();

    /**
     * method to generate GenericRecord from event
     * Parquet event has data as first column
     */
    @Override
    public GenericRecord generateRecordFromEvent(Object event, Field[] fieldArray, Schema recordSchema) throws Exception {
        GenericRecord record = null;
        Object avroPQEvent = event;
        // A container is unwrapped to its data, and the reflected fields are read from that
        // payload, not from the container.
        if (event instanceof WAEvent) {
            avroPQEvent = ((WAEvent) event).data;
        }

        ParquetEvent pqEvent = (ParquetEvent) avroPQEvent;

        // The incoming recordSchema is replaced by the data schema, which keys both maps; the
        // shared avroFieldModifiers is switched to this schema's array.
        recordSchema = pqEvent.data.getSchema();
        avroFieldModifiers = avroFieldModifiersMap.get(recordSchema);
        Schema tgtSchema = srcTgtSchemaMap.get(recordSchema);

        record = new GenericData.Record(tgtSchema);
        int fieldModifierIterator = 0;

        // Flat copy: the target schema lists the source fields in the same order, with only the
        // optional position field after them, so copying by position puts each value in its
        // matching target slot.
        if (checkReplication(fields)) {
            GenericRecord record_data = (GenericRecord) avroFieldModifiers[0].getModifiedValue(avroPQEvent, fields[0].get(avroPQEvent));
            for (Schema.Field field : record_data.getSchema().getFields()) {
                record.put(field.pos(), record_data.get(field.pos()));
            }

        } else {
            for (Field field : fieldArray) {
                // Null values are skipped and leave the target field unset, but the modifier index
                // still advances so it stays paired with fieldArray.
                if (field.get(avroPQEvent) != null)
                    record.put(field.getName(), avroFieldModifiers[fieldModifierIterator].getModifiedValue(avroPQEvent, field.get(avroPQEvent)));
                fieldModifierIterator++;
            }
        }

        // When e1p is set, a container WAEvent supplies the position. A bare event or a null position
        // is written as a null position, which the nullable union allows.
        if (e1p) {
            String posstring = null;
            if (event instanceof WAEvent && ((WAEvent) event).position != null) {
                // Kryo turns the position into bytes, and Base64 makes them text so they fit the
                // nullable string.
                byte[] position = KryoSingleton.writeImmutableStemma(((WAEvent) event).position);
                posstring = new String(Base64.encodeBase64(position));
            }
            // The metadata record is built on the nested schema taken from the target schema, so
            // it matches whichever builder produced that schema.
            GenericRecord metaRecord = new GenericData.Record(tgtSchema.getField("__striimmetadata").schema());
            metaRecord.put("position", posstring);
            record.put("__striimmetadata", metaRecord);
        }

        return record;
    }

    /**
     * method to check whether the only field of the input is "data"
     */
    private boolean checkReplication(Field[] fields) {
        // The name match ignores case, so a single field named "Data" also selects the flat path.
        if (fields.length == 1 && fields[0].getName().equalsIgnoreCase("data")) {

            return true;
        }
        return false;
    }

    /**
     * method to create schema for input of type "data"
     */
    private String createTgtSchemaOfData(Schema srcSchema, String subject, AvroFieldModifier[] avroFieldModifiersArr) {
        // Only slot 0 is set, and slot 0 is the only one the flat path reads.
        avroFieldModifiersArr[0] = new RecordToRecordModifier();
        // The subject serves as both record name and namespace; createSchemaForTable passes the
        // source namespace here, createTgtSchema passes its subject argument.
        Schema newSchema = Schema.createRecord(subject, null, subject, false);
        ArrayList<Schema.Field> new_list = new ArrayList<Schema.Field>();
        for (Schema.Field f : srcSchema.getFields()) {
            // Each field is rebuilt because an Avro Field already placed in one record schema
            // cannot be added to another; name, type, doc and default are kept.
            Schema.Field ff = new Schema.Field(f.name(), f.schema(), f.doc(), f.defaultVal());
            new_list.add(ff);
        }
        if (e1p) {
            new_list.add(createSchemaFieldForPosition());
        }
        newSchema.setFields(new_list);
        return newSchema.toString();
    }

    /**
     * method to create schema of non data type
     */
    public String createTgtSchemaOfAvroEvent(
            Schema srcSchema, String subject, AvroFieldModifier[] avroFieldModifiersArr) throws Exception {

        // The JSON is built by hand. For fields metadata, data, userdata it yields a nullable
        // string map, the whole source schema inlined as the type of data, and another nullable
        // string map, with MapToAvroStringMapModifier, RecordToRecordModifier and
        // MapToAvroStringMapModifier at the same indexes.
        String schemaStr = "{\"namespace\": \"" + subject + "\",\n" +
                "  \"type\" : \"record\",\n" +
                "  \"name\": \"" + subject + "\",\n" +
                "  \"fields\": [\n";

        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase("metadata") || fields[i].getName().equalsIgnoreCase("userdata")) {
                avroFieldModifiersArr[i] = new MapToAvroStringMapModifier();
                schemaStr += "{\"name\" : \"" + fields[i].getName() + "\", \"type\" : " +
                         "[\"null\" , { \"type\": \"map\",\"values\":[\"null\" , \"string\"] } ] },\n";
            } else {
                schemaStr += "{\n" + "\"name\": \"" + fields[i].getName() + "\",\n" + "\"type\": \n";
                // Every field other than metadata and userdata takes the full source schema as its
                // type.
                String dataOrBeforeSchemaStr = srcSchema.toString();
                avroFieldModifiersArr[i] = new RecordToRecordModifier();
                schemaStr += dataOrBeforeSchemaStr + "\n},\n";
            }
        }

        // Each field entry ends in a comma, so the position field is appended directly and closes
        // the array and the object. Without e1p, the last comma, which is the trailing one, is cut
        // and the array closed.
        if (e1p)
            schemaStr += "{\n" +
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
        else {
            schemaStr = schemaStr.substring(0, schemaStr.lastIndexOf(',')) + "\n]\n}";
        }
        return schemaStr;
    }

    /**
     * method to create avro schema from parquet event datum
     */
    @Override
    public Schema createSchemaForTable(Object event) throws Exception {

        // One modifier slot per input field; the builder called below fills it.
        AvroFieldModifier[] avroFieldModifiersArr = new AvroFieldModifier[fields.length];
        Schema schema_;
        ParquetEvent pqEvent = (ParquetEvent) event;
        Schema srcSchema = pqEvent.data.getSchema();
        String schemaStr;

        if (checkReplication(fields)) { //check for data column schema only for replications
            // The flat path names the target after the source namespace, the other path after
            // recordName.
            schemaStr = createTgtSchemaOfData(srcSchema, srcSchema.getNamespace(), avroFieldModifiersArr);

        } else {
            schemaStr = createTgtSchemaOfAvroEvent(srcSchema, recordName, avroFieldModifiersArr);

        }
        // A source schema seen again overwrites both entries, replacing its earlier modifiers and
        // target schema.
        avroFieldModifiersMap.put(srcSchema, avroFieldModifiersArr);
        schema_ = new Schema.Parser().parse(schemaStr);
        srcTgtSchemaMap.put(srcSchema, schema_);
        return schema_;
    }

    /**
     * This builds the same shape as the __striimmetadata JSON: record TaldadexMeta_Record with one
     * nullable string named position.
     */
    private Schema.Field createSchemaFieldForPosition() {
        ArrayList<Schema> optionalString = new ArrayList<Schema>();
        // Null comes before string, as in the hand-written JSON, so both builders give the same
        // union order.
        optionalString.add(Schema.create(Schema.Type.NULL));
        optionalString.add(Schema.create(Schema.Type.STRING));
        Schema.Field f1 = new Schema.Field("position", Schema
                .createUnion(optionalString), null, null);
        ArrayList<Schema.Field> new_list2 = new ArrayList<Schema.Field>();
        new_list2.add(f1);
        Schema innerRecord = Schema.createRecord("TaldadexMeta_Record", null, null, false);
        innerRecord.setFields(new_list2);
        Schema.Field innerRecordField = new Schema.Field("__striimmetadata", innerRecord, null, null);
        return innerRecordField;
    }

    @Override
    public Schema createSrcSchema(Object event) throws Exception {
        // This data schema is the key the other methods use for both maps.
        return ((ParquetEvent) event).data.getSchema();
    }

    @Override
    public Schema createTgtSchema(Schema srcSchema, String subject) throws Exception{

        // Same steps as createSchemaForTable, but the caller supplies the source schema and the
        // subject, which names the target in both paths.
        AvroFieldModifier[] avroFieldModifiersArr = new AvroFieldModifier[fields.length];

        String schemaStr;

        if (checkReplication(fields)) { //check for data column schema only for replications
            schemaStr = createTgtSchemaOfData(srcSchema, subject, avroFieldModifiersArr);

        } else {
            schemaStr = createTgtSchemaOfAvroEvent(srcSchema, subject, avroFieldModifiersArr);
        }

        avroFieldModifiersMap.put(srcSchema, avroFieldModifiersArr);
        Schema schema_ = new Schema.Parser().parse(schemaStr);
        srcTgtSchemaMap.put(srcSchema, schema_);
        return schema_;

    }


}
