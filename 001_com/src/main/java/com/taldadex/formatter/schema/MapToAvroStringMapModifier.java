package com.taldadex.formatter.schema;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts a map field (metadata, userdata and other Map fields) into the Avro map of nullable
 * strings: keys and non-null values become their string form, null values stay null.
 */
class MapToAvroStringMapModifier extends AvroFieldModifier {

	@Override
	public Map<String, String> getModifiedValue(Object event, Object fieldValue) {
		if (fieldValue == null) return null;
		// LinkedHashMap keeps the source map's iteration order.
		Map<String, String> stringMap = new LinkedHashMap<>();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) fieldValue).entrySet()) {
			Object value = entry.getValue();
			stringMap.put(String.valueOf(entry.getKey()), value != null ? value.toString() : null);
		}
		return stringMap;
	}
}
