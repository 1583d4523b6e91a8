/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.uuid;

import java.io.Serializable;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Time-based identifier of platform objects and events: the high word holds the creation time, the
 * low word a random node part. Printed in the usual 8-4-4-4-12 hex form.
 */
public class UUID implements Serializable, Comparable<UUID> {
	private static final long serialVersionUID = 1L;

	private final long time;
	private final long clockSeqAndNode;

	public UUID(long currentTime) {
		this.time = currentTime;
		this.clockSeqAndNode = ThreadLocalRandom.current().nextLong();
	}

	public UUID(UUID other) {
		this.time = other.time;
		this.clockSeqAndNode = other.clockSeqAndNode;
	}

	@Override
	public int compareTo(UUID o) {
		int c = Long.compare(time, o.time);
		return c != 0 ? c : Long.compare(clockSeqAndNode, o.clockSeqAndNode);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UUID))
			return false;
		UUID other = (UUID) o;
		return time == other.time && clockSeqAndNode == other.clockSeqAndNode;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(time) * 31 + Long.hashCode(clockSeqAndNode);
	}

	@Override
	public String toString() {
		return new java.util.UUID(time, clockSeqAndNode).toString();
	}
}
