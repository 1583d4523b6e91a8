/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.classloading;

import java.util.Map;

import com.alrivo.intf.Parser;
import com.alrivo.uuid.UUID;

/**
 * Makes the parser a source names in its "handler" property.
 */
public class ParserLoader {
	private ParserLoader() {
	}

	/** The parser class must have a (Map, UUID) constructor. */
	public static Parser createParser(Map<String, Object> properties, UUID sourceUUID) throws Exception {
		String handler = String.valueOf(properties.get("handler"));
		Class<?> parserClass = WALoader.get().loadHandler(handler);
		return (Parser) parserClass.getConstructor(Map.class, UUID.class).newInstance(properties, sourceUUID);
	}
}
