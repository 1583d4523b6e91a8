/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc;

import java.lang.reflect.Field;
import java.util.Map;

import com.alrivo.intf.Formatter;

/**
 * Base of the formatters: the formatter's properties and the fields of the events it formats.
 */
public abstract class BaseFormatter implements Formatter {
	protected final Map<String, Object> properties;
	protected final Field[] fields;

	protected BaseFormatter(Map<String, Object> properties, Field[] fields) {
		this.properties = properties;
		this.fields = fields;
	}

	/** True when the formatter writes both a header and a footer around the events of a file. */
	public boolean hasValidHeaderAndFooter() {
		try {
			byte[] header = addHeader();
			byte[] footer = addFooter();
			return header != null && header.length > 0 && footer != null && footer.length > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
