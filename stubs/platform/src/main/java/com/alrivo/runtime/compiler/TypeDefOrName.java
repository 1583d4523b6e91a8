/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.compiler;

import java.io.Serializable;
import java.util.List;

/**
 * A type given by its name and field definitions.
 */
public class TypeDefOrName implements Serializable {
	private static final long serialVersionUID = 1L;
	public final String typeName;
	public final List<TypeField> typeDef;

	public TypeDefOrName(String typeName, List<TypeField> typeDef) {
		this.typeName = typeName;
		this.typeDef = typeDef;
	}

	@Override
	public String toString() {
		return typeName + " " + typeDef;
	}
}
