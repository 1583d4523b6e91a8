/*
 * Builds a value list by reflectively reading one Field per map entry, in the map's iteration
 * order. Fields declared on StaticValue are read from the StaticValue stored under the same key
 * and added untrimmed. Every other field is read from the event and added as its trimmed toString,
 * with null kept as null.
 */
package com.alrivo.source.lib.utils.lookup;

import com.alrivo.event.Event;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TypedEventLookup implements EventLookup {
	private Map<String, Field> tokenNameFieldMap = null;
	private Map<String, StaticValue> staticValues = null;

	public TypedEventLookup(Map<String, Field> eventLookupData, Map<String, StaticValue> staticValues) {
		this.tokenNameFieldMap = eventLookupData;
		this.staticValues = staticValues;
	}

	@Override
	public List<Object> get(Event event) throws Exception {
		List<Object> dataList = new ArrayList<Object>();

		for (Map.Entry<String, Field> entry : tokenNameFieldMap.entrySet()) {
			// Fields declared on StaticValue are read from the matching static value, not the event
			if (entry.getValue().getDeclaringClass().equals(StaticValue.class)) {
				// When staticValues has no entry for the key, Field.get receives null and throws
				// NullPointerException for this instance field.
				dataList.add(entry.getValue().get(staticValues.get(entry.getKey())));
			} else {
				Object value = entry.getValue().get(event);
				String stringValue = null;
				if (value != null) {
					// Trimming turns a field value of " x " into "x".
					stringValue = value.toString().trim();
				}
				dataList.add(stringValue);
			}
		}

		return dataList;
	}
}
