/*
 * Builds Avro schemas and records for change events in the native layout. Each event becomes one
 * record holding its data, before image, presence bitmaps, metadata and userdata.
 * createSchemaForTable must run for a table before generateRecordFromEvent sees that table's
 * events: it parses and caches the schema in tableToSchemaMap, and caches a per-table array of
 * field modifiers, index-aligned with the event fields, in avroFieldModifiersForTable. DDL and
 * BEGIN/COMMIT events instead use shared DDLRecord and ControlRecord schemas, which
 * createSchemaForControlRecord caches in the same map. When e1p is set, every schema ends with a
 * sub-record whose position field holds the Base64 text of the Kryo-serialized event position.
 */
package com.taldadex.formatter.schema;

import com.alrivo.common.constants.Constant;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.runtime.BuiltInFunc;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.security.WASecurityManager;
import com.alrivo.ser.KryoSingleton;
import com.alrivo.utils.writers.common.SpecialCharacterUtility;
import com.alrivo.uuid.UUID;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.commons.codec.binary.Base64;

/**
 * Formatter to support formatAs:Native
 */
public class NativeWAEventBinaryFormatter extends BinaryFormatModeImpl {
    /**
     * Converters for DDL events, keyed by event field name. The data array is reduced to a
     * DDLCommand entry, and the metadata and userdata maps become string maps; other fields are
     * left out of the DDLRecord.
     */
    private final Map<String, AvroFieldModifier> ddlEventAvroFieldModifiers = new HashMap<String, AvroFieldModifier>() {{
        put("data", new ObjectArrayToAvroStringMapModifier());
        put("metadata", new MapToAvroStringMapModifier());
        put("userdata", new MapToAvroStringMapModifier());
    }};

    /**
     * Converters for BEGIN/COMMIT events. Only metadata and userdata are copied, because the
     * ControlRecord schema has no data field.
     */
    private final Map<String, AvroFieldModifier> controlEventAvroFieldModifiers = new HashMap<String, AvroFieldModifier>() {{
        put("metadata", new MapToAvroStringMapModifier());
        put("userdata", new MapToAvroStringMapModifier());
    }};
    /**
     * Maps event field names to Avro field names. The two bitmap fields are renamed to the same
     * datapresenceinfo/beforepresenceinfo names that createSchemaForTable writes into the schema.
     */
    private final Map<String, String> nativeRecordFieldNameToRecordNameMapper = new HashMap<String, String>() {{
        put("data", "data");
        put("before", "before");
        put("metadata", "metadata");
        put("userdata", "userdata");
        put("dataPresenceBitMap", "datapresenceinfo");
        put("beforePresenceBitMap", "beforepresenceinfo");
    }};

    /**
     * Per-table caches keyed by the same table name used as the tableToSchemaMap key. Both are
     * filled in createSchemaForTable.
     */
    protected Map<String, AvroFieldModifier[]> avroFieldModifiersForTable = new HashMap<>();
    protected Map<String, Field[]> fieldsOfTable = new HashMap<>();

