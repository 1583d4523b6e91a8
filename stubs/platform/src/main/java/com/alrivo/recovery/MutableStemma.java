/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

/**
 * A path position that only moves forward: mergeHigher keeps the higher of itself and the given
 * position of the same path.
 */
public class MutableStemma {
	private ImmutableStemma current;

	private MutableStemma(ImmutableStemma start) {
		this.current = start;
	}

	public static MutableStemma from(ImmutableStemma start) {
		return new MutableStemma(start);
	}

	/** Takes the given position when it is of the same path and higher; others are ignored. */
	public void mergeHigher(ImmutableStemma other) {
		if (other == null)
			return;
		if (current == null) {
			current = other;
		} else if (current.pathKey().equals(other.pathKey())
				&& ImmutableStemma.compareHigh(other.highSourcePosition, current.highSourcePosition) > 0) {
			current = other;
		}
	}

	public Position toPosition() {
		return current == null ? new Position() : current.toPosition();
	}

	@Override
	public String toString() {
		return String.valueOf(current);
	}
}
