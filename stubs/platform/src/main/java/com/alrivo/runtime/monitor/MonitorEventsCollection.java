/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.monitor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values components report in one monitoring round; a later value of a type replaces the
 * earlier one.
 */
public class MonitorEventsCollection {
	private final Map<MonitorEvent.Type, Object> values = new LinkedHashMap<>();

	public synchronized void add(MonitorEvent.Type type, Object value) {
		values.put(type, value);
	}

	@Override
	public synchronized String toString() {
		return values.toString();
	}
}
