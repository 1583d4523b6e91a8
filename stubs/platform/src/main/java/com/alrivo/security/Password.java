/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.security;

import java.io.Serializable;

/**
 * A password property value. The stand-in keeps the plain text.
 */
public class Password implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String plain;

	public Password() {
		this(null);
	}

	public Password(String plain) {
		this.plain = plain;
	}

	public String getPlain() {
		return plain;
	}

	/** The plain text of a property value that is a Password or a plain string; null stays null. */
	public String extractPassword(Object value) {
		if (value instanceof Password)
			return ((Password) value).getPlain();
		return value == null ? null : value.toString();
	}

	@Override
	public String toString() {
		return "********";
	}
}
