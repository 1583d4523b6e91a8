/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String helpers for property values.
 */
public class StringUtils {

	/**
	 * Splits "k1=v1, k2=v2" into its pairs, keys and values trimmed, in input order. A part without
	 * the key separator is kept as a key with an empty value; empty parts are skipped.
	 */
	public static Map<String, Object> getKeyValuePairs(String input, String pairSeparator, String keyValueSeparator) {
		Map<String, Object> pairs = new LinkedHashMap<>();
		if (input == null)
			return pairs;
		for (String part : input.split(java.util.regex.Pattern.quote(pairSeparator))) {
			if (part.trim().isEmpty())
				continue;
			int at = part.indexOf(keyValueSeparator);
			if (at < 0)
				pairs.put(part.trim(), "");
			else
				pairs.put(part.substring(0, at).trim(), part.substring(at + keyValueSeparator.length()).trim());
		}
		return pairs;
	}

	/** The value of key as an int; throws NumberFormatException when it is absent or not a number. */
	public static int getInt(Map<String, Object> map, String key) {
		Object value = map.get(key);
		if (value instanceof Number)
			return ((Number) value).intValue();
		return Integer.parseInt(String.valueOf(value).trim());
	}
}
