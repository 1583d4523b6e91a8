/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.BufferManagement;

import com.alrivo.proc.events.WAEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A buffer of the events of one transaction. The stand-in keeps them in memory. get() reads them
 * back in chunks, in the order they were put; after the last chunk it returns null once and the
 * next get() reads from the start again.
 */
public class BufferManager {
	private static final int CHUNK_SIZE = 1000;

	private final BufferManagerFactory factory;
	private final String key;
	private final List<WAEvent> events = new ArrayList<>();
	private int readPosition = 0;

	BufferManager(BufferManagerFactory factory, String key) {
		this.factory = factory;
		this.key = key;
	}

	public synchronized void put(WAEvent event) throws IOException {
		events.add(event);
	}

	public synchronized List<WAEvent> get() throws IOException {
		if (readPosition >= events.size()) {
			readPosition = 0;
			return null;
		}
		int end = Math.min(events.size(), readPosition + CHUNK_SIZE);
		List<WAEvent> chunk = new ArrayList<>(events.subList(readPosition, end));
		readPosition = end;
		return chunk;
	}

	/** Drops the events; for the buffer of a whole folder (no transaction key), those of all its buffers. */
	public synchronized void clear() {
		events.clear();
		readPosition = 0;
		if (key == null)
			factory.clearAll();
	}

	/** Drops the events and releases the buffer. */
	public synchronized void close() {
		events.clear();
		readPosition = 0;
		factory.release(key);
	}
}
