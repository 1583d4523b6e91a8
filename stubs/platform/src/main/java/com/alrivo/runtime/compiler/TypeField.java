/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.compiler;

import java.io.Serializable;

/**
 * A field of a type definition: name, alias (the source column name), type and whether it is a key.
 */
public class TypeField implements Serializable {
	private static final long serialVersionUID = 1L;
	public final String fieldName;
	public final String alias;
	public final TypeName fieldType;
	public final boolean isPartOfKey;

	public TypeField(String fieldName, String alias, TypeName fieldType, boolean isPartOfKey) {
		this.fieldName = fieldName;
		this.alias = alias;
		this.fieldType = fieldType;
		this.isPartOfKey = isPartOfKey;
	}

	@Override
	public String toString() {
		return fieldName + " " + fieldType + (isPartOfKey ? " KEY" : "");
	}
}
