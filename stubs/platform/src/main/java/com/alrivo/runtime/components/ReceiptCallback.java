/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.components;

import java.util.Map;

import com.alrivo.event.Event;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.Position;
import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.uuid.UUID;

/**
 * How a writer tells the platform that events are done with, or that it failed.
 */
public interface ReceiptCallback {
	void ack(int eventCount);

	void ack(int eventCount, Position position);

	void ack(int eventCount, ImmutableStemma position);

	void ack(UUID eventID);

	void ack(Map<UUID, SourceLeeEntry> leeSamples);

	void notifyException(Exception exception, Event event);
}
