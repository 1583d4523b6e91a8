/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.monitor;

import java.util.HashMap;
import java.util.Map;

import com.alrivo.recovery.SourcePosition;
import com.alrivo.uuid.UUID;

/**
 * Keeps a source's latest position and the bytes it has read, per source component.
 */
public class SourceMetricsCollector {
	private final Map<UUID, SourcePosition> positions = new HashMap<>();
	private final Map<UUID, Long> sourceBytes = new HashMap<>();

	public synchronized void setSourcePosition(SourcePosition position, UUID sourceUUID) {
		positions.put(sourceUUID, position);
	}

	public synchronized void addSourceBytes(long bytes, UUID sourceUUID) {
		sourceBytes.merge(sourceUUID, bytes, Long::sum);
	}

	@Override
	public synchronized String toString() {
		return "SourceMetrics{positions=" + positions + ", bytes=" + sourceBytes + "}";
	}
}
