/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.compiler;

import java.io.Serializable;

/**
 * The type of a field: a class name and the number of array dimensions.
 */
public class TypeName implements Serializable {
	private static final long serialVersionUID = 1L;
	public final String name;
	public final int array_dimensions;

	public TypeName(String name, int array_dimensions) {
		this.name = name;
		this.array_dimensions = array_dimensions;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name);
		for (int i = 0; i < array_dimensions; i++)
			sb.append("[]");
		return sb.toString();
	}
}
