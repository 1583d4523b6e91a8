/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.utils;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts JSON objects to Avro: infers a record schema from a JSON object, and fills a record of
 * a schema from a JSON object. Every inferred field is nullable; a field whose JSON name is not a
 * valid Avro name keeps the JSON name in its "jsonName" property.
 */
public class JSONToAvro {
	private static final String JSON_NAME = "jsonName";
	private static final Schema NULL = Schema.create(Schema.Type.NULL);

	public Schema retrieveSchemaFromJSON(String json) {
		return recordSchema("Record", new JSONObject(json));
	}

	public GenericRecord jsonToGenericRecord(Schema schema, String json) {
		return (GenericRecord) convert(schema, new JSONObject(json));
	}

	private Schema recordSchema(String name, JSONObject obj) {
		List<Schema.Field> fields = new ArrayList<>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			String fieldName = avroName(key);
			Schema type = Schema.createUnion(Arrays.asList(NULL, valueSchema(name + "_" + fieldName, obj.get(key))));
			Schema.Field field = new Schema.Field(fieldName, type, null, Schema.Field.NULL_DEFAULT_VALUE);
			if (!fieldName.equals(key))
				field.addProp(JSON_NAME, key);
			fields.add(field);
		}
		return Schema.createRecord(name, null, null, false, fields);
	}

	private Schema valueSchema(String name, Object value) {
		if (value instanceof JSONObject)
			return recordSchema(name, (JSONObject) value);
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			Object first = array.length() > 0 ? array.get(0) : null;
			return Schema.createArray(Schema.createUnion(Arrays.asList(NULL, valueSchema(name + "_item", first))));
		}
		if (value instanceof Boolean)
			return Schema.create(Schema.Type.BOOLEAN);
		if (value instanceof Integer || value instanceof Long || value instanceof java.math.BigInteger)
			return Schema.create(Schema.Type.LONG);
		if (value instanceof Number)
			return Schema.create(Schema.Type.DOUBLE);
		return Schema.create(Schema.Type.STRING);
	}

	private static String avroName(String name) {
		String valid = name.replaceAll("[^A-Za-z0-9_]", "_");
		return valid.isEmpty() || Character.isDigit(valid.charAt(0)) ? "_" + valid : valid;
	}

	private Object convert(Schema schema, Object value) {
		if (value == null || value == JSONObject.NULL)
			return null;
		switch (schema.getType()) {
		case UNION:
			for (Schema branch : schema.getTypes()) {
				if (branch.getType() != Schema.Type.NULL)
					return convert(branch, value);
			}
			return null;
		case RECORD:
			JSONObject obj = (JSONObject) value;
			GenericData.Record record = new GenericData.Record(schema);
			for (Schema.Field field : schema.getFields()) {
				String jsonName = field.getProp(JSON_NAME) != null ? field.getProp(JSON_NAME) : field.name();
				record.put(field.name(), convert(field.schema(), obj.opt(jsonName)));
			}
			return record;
		case ARRAY:
			JSONArray array = (JSONArray) value;
			List<Object> items = new ArrayList<>(array.length());
			for (int i = 0; i < array.length(); i++)
				items.add(convert(schema.getElementType(), array.get(i)));
			return items;
		case MAP:
			JSONObject entries = (JSONObject) value;
			Map<String, Object> map = new HashMap<>();
			for (String key : entries.keySet())
				map.put(key, convert(schema.getValueType(), entries.get(key)));
			return map;
		case BOOLEAN:
			return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
		case INT:
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
		case LONG:
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
		case FLOAT:
			return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString());
		case DOUBLE:
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
		default:
			return value.toString();
		}
	}
}
