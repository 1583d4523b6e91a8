package com.alrivo.source.lib.io.common;

import com.alrivo.kafka.Offset;
import com.alrivo.source.kafka.metadata.KafkaMessageMetadata;
import com.alrivo.source.lib.meta.Column;

import java.io.PipedInputStream;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Pipe that carries messages as rows of columns. A subclass sets the column layout and the row
 * buffer in initColumns and reads the message offset back from the current row. Message metadata
 * can be kept per offset, sorted by offset so cleanup can stop at the first offset past a limit.
 */
public abstract class EventPipedInputStream extends PipedInputStream {
	protected Column[] columns;
	protected Object[] data;
	// Sorted and safe to change while iterating, which metadataCleanUp does.
	protected ConcurrentSkipListMap<Long, KafkaMessageMetadata> messageMetadataMap = new ConcurrentSkipListMap<>();

	public EventPipedInputStream(int pipeLength) {
		super(pipeLength);
		initColumns();
	}

	public EventPipedInputStream() {
		super();
		initColumns();
	}

	public abstract Offset getMessageOffset();

	public abstract void initColumns();

	/**
	 * Streams that keep no message metadata return null.
	 */
	public KafkaMessageMetadata getKafkaMessageMetadata(long offset) {
		return null;
	}

	/**
	 * Returns false when the stream keeps no message metadata.
	 */
	public boolean setKafkaMessageMetadata(long offset, KafkaMessageMetadata metadata) {
		return false;
	}

	public void metadataCleanUp(Long offset) {
	}

	public void metadataCacheCleanUp() {
	}
}
