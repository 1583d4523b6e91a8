/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

import java.util.Map;
import java.util.TreeMap;

/**
 * A source position made of one position per partition (for example per table). Two compare by
 * the first partition, in key order, where both have a position that differs, then by partition count.
 */
public class PartitionedSourcePosition extends SourcePosition {
	private static final long serialVersionUID = 1L;

	private final Map<String, SourcePosition> positions = new TreeMap<>();

	public boolean isEmpty() {
		return positions.isEmpty();
	}

	public SourcePosition get(String partition) {
		return positions.get(partition);
	}

	public void put(String partition, SourcePosition position) {
		positions.put(partition, position);
	}

	@Override
	public int compareTo(SourcePosition other) {
		PartitionedSourcePosition o = (PartitionedSourcePosition) other;
		int result = Integer.compare(positions.size(), o.positions.size());
		for (Map.Entry<String, SourcePosition> e : positions.entrySet()) {
			SourcePosition theirs = o.positions.get(e.getKey());
			if (theirs == null)
				continue;
			int c = e.getValue().compareTo(theirs);
			if (c != 0)
				return c;
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PartitionedSourcePosition && positions.equals(((PartitionedSourcePosition) o).positions);
	}

	@Override
	public int hashCode() {
		return positions.hashCode();
	}

	@Override
	public String toString() {
		return positions.toString();
	}
}