    @Override
    public GenericRecord generateRecordFromEvent(Object event, Field[] fields, Schema recordSchema) throws Exception {
        GenericRecord record = null;
        WAEvent waEvent;
        // With e1p set, the incoming object is a container and the WAEvent sits in its data field;
        // the container is still needed later to read the position.
        if (e1p)
            waEvent = (WAEvent) ((com.alrivo.runtime.containers.WAEvent) event).data;
        else
            waEvent = (WAEvent) event;
        // OPERATION_TYPE decides the DDL case, and OPERATION decides the BEGIN/COMMIT case;
        // anything else is treated as a row change for a table.
        Object operationType = waEvent.metadata.get(Constant.OPERATION_TYPE);
        String operationName = (String) waEvent.metadata.get(Constant.OPERATION);
        // Attach GenericRecord to respective records as per type
        if (operationType != null && !((String) operationType).isEmpty() && ((String) operationType).equalsIgnoreCase(Constant.DDL_OPERATION)) {
            // The DDLRecord schema must already be cached by createSchemaForControlRecord, because
            // this lookup does not create it.
            recordSchema = tableToSchemaMap.get("DDLRecord");
            record = new GenericData.Record(recordSchema);
            for (Field field : fields) {
                // Only fields that have a DDL converter and a non-null value are written, so the
                // remaining DDLRecord fields keep their default null.
                if (ddlEventAvroFieldModifiers.containsKey(field.getName()) && field.get(waEvent) != null)
                    record.put(field.getName(), ddlEventAvroFieldModifiers.get(field.getName()).getModifiedValue(waEvent, field.get(waEvent)));
            }
        } else if (operationName != null && (operationName.equalsIgnoreCase(Constant.BEGIN_OPERATION) || operationName.equalsIgnoreCase(Constant.COMMIT_OPERATION))) {
            recordSchema = tableToSchemaMap.get("ControlRecord");
            record = new GenericData.Record(recordSchema);
            for (Field field : fields) {
                if (controlEventAvroFieldModifiers.containsKey(field.getName()) && field.get(waEvent) != null)
                    record.put(field.getName(), controlEventAvroFieldModifiers.get(field.getName()).getModifiedValue(waEvent, field.get(waEvent)));
            }
        } else {
            // Row events are looked up by the metadata TableName, which must match the key
            // createSchemaForTable stored.
            String tableName = (String) waEvent.metadata.get("TableName");
            recordSchema = tableToSchemaMap.get(tableName);
            // The modifier at index i was built for fields[i] in createSchemaForTable, so the
            // fields array passed in must keep that same order.
            avroFieldModifiers = avroFieldModifiersForTable.get(tableName);
            record = new GenericData.Record(recordSchema);
            int i = 0;
            for (Field field : fields) {
                if (field.get(waEvent) != null) {
                    // The index advances even for null values, which keeps modifier positions
                    // aligned with field positions.
                    record.put(nativeRecordFieldNameToRecordNameMapper.get(field.getName()), avroFieldModifiers[i].getModifiedValue(waEvent, field.get(waEvent)));
                }
                i++;
            }
        }

        // Adds the position sub-record that the e1p variants of every schema declare, so records
        // built here always match those schemas.
        if (e1p) {
            String posstring = null;
            if (((com.alrivo.runtime.containers.WAEvent) event).position != null) {
                byte[] position = KryoSingleton
                        .writeImmutableStemma(((com.alrivo.runtime.containers.WAEvent) event).position);
                // The serialized position bytes are Base64-encoded so they fit the string-typed
                // position field; a null position stays null.
                posstring = new String(org.apache.commons.codec.binary.Base64.encodeBase64(position));
            }
            GenericRecord metaRecord = new GenericData.Record(recordSchema.getField("__striimmetadata").schema());
            metaRecord.put("position", posstring);
            record.put("__striimmetadata", metaRecord);
        }
        return record;
    }

    /**
     * Returns the field signature of the class pointed by param typeUUID
     *
     * @param typeUUID UUID of the class
     * @return field signature array
     * @throws MetaDataRepositoryException
     * @throws ClassNotFoundException
     */
    protected Field[] getFieldsOfType(UUID typeUUID)
            throws MetaDataRepositoryException, ClassNotFoundException {
        Field[] fieldsOfThisTable = null;

        final MetaInfo.Type dataType = (MetaInfo.Type) MetadataRepository.getINSTANCE().getMetaObjectByUUID(typeUUID,
                WASecurityManager.get().getTOKEN());
        final Class<?> typeClass = ClassLoader.getSystemClassLoader().loadClass(dataType.className);
        // getDeclaredFields lists every field of the class, so the filter below is what limits the
        // result to public columns.
        fieldsOfThisTable = typeClass.getDeclaredFields();
        final List<Field> modifiedFieldList = new ArrayList<>();

        // keep only the public fields, skipping the "mapper" field
        for (Field field : fieldsOfThisTable) {
            // Non-public fields and the field named mapper are dropped. Each remaining field is a
            // column used both for the nested record schema and for the presence bitmaps.
            if (Modifier.isPublic(field.getModifiers()) && !"mapper".equals(field.getName())) {
                modifiedFieldList.add(field);
            }
        }
        fieldsOfThisTable = new Field[modifiedFieldList.size()];
        modifiedFieldList.toArray(fieldsOfThisTable);
        return fieldsOfThisTable;
    }

