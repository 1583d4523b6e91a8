/*
 * Derives Avro record schemas from the reflected fields of event classes, turns event objects into
 * GenericRecords that fit them, encodes those records as Avro binary and registers schemas with a
 * schema registry. createSchemaFromFieldArray writes the schema JSON and also fills
 * avroFieldModifiers with one converter per field position. generateRecordFromEvent reads that
 * array, so it needs the same field array after the schema is built. createTgtSchema combines the
 * fields field with a source record schema that createSrcSchema takes from an event payload.
 * Registration sets a subject's compatibility to NONE when none is set, then returns the registry
 * id.
 */
package com.taldadex.formatter.schema;

import com.taldadex.io.target.commons.exception.exceptions.FileIOException;
import com.taldadex.io.target.commons.exception.exceptions.FormatException;
import com.taldadex.kafka.schemaregistry.SchemaRegistry;
import com.taldadex.kafka.schemaregistry.SchemaRegistryConstants;
import com.alrivo.event.SimpleEvent;
import com.alrivo.runtime.TypeGenerator;
import com.alrivo.source.kafka.AvroDeserializer;
import com.alrivo.utils.writers.common.SpecialCharacterUtility;
import com.alrivo.uuid.UUID;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.Period;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.DirectBinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class BinaryFormatModeImpl {

	//Array to hold the extended mappers for Map, Array, Blob and Clob Types
	protected AvroFieldModifier[] avroFieldModifiers = null;

	// Flag to track if we need to pass extended data in event payload
	public boolean e1p = false;

	/**
	 * Maps a top-level field index to the public fields collected from that field's nested type;
	 * filled while building schemas and never cleared.
	 */
	private Map<Integer, Field[]> nestedFieldMap = null;

	public boolean isSchemaRegistryEnabled = false;
	public String schemaFileName = null;


	/**
	 * Encoding that createSchemaFile writes with; set it through setCharset before that call.
	 */
	public String charset;
	/**
	 * Event fields that createTgtSchema builds the target schema from; must be set before that
	 * call.
	 */
	public Field[] fields;

	public Schema schema;

	/**
	 * Schemas keyed by the raw table name; getSchemaRegistryId(String, ...) registers the entry
	 * for its table, so the entry must exist first.
	 */
	public Map<String, Schema> tableToSchemaMap = new HashMap<String, Schema>();

	private Logger logger = LogManager.getLogger(BinaryFormatModeImpl.class);

	/**
	 * Running total of bytes returned by getByteArrayFromRecord over all calls.
	 */
	private int totalbytes = 0;

	public String recordName;
	
	public boolean isSubjectNameStrategyConfigured;

	/**
	 * Splits on dots, passes each segment through TypeGenerator.getValidJavaIdentifierName and
	 * rejoins with dots, then replaces dollar signs, so a dotted table name keeps its dotted form;
	 * StringTokenizer drops empty segments, so a..b is handled like a.b.
	 */
	public String makeStringAvroSchemaCompatible(String actualString) {
		String modified = "";
		if (actualString.contains(".")) {
			StringTokenizer tokenizer = new StringTokenizer(actualString, ".");
			while (tokenizer.hasMoreTokens()) {
				if (!modified.isEmpty()) {
					modified = modified + "." + TypeGenerator.getValidJavaIdentifierName(tokenizer.nextToken());
				} else {
					modified = TypeGenerator.getValidJavaIdentifierName(tokenizer.nextToken());
				}
			}
		} else {
			modified = TypeGenerator.getValidJavaIdentifierName(actualString);
		}
		modified = SpecialCharacterUtility.replaceDollar(modified);
		return modified;
	}

	/**
	 * Avro map with nullable string values, declared for any java.util.Map field.
	 */
	private final String mapStringType = "{ \"type\": \"map\","
			+ "\"values\":[ \"null\" , \"string\"] }";

	/**
	 * Avro array of nullable strings, declared for Object[] and java.sql.Array fields.
	 */
	private final String stringArrayType = "{ \"type\": \"array\","
			+ "\"items\":[ \"null\" , \"string\"] }";
	public AvroDeserializer deserializer;

	/**
	 * Builds an Avro record JSON with one field per non-null entry of fieldArray, and rebuilds
	 * avroFieldModifiers so slot i holds the converter for fieldArray[i], or null when the value
	 * is stored as is. Null entries produce no field but keep their slot, which
	 * generateRecordFromEvent relies on. The namespace gets a _namespace suffix: recordName orders
	 * with nameSpace orders gives full name orders_namespace.orders.
	 */
	public String createSchemaFromFieldArray(Field[] fieldArray, String recordName, String nameSpace,
			Map<String, String> fieldAlias, Schema appendSchema) {
		String fieldsStr = null;
		// Replacing the array drops converters from any earlier call, so records must be generated
		// with the field array of the latest build.
		avroFieldModifiers = new AvroFieldModifier[fieldArray.length];
		recordName = SpecialCharacterUtility.replaceDollar(recordName);
		nameSpace = SpecialCharacterUtility.replaceDollar(nameSpace);
		String header = "{\n  \"namespace\": \"" + nameSpace + "_namespace\"," + "\n  \"type\" : \"record\","
				+ "\n  \"name\": \"" + recordName + "\"," + "\n  \"fields\": [\n";
		logger.info("Creating Schema, incoming types are: \n");
		for (Integer fieldIndex = 0; fieldIndex < fieldArray.length; fieldIndex++) {
			if (fieldArray[fieldIndex] != null) {
				String name = fieldArray[fieldIndex].getName();
				name = SpecialCharacterUtility.replaceDollar(name);
				String type = fieldArray[fieldIndex].getType().getName();
				logger.info("Field type {}: {}",fieldIndex,type);
				// Handle arrays and maps
				if (fieldArray[fieldIndex].getType().isArray()) {
					if (fieldArray[fieldIndex].getType() == Object[].class) {
						type = stringArrayType;

						Schema arraySchema = new Schema.Parser().parse(type);
						avroFieldModifiers[fieldIndex] = ArrayToAvroArrayModifier
								.getArrayModifier(arraySchema, fieldArray[fieldIndex].getType());
					} else if (fieldArray[fieldIndex].getType() == String[].class
							|| fieldArray[fieldIndex].getType() == Integer[].class
							|| fieldArray[fieldIndex].getType() == Double[].class
							|| fieldArray[fieldIndex].getType() == Long[].class
							|| fieldArray[fieldIndex].getType() == Boolean[].class
							|| fieldArray[fieldIndex].getType() == Float[].class
							|| fieldArray[fieldIndex].getType() == int[].class
							|| fieldArray[fieldIndex].getType() == long[].class
							|| fieldArray[fieldIndex].getType() == double[].class
							|| fieldArray[fieldIndex].getType() == boolean[].class
							|| fieldArray[fieldIndex].getType() == float[].class
							) {
						// The element type comes from the lowercased simple name: Integer[] gives
						// integer[] and maps to int, while Long[] gives long[] and is cut at the
						// bracket to long, as are primitive arrays such as double[].
						String typename = fieldArray[fieldIndex].getType().getSimpleName().toLowerCase();
						if (typename.contains("integer")) {
							typename = "int";
						}else if (typename.contains("java.lang")) {
							typename = typename.substring(typename.lastIndexOf('.')+1, typename.indexOf('['));	
						} else {
							typename = typename.substring(0, typename.indexOf('['));	
						}
						type = "{\"type\": \"array\", \"items\": [\"null\",\"" + typename + "\"]}";

						Schema arraySchema = new Schema.Parser().parse(type);
						avroFieldModifiers[fieldIndex] = ArrayToAvroArrayModifier
								.getArrayModifier(arraySchema, fieldArray[fieldIndex].getType());
					} else if (fieldArray[fieldIndex].getType() == byte[].class
							|| fieldArray[fieldIndex].getType() == Byte[].class) {
						// Byte arrays become one Base64 string through ByteArrayToStringModifier,
						// not an Avro array.
						type = "\"string\"";
						avroFieldModifiers[fieldIndex] = new ByteArrayToStringModifier();
					}
				} else if (type.equalsIgnoreCase("java.sql.Array")) {
					type = stringArrayType;

					Schema arraySchema = new Schema.Parser().parse(type);
					avroFieldModifiers[fieldIndex] = ArrayToAvroArrayModifier
							.getArrayModifier(arraySchema, fieldArray[fieldIndex].getType());
				} else if (Map.class.isAssignableFrom(fieldArray[fieldIndex].getType())) {
					type = mapStringType;
					avroFieldModifiers[fieldIndex] = new MapToAvroStringMapModifier();
				}
				// Non array types - string, int, double, boolean, float,
				// short, long, byte, date/time types, generic records
				// and nested types
				else if (fieldArray[fieldIndex].getType() == String.class
						|| fieldArray[fieldIndex].getType() == Double.class
						|| fieldArray[fieldIndex].getType() == Long.class
						|| fieldArray[fieldIndex].getType() == Boolean.class
						|| fieldArray[fieldIndex].getType() == Float.class) {
					// Strips the 10-character java.lang. prefix, so java.lang.Double becomes
					// "double" and java.lang.String becomes "string", both Avro primitive names.
					type = type.substring(10);
					type = "\"" + type.toLowerCase() + "\"";
				} else if (fieldArray[fieldIndex].getType() == Integer.class || type.contains("int")) {
					type = "\"int\"";
				} else if (fieldArray[fieldIndex].getType() == Short.class || type.contains("short")
						|| fieldArray[fieldIndex].getType() == Byte.class || type.contains("byte")) {
					// Avro has no short or byte type, so these widen to int through
					// IntegerAvroFieldModifier.
					type = "\"int\"";
					avroFieldModifiers[fieldIndex] = new IntegerAvroFieldModifier();
				} else if (fieldArray[fieldIndex].getType() == DateTime.class
						|| fieldArray[fieldIndex].getType() == LocalDateTime.class
						|| fieldArray[fieldIndex].getType() == ZonedDateTime.class
						|| fieldArray[fieldIndex].getType() == OffsetDateTime.class
						|| fieldArray[fieldIndex].getType() == LocalTime.class
						|| fieldArray[fieldIndex].getType() == LocalDate.class
						|| fieldArray[fieldIndex].getType() == Year.class
						|| fieldArray[fieldIndex].getType() == MonthDay.class
						|| fieldArray[fieldIndex].getType() == Period.class
						|| fieldArray[fieldIndex].getType() == OffsetTime.class
						|| fieldArray[fieldIndex].getType() == UUID.class
						|| fieldArray[fieldIndex].getType() == Object.class
						|| fieldArray[fieldIndex].getType() == YearMonth.class) {
					// Date, time, UUID and plain Object fields are declared as strings and get the
					// base AvroFieldModifier.
					type = "\"string\"";
					avroFieldModifiers[fieldIndex] = new AvroFieldModifier();
				} else if (fieldArray[fieldIndex].getType() == GenericRecord.class) {
					type = "\"string\"";
					// When a source schema is passed, as createTgtSchema does, its JSON is
					// embedded as the field type instead of string.
					if (appendSchema != null) {
						type = appendSchema.toString();
					}
					avroFieldModifiers[fieldIndex] = new RecordToRecordModifier();

				} else {
					// Types whose name starts with wa. become nested records; any other type ends
					// in FormatException.
					if (type.startsWith("wa.")) {
						try {
							// Nested Avro Record Type
							String typeClassName = fieldArray[fieldIndex].getType().getName();
							Class<?> typeClass = ClassLoader.getSystemClassLoader().loadClass(typeClassName);
							// Sized for all declared fields minus one; only public fields other
							// than mapper are stored, and unfilled slots stay null, which the
							// recursive call skips.
							Field[] nestedFieldArray = new Field[typeClass.getDeclaredFields().length - 1];
							int i = 0;
							for (Field field : typeClass.getDeclaredFields()) {
								if (Modifier.isPublic(field.getModifiers()) && !"mapper".equals(field.getName())) {
									nestedFieldArray[i++] = field;
								}
							} 
							if (nestedFieldMap == null) {
								nestedFieldMap = new HashMap<>();

							}
							nestedFieldMap.put(fieldIndex, nestedFieldArray);
							// The recursive call replaces avroFieldModifiers with the nested
							// type's converters, so the outer array is copied first, the nested
							// converters go to NestedTypeToAvroRecord, and the copy is then
							// restored.
							AvroFieldModifier[] tmpAvroFieldModifiers = new AvroFieldModifier[avroFieldModifiers.length];
							for (int i1 = 0; i1 < avroFieldModifiers.length; i1++) {
								tmpAvroFieldModifiers[i1] = avroFieldModifiers[i1];
							}
							// The nested record takes the field name as both record name and
							// namespace.
							type = createSchemaFromFieldArray(nestedFieldArray, name, name, fieldAlias, appendSchema);
							tmpAvroFieldModifiers[fieldIndex] = new NestedTypeToAvroRecord(type, avroFieldModifiers,
									nestedFieldArray);
							avroFieldModifiers = tmpAvroFieldModifiers;
						} catch (ClassNotFoundException e) {
							throw new RuntimeException("Unable to create schema for the given type " + type + ".", e);
						}
					} else {
						throw new FormatException(
								"Suitable Avro type not found for field - " + name + " with " + type,
								"Please ensure the incoming" + "field is convertible to an avro type");
					}
				}

				String aliasName = null;
				// Aliases are looked up by the Java field name before dollar replacement.
				if (fieldAlias != null) {
					aliasName = fieldAlias.get(fieldArray[fieldIndex].getName());
				}

				// Every type is wrapped in a union with null; a String field id gives {"name" :
				// "id", "type" : [ "null" , "string" ] }.
				String fieldLine = "{\"name\" : \"" + name + "\", \"type\" : [ \"null\" , " + type + " ]"
						+ (aliasName == null ? " " : ", \"aliases\" : [\"" + aliasName + "\"] ") + "}";

				if (fieldsStr == null)
					fieldsStr = "    " + fieldLine;
				else
					fieldsStr = fieldsStr + ",\n    " + fieldLine;
			}
		}

		String footer = "\n  ]\n}";

		logger.info("Schema created is \n{}{}{}",header,fieldsStr,footer);

		return header + fieldsStr + footer;
	}
	
	
	public String createSchemaFromFieldArray(Field[] fieldArray, String recordName, String nameSpace) {
		return createSchemaFromFieldArray(fieldArray, recordName, nameSpace, null, null);

	}

	/**
	 * Walks fieldArray in schema-build order so each index matches its avroFieldModifiers slot;
	 * null entries still advance the index. A converter runs only on non-null values, so nulls go
	 * straight into the nullable unions. avroFieldModifiers must come from a
	 * createSchemaFromFieldArray call on this same array, or slots misalign.
	 */
	public GenericRecord generateRecordFromEvent(Object event, Field[] fieldArray, Schema recordSchema) throws Exception {
		GenericRecord record = new GenericData.Record(recordSchema);
		int index = 0;
		for (Field field : fieldArray) {
			if (field != null) {
				field.getType().getName();

				if (avroFieldModifiers[index] != null && field.get(event) != null) {
					record.put(field.getName(), avroFieldModifiers[index].getModifiedValue(event, field.get(event)));
				} else {
					record.put(field.getName(), field.get(event));
				}
			}
			index++;
		}
		return record;
	}

	public Schema createSchemaForTable(Object event) throws Exception {
		return null;
	}

	public Schema createSchemaForControlRecord(String subjectName){

		return null;
	}

	/**
	 * Writes only the datum in Avro binary through an unbuffered encoder, so after flush the
	 * stream holds all the bytes; no header or schema id is added.
	 */
	public byte[] getByteArrayFromRecord(GenericRecord record) throws IOException {
		DatumWriter<GenericRecord> datumWriter = new SpecificDatumWriter<GenericRecord>(record.getSchema());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DirectBinaryEncoder binaryEncoder = (DirectBinaryEncoder) EncoderFactory.get().directBinaryEncoder(out, null);
		datumWriter.write(record, binaryEncoder);
		binaryEncoder.flush();
		out.close();
		byte[] serializedBytes = out.toByteArray();
		out = null;
		totalbytes+= serializedBytes.length;
		return serializedBytes;
	}

	/**
	 * Writes the schema text in charset and returns the path. Every failure, including the
	 * empty-name check, is caught and rethrown as FileIOException; the finally block closes the
	 * writer and then the stream.
	 */
	public String createSchemaFile(String schemaFile, String schema) throws Exception {
		FileOutputStream fileOutputStream = null;

		BufferedWriter bw = null;
		try {
			if (schemaFile == null || schemaFile.isEmpty()) {
				throw new com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException(
						"Invalid Schema file name - \"" + schemaFileName
						+ "\". Schema file name cannot be a empty string");
			}

			fileOutputStream = new FileOutputStream(new File(schemaFile));
			bw = new BufferedWriter(new OutputStreamWriter(fileOutputStream, charset));

			bw.write(schema);
			bw.flush();
			return schemaFile;
		} catch (Exception e) {
			throw new FileIOException("Failure in creating the avro schema File (" + schemaFileName + "). ", e);
		} finally {
			if (bw != null) {
				bw.close();
				bw = null;
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
				fileOutputStream = null;
			}
		}
	}

	public void setAvroDeserializer(AvroDeserializer avroDeserializer) {
		this.deserializer = avroDeserializer;
	}

	/**
	 * Registers the tableToSchemaMap entry for tableName under a subject made from the table name
	 * by makeStringAvroSchemaCompatible, and returns the registry id.
	 */
	public Integer getSchemaRegistryId(String tableName, SchemaRegistry schemaRegistryClient) throws Exception {
		String subject = makeStringAvroSchemaCompatible(tableName); // No need
																	// to
																	// replace
																	// dollar
		try {
			// Only a subject with no compatibility set is changed to NONE, so an existing setting
			// is kept; any failure is rethrown as RuntimeException naming the subject.
			if (!schemaRegistryClient.isCompatibilitySet(subject)) {
				schemaRegistryClient.updateCompatibility(subject, SchemaRegistryConstants.Compatibility.NONE);
			}
		} catch (Exception e) {
			throw new RuntimeException(
					"Failure while trying to update the compatibility of subject " + subject + " to NONE", e);
		}

		int id;
		try {
			id = schemaRegistryClient.registerSchema(subject, tableToSchemaMap.get(tableName));
		} catch (Exception e) {
			throw new RuntimeException(
					"Failure while trying to create/retrieve the schema registry id for subject (fully qualified table name) "
							+ subject + " and schema " + tableToSchemaMap.get(subject),
					e);
		}

		if (logger.isInfoEnabled()) {
			logger.info("Table Name : " + tableName + ", Subject Name : " + subject + ", Schema id : " + id);
		}

		return id;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setE1p(boolean e1p) {
		this.e1p = e1p;
	}

	public String getRecordName() {
		return recordName;
	}

	/**
	 * Returns the schema of the first payload element whose class name contains GenericData, such
	 * as a GenericData.Record, or null if none does; the event must be a SimpleEvent.
	 */
	public Schema createSrcSchema(Object event) throws Exception {
		SimpleEvent ev = (SimpleEvent)event;
		for(Object obj : ev.getPayload()) {
			if (obj.getClass().getName().contains("GenericData")) {
				return ((GenericRecord)obj).getSchema();
			}
		}
		return null;
	}

	/**
	 * Passes srcSchema as appendSchema, so any GenericRecord field embeds the source schema; the
	 * parsed result is also kept in schema.
	 */
	public Schema createTgtSchema(Schema srcSchema, String subject) throws Exception{
		String schemaStr = createSchemaFromFieldArray(fields, subject, subject, null, srcSchema);
		Schema sc = new Schema.Parser().parse(schemaStr);
		this.schema = sc;
		return sc;
	}

	/**
	 * The subject is the bare name when it equals the namespace, else the full name; a schema
	 * named orders in namespace orders_namespace gets subject orders_namespace.orders.
	 */
	public Integer getSchemaRegistryId(Schema tgtSchema, SchemaRegistry schemaRegistryClient) throws Exception {


		String subject = tgtSchema.getName();
		if (!tgtSchema.getName().equals(tgtSchema.getNamespace()))
			subject = tgtSchema.getFullName();

		try {
			if (!schemaRegistryClient.isCompatibilitySet(subject)) {
				schemaRegistryClient.updateCompatibility(subject, SchemaRegistryConstants.Compatibility.NONE);
			}
		} catch (Exception e) {
			throw new RuntimeException(
					"Failure while trying to update the compatibility of subject " + subject + " to NONE", e);
		}

		int id;
		try {
			id = schemaRegistryClient.registerSchema(subject, tgtSchema);
		} catch (Exception e) {
			throw new RuntimeException(
					"Failure while trying to create/retrieve the schema registry id for subject (fully qualified table name) "
							+ subject + " and schema " + tableToSchemaMap.get(subject),
					e);
		}

		return id;
	}
	
	/**
	 * Ignores both arguments and returns recordName.
	 */
	public String getDefaultSubjectName(String topicName, Schema srcSchema) {
		return recordName;

	}

	public Schema createSchemaForTable(Object event, String schema) throws Exception {
		return null;
	}

}
