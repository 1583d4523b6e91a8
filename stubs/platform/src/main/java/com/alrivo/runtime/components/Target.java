/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.alrivo.event.Event;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.PathManager;
import com.alrivo.recovery.Position;
import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.uuid.UUID;

/**
 * The target component that runs a writer; it is the writer's receipt callback and records what
 * the writer acknowledges: the count of acked events, the highest acked positions, the acked
 * event ids and the exceptions reported.
 */
public class Target extends FlowComponent implements ReceiptCallback {
	private static final Logger logger = LogManager.getLogger(Target.class);

	private long ackedEventCount;
	private final PathManager ackedPosition = new PathManager();
	private final List<UUID> ackedEventIDs = new ArrayList<>();
	private final List<Exception> exceptions = new ArrayList<>();

	public Target(MetaInfo.MetaObject metaInfo, Flow flow) {
		super(metaInfo, flow);
	}

	@Override
	public synchronized void ack(int eventCount) {
		ackedEventCount += eventCount;
	}

	@Override
	public synchronized void ack(int eventCount, Position position) {
		ackedEventCount += eventCount;
		ackedPosition.mergeHigherPositions(position);
	}

	/** A missing position acks the events only. */
	@Override
	public synchronized void ack(int eventCount, ImmutableStemma position) {
		ack(eventCount, position == null ? null : position.toPosition());
	}

	@Override
	public synchronized void ack(UUID eventID) {
		ackedEventIDs.add(eventID);
	}

	@Override
	public synchronized void ack(Map<UUID, SourceLeeEntry> leeSamples) {
		if (leeSamples != null)
			ackedEventIDs.addAll(leeSamples.keySet());
	}

	@Override
	public synchronized void notifyException(Exception exception, Event event) {
		logger.error("Writer reported a failure" + (event != null ? " on event " + event : ""), exception);
		exceptions.add(exception);
	}

	@Override
	public synchronized String toString() {
		return "Target{acked=" + ackedEventCount + ", position=" + ackedPosition + ", ids=" + ackedEventIDs.size()
				+ ", exceptions=" + exceptions.size() + "}";
	}
}
