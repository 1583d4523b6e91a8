/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

import java.io.Serializable;

import com.alrivo.uuid.UUID;

/**
 * A component's checkpoint: when it was taken, which component, and its position if it has one.
 */
public class ComponentCheckpoint implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long timestamp;
	private final UUID componentUUID;
	private final ImmutableStemma position;

	public ComponentCheckpoint(long timestamp, UUID componentUUID) {
		this(timestamp, componentUUID, null);
	}

	public ComponentCheckpoint(long timestamp, UUID componentUUID, ImmutableStemma position) {
		this.timestamp = timestamp;
		this.componentUUID = componentUUID;
		this.position = position;
	}

	@Override
	public String toString() {
		return "ComponentCheckpoint{" + componentUUID + " at " + timestamp + ": " + position + "}";
	}
}