    protected Map<String, String> getAliasOfType(UUID typeUUID)
            throws MetaDataRepositoryException, ClassNotFoundException {
        // Returns the alias map used when naming columns in the data and before record schemas.
        return BuiltInFunc.getAliasFieldName(typeUUID);
    }

    /**
     * Creates the Avro schema for the table of the incoming event and caches it
     * together with the field modifiers and fields of that table.
     *
     * @param event For which incoming schema is generated
     * @return schema
     */
    @Override
    public Schema createSchemaForTable(Object event) throws Exception {
        WAEvent waEvent = (WAEvent) event;
        Field[] fieldsOfThisTable = null;
        Map<String, String> aliasFieldOfTable = null;
        // Without a typeUUID the column class cannot be resolved, so the schema cannot be built
        // and the method fails early.
        if (waEvent.typeUUID == null) {
            throw new com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException("Incoming WAEvent's typeUUID is null. \"formatAs:Native\" formatting is" +
                    " supported only if typeUUID is present. Please check if the source is CDC Source.");
        }
        try {
            fieldsOfThisTable = getFieldsOfType(waEvent.typeUUID);
            aliasFieldOfTable = getAliasOfType(waEvent.typeUUID);
        } catch (MetaDataRepositoryException | ClassNotFoundException e) {
            // Repository and class-loading failures are rethrown unchecked, with the table name
            // included.
            throw new RuntimeException("Unable to fetch the type for table " +
                    waEvent.metadata.get("TableName") + e);
        }
        Object operationType = waEvent.metadata.get(Constant.OPERATION_TYPE);
        String tableName = (String) waEvent.metadata.get("TableName");
        // For DDL events the key becomes catalog.schema.object when present. For example,
        // CatalogName C, SchemaName S and ObjectName T give C.S.T; without CatalogName it is S.T.
        if (operationType != null && !((String) operationType).isEmpty()
                && ((String) operationType).equalsIgnoreCase(Constant.DDL_OPERATION)) {
            String catalogName = waEvent.metadata.get("CatalogName") != null ?
                    ((String) waEvent.metadata.get("CatalogName")) + "." : "";
            String schemaName = waEvent.metadata.get("SchemaName") != null ?
                    ((String) waEvent.metadata.get("SchemaName")) + "." : "";
            if (waEvent.metadata.get("ObjectName") != null)
                tableName = catalogName + schemaName + ((String) waEvent.metadata.get("ObjectName"));
        }
        if (tableName != null && !tableName.isEmpty()) {
            String modifiedTableName = makeStringAvroSchemaCompatible(tableName);
            // The schema JSON is built by hand. Each field entry ends with a comma, and the
            // trailing comma is handled at the end of the method.
            String schemaStr = "{\"namespace\": \"" + modifiedTableName + "\",\n" +
                    "  \"type\" : \"record\",\n" +
                    "  \"name\": \"" + modifiedTableName + "\",\n" +
                    "  \"fields\": [\n";
            // Sized and indexed like the superclass fields array, so generateRecordFromEvent can
            // select a converter by loop position. Fields that match none of the branches below
            // get no schema entry and a null modifier.
            AvroFieldModifier[] avroFieldModifiersArr = new AvroFieldModifier[fields.length];
            for (int i = 0; i < fields.length; i++) {
                if (!fields[i].getName().equalsIgnoreCase("data") && !fields[i].getName().equalsIgnoreCase("before")) {
                    if (fields[i].getName().equalsIgnoreCase("dataPresenceBitMap") || fields[i].getName().equalsIgnoreCase("beforePresenceBitMap")) {
                        String name = fields[i].getName().equalsIgnoreCase("dataPresenceBitMap") ? "datapresenceinfo" : "beforepresenceinfo";
                        schemaStr += "{\n\"name\": \"" + name + "\",\n" +
                                "\"type\": [\"null\",\n";
                        // Each bitmap becomes a nullable record with one boolean per column. For
                        // columns id and name, the fields part is id:boolean and name:boolean.
                        String bitmapSchemaStr = "{ \"type\" : \"record\",\n" +
                                " \"name\" : \"" + name + "_record\",\n" +
                                " \"namespace\" : \"" + name + "_record\",\n" +
                                "  \"fields\": [\n";
                        for (Field fieldOfData : fieldsOfThisTable) {
                            String fieldName = fieldOfData.getName();
                            fieldName = SpecialCharacterUtility.replaceDollar(fieldName);

                            bitmapSchemaStr += "{ \"name\":\"" + fieldName + "\",\"type\":\"boolean\" },\n";
                        }
                        // Cuts the last trailing comma and closes the fields list and the record.
                        bitmapSchemaStr = bitmapSchemaStr.substring(0, bitmapSchemaStr.lastIndexOf(',')) + "] }";
                        avroFieldModifiersArr[i] = new BitMapToNativeAvroRecordModifier(bitmapSchemaStr, fieldsOfThisTable);
                        schemaStr += bitmapSchemaStr + "\n]\n},\n";

                    } else if ((fields[i].getName().equalsIgnoreCase("userdata")) || (fields[i].getName().equalsIgnoreCase("metadata"))) {
                        avroFieldModifiersArr[i] = new MapToAvroStringMapModifier();
                        schemaStr += "{\"name\" : \"" + fields[i].getName() + "\", \"type\" : [\"null\" , { \"type\": \"map\",\"values\":[\"null\" , \"string\"] } ] },\n";
                    }
                } else {
                    schemaStr += "{\n\"name\": \"" + fields[i].getName() + "\",\n" +
                            "\"type\": [\"null\",\n";

                    // The nested record is named after the field, for example data_record or
                    // before_record.
                    String dataRecordName = fields[i].getName() + "_record";
                    String dataOrBeforeSchemaStr = createSchemaFromFieldArray(fieldsOfThisTable, dataRecordName, dataRecordName, aliasFieldOfTable, null);
                    // The constructor copies avroFieldModifiers, so resetting that variable to
                    // null below does not affect the modifier stored here.
                    avroFieldModifiersArr[i] = new ObjectArrayToNativeAvroRecordModifier(dataOrBeforeSchemaStr, avroFieldModifiers, fieldsOfThisTable);
                    schemaStr += dataOrBeforeSchemaStr + "\n]\n},\n";
                }
            }
            // With e1p set, the trailing comma is kept because the position sub-record entry
            // follows it and closes the schema.
            if (e1p) {
                schemaStr += "{\n"
                        + "\"name\" : \"__striimmetadata\",\n"
                        + "\"type\" : {\n"
                        + "\"type\" : \"record\",\n"
                        + "\"name\" : \"TaldadexMeta_Record\",\n"
                        + "\"fields\" : [ {\n"
                        + "\"name\" : \"position\",\n"
                        + "\"type\" : [ \"null\", \"string\" ]\n"
                        + "} ]\n"
                        + "}\n"
                        + "} ]\n"
                        + "}";
            } else {
                // Without e1p, the comma after the last field is cut before the fields array and
                // the record are closed.
                schemaStr = schemaStr.substring(0,
                        schemaStr.lastIndexOf(',')) + "\n]\n}";
            }
            // resetting the back-end variable before returning;
            avroFieldModifiers = null;
            avroFieldModifiersForTable.put(tableName, avroFieldModifiersArr);
            fieldsOfTable.put(tableName, fieldsOfThisTable);
            // Parsing happens after both caches are filled; a malformed schema string throws here,
            // leaving those cache entries in place but no schema cached.
            Schema schemaForTable = new Schema.Parser().parse(schemaStr);
            tableToSchemaMap.put(tableName, schemaForTable);
            return schemaForTable;
        } else {
            throw new com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException("Incoming WAEvent doesn't have \"tableName\" field in its Metadata. " +
                    "\"formatAS:Native\" will require table name to create schemas. Please check if the source is " +
                    "CDC Source.");
        }

    }

