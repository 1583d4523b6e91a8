/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

import java.io.Serializable;
import java.util.Objects;

import com.alrivo.uuid.UUID;

/**
 * One path of a position: the component and distribution it comes from, its low and high source
 * positions, and whether a restart resumes at ("^") or after ("@") it.
 */
public class ImmutableStemma implements Serializable {
	private static final long serialVersionUID = 1L;

	final UUID componentUUID;
	final String distributionID;
	final SourcePosition lowSourcePosition;
	final SourcePosition highSourcePosition;
	final String atOrAfter;

	ImmutableStemma(UUID componentUUID, String distributionID, SourcePosition low, SourcePosition high, String atOrAfter) {
		this.componentUUID = componentUUID;
		this.distributionID = distributionID;
		this.lowSourcePosition = low;
		this.highSourcePosition = high;
		this.atOrAfter = atOrAfter;
	}

	public static ImmutableStemma from(UUID componentUUID, String distributionID, SourcePosition low,
			SourcePosition high, String atOrAfter) {
		return new ImmutableStemma(componentUUID, distributionID, low, high, atOrAfter);
	}

	/** A position holding only this path. */
	public Position toPosition() {
		Position position = new Position();
		position.paths.put(pathKey(), this);
		return position;
	}

	String pathKey() {
		return componentUUID + "/" + distributionID;
	}

	/** Compares the high positions; a missing one is the lowest. */
	static int compareHigh(SourcePosition a, SourcePosition b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		return a.compareTo(b);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImmutableStemma))
			return false;
		ImmutableStemma s = (ImmutableStemma) o;
		return Objects.equals(componentUUID, s.componentUUID) && Objects.equals(distributionID, s.distributionID)
				&& Objects.equals(lowSourcePosition, s.lowSourcePosition)
				&& Objects.equals(highSourcePosition, s.highSourcePosition) && Objects.equals(atOrAfter, s.atOrAfter);
	}

	@Override
	public int hashCode() {
		return Objects.hash(componentUUID, distributionID, lowSourcePosition, highSourcePosition, atOrAfter);
	}

	@Override
	public String toString() {
		return "[" + pathKey() + " " + atOrAfter + " low=" + lowSourcePosition + " high=" + highSourcePosition + "]";
	}
}
