/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alrivo.uuid.UUID;

/**
 * A set of paths, at most one per component and distribution.
 */
public class Position implements Serializable {
	private static final long serialVersionUID = 1L;

	final Map<String, ImmutableStemma> paths = new LinkedHashMap<>();

	Position() {
	}

	/** The lowest low source position among the paths of the component, or null. */
	public SourcePosition getLowSourcePositionForComponent(UUID componentUUID) {
		SourcePosition lowest = null;
		for (ImmutableStemma path : paths.values()) {
			if (componentUUID != null && componentUUID.equals(path.componentUUID) && path.lowSourcePosition != null
					&& (lowest == null || path.lowSourcePosition.compareTo(lowest) < 0)) {
				lowest = path.lowSourcePosition;
			}
		}
		return lowest;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Position && paths.equals(((Position) o).paths);
	}

	@Override
	public int hashCode() {
		return paths.hashCode();
	}

	@Override
	public String toString() {
		return "Position" + paths.values();
	}
}
