/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc;

import java.lang.reflect.Field;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Formats an event as one JSON object with a member per field. With EventsAsArrayOfJsonObjects
 * the file is a JSON array: "[" as header, "]" as footer.
 */
public class JSONFormatter extends BaseFormatter {
	private final boolean asArray;

	public JSONFormatter(Map<String, Object> properties, Field[] fields) {
		super(properties, fields);
		Object asArrayValue = properties.get("EventsAsArrayOfJsonObjects");
		this.asArray = asArrayValue != null && Boolean.parseBoolean(asArrayValue.toString());
	}

	@Override
	public byte[] format(Object event) throws Exception {
		JSONObject json = new JSONObject();
		for (Field field : fields) {
			json.put(field.getName(), toJson(field.get(event)));
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Object toJson(Object value) {
		if (value == null)
			return JSONObject.NULL;
		if (value.getClass().isArray() && !(value instanceof byte[])) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++)
				array.put(toJson(Array.get(value, i)));
			return array;
		}
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				object.put(String.valueOf(e.getKey()), toJson(e.getValue()));
			return object;
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof String)
			return value;
		if (value instanceof JsonNode)
			return new JSONTokener(value.toString()).nextValue();
		return value.toString();
	}

	@Override
	public byte[] addHeader() {
		return asArray ? "[".getBytes(StandardCharsets.UTF_8) : new byte[0];
	}

	@Override
	public byte[] addFooter() {
		return asArray ? "]".getBytes(StandardCharsets.UTF_8) : new byte[0];
	}
}
