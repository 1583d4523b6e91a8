/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Maps for property sets.
 */
public class MapFactory {

	/** An empty map whose String keys match regardless of case. */
	public static <V> Map<String, V> makeCaseInsensitiveMap() {
		return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	}
}
