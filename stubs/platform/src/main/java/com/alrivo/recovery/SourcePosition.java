/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

import java.io.Serializable;

/**
 * A point in a source's input; positions of one source compare by how far they are.
 */
public abstract class SourcePosition implements Serializable, Comparable<SourcePosition> {
	private static final long serialVersionUID = 1L;

	@Override
	public abstract int compareTo(SourcePosition other);

	public String toHumanReadableString() {
		return toString();
	}
}
