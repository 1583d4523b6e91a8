/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.classloading;

import java.lang.reflect.Field;
import java.util.Map;

import com.alrivo.intf.Formatter;

/**
 * Makes the formatter named in the "handler" property, for events with the given fields.
 */
public class FormatterLoader {
	private FormatterLoader() {
	}

	/** The formatter class must have a (Map, Field[]) constructor. */
	public static Formatter loadFormatter(Map<String, Object> properties, Field[] fields) throws Exception {
		String handler = String.valueOf(properties.get("handler"));
		Class<?> formatterClass = WALoader.get().loadHandler(handler);
		return (Formatter) formatterClass.getConstructor(Map.class, Field[].class).newInstance(properties, fields);
	}
}
