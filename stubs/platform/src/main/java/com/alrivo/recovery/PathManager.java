/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects paths, keeping for each component and distribution the one with the higher position.
 */
public class PathManager {
	private final Map<String, ImmutableStemma> paths = new LinkedHashMap<>();

	public PathManager() {
	}

	public PathManager(PathManager other) {
		paths.putAll(other.paths);
	}

	public void mergeHigherPositions(Position position) {
		if (position == null)
			return;
		for (Map.Entry<String, ImmutableStemma> e : position.paths.entrySet()) {
			ImmutableStemma mine = paths.get(e.getKey());
			if (mine == null || ImmutableStemma.compareHigh(e.getValue().highSourcePosition, mine.highSourcePosition) > 0) {
				paths.put(e.getKey(), e.getValue());
			}
		}
	}

	public Position toPosition() {
		Position position = new Position();
		position.paths.putAll(paths);
		return position;
	}

	@Override
	public String toString() {
		return "PathManager" + paths.values();
	}
}
