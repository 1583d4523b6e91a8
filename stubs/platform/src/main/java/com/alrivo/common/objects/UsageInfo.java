/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.common.objects;

import java.util.Collection;
import java.util.Map;

/**
 * Estimates the memory an object takes, for event size accounting.
 */
public class UsageInfo {
	private static final long OBJECT_HEADER = 16;

	public static long sizeOf(boolean value) {
		return 1;
	}

	public static long sizeOf(String value) {
		return value == null ? 0 : OBJECT_HEADER + 24 + 2L * value.length();
	}

	public static long sizeOf(Object value) {
		if (value == null)
			return 0;
		if (value instanceof String)
			return sizeOf((String) value);
		if (value instanceof Boolean || value instanceof Byte)
			return OBJECT_HEADER + 1;
		if (value instanceof Short || value instanceof Character)
			return OBJECT_HEADER + 2;
		if (value instanceof Integer || value instanceof Float)
			return OBJECT_HEADER + 4;
		if (value instanceof Number)
			return OBJECT_HEADER + 8;
		if (value instanceof byte[])
			return OBJECT_HEADER + ((byte[]) value).length;
		if (value instanceof Object[]) {
			long size = OBJECT_HEADER + 8L * ((Object[]) value).length;
			for (Object o : (Object[]) value)
				size += sizeOf(o);
			return size;
		}
		if (value instanceof Map) {
			long size = OBJECT_HEADER + 32;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				size += 32 + sizeOf(e.getKey()) + sizeOf(e.getValue());
			return size;
		}
		if (value instanceof Collection) {
			long size = OBJECT_HEADER + 24;
			for (Object o : (Collection<?>) value)
				size += 8 + sizeOf(o);
			return size;
		}
		return OBJECT_HEADER + 16;
	}
}
