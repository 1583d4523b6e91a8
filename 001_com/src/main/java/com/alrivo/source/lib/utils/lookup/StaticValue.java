/*
 * Holds a single string value, set only through the package-private constructor.
 */
package com.alrivo.source.lib.utils.lookup;

public class StaticValue {
	public String value;

	StaticValue(String string) {
		this.value = string;
	}
}