    /**
     * Returns the cached schema for the given subject, creating and caching it when absent.
     *
     * @param subjectName DDLRecord or ControlRecord
     * @return schema of a WAEvent
     */
    @Override
    public Schema createSchemaForControlRecord(String subjectName) {
        // Caches by subject name, so each of DDLRecord and ControlRecord is built once and then
        // reused by generateRecordFromEvent.
        if (!tableToSchemaMap.containsKey(subjectName)) {
            Schema schema = getWAEventSchemaString(subjectName, e1p);
            tableToSchemaMap.put(subjectName, schema);
            return schema;
        }
        return tableToSchemaMap.get(subjectName);
    }

    /**
     * used by createSchemaForControlRecord method to generate schemaString for DDL and control fields
     * the DDL records has additional fields compared to rest of the common WAEvent fields
     * @param recordName set as either DDLRecord or ControlRecord depending on the event
     * @param e1Enabled whether striimeta is required in the output
     * @return parsed schema
     */
    private Schema getWAEventSchemaString(String recordName, boolean e1Enabled) {
        StringBuilder schemaStringBuilder = new StringBuilder("{\"namespace\": " +
                "\"" + recordName + ".avro\",\n" +
                " \"type\" : \"record\",\n" +
                " \"name\": \"" + recordName + "\",\n" +
                " \"fields\": [\n");

        // Each entry ends with a newline and then a comma, so the userdata entry, written without
        // one, closes the list unless the e1 entry adds a leading comma.
        schemaStringBuilder = schemaStringBuilder.append("{\"name\" : \"metadata\", \"type\" : [\"null\" , { \"type\": \"map\",\"values\":[\"null\" , \"string\"] } ] }\n,");
        // Only DDLRecord gets a data map; it carries the DDLCommand text.
        if (recordName.equalsIgnoreCase("DDLRecord")) {
            schemaStringBuilder = schemaStringBuilder.append("{\"name\" : \"data\", \"type\" : [\"null\" , { \"type\": \"map\",\"values\":[\"null\" , \"string\"] } ] }\n,");
        }
        schemaStringBuilder = schemaStringBuilder.append("{\"name\" : \"userdata\", \"type\" : [\"null\" , { \"type\": \"map\",\"values\":[\"null\" , \"string\"] } ] }\n");
        // Adds striimmeta to the schema; its position field holds the event position
        if (e1Enabled) {
            schemaStringBuilder = schemaStringBuilder.append(", {\n"
                    + "\"name\" : \"__striimmetadata\",\n"
                    + "\"type\" : {\n"
                    + "\"type\" : \"record\",\n"
                    + "\"name\" : \"TaldadexMeta_Record\",\n"
                    + "\"fields\" : [ {\n"
                    + "\"name\" : \"position\",\n"
                    + "\"type\" : [ \"null\", \"string\" ]\n"
                    + "} ]\n"
                    + "}\n"
                    + "}");
        }
        schemaStringBuilder = schemaStringBuilder.append("]\n}");
        return new org.apache.avro.Schema.Parser().parse(schemaStringBuilder.toString());
    }
}
