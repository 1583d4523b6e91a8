package com.alrivo.proc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alrivo.common.exc.ConnectionException;
import com.alrivo.event.Event;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.runtime.components.Target;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.prop.RetryPolicy;
import com.alrivo.writer.exceptions.BatchRetryException;
import com.alrivo.writer.interfaces.BatchRetriableWriter;

class RetriableWriterTest {

	/** Logs each event it writes and each batch step; failAt reports a failed batch from batchStart to batchEnd. */
	static class LoggingWriter extends RetriableWriter implements BatchRetriableWriter {
		final List<Object> log = new ArrayList<>();
		Event failAt, batchStart, batchEnd, disconnectAt;

		public void processEvent(int channel, Event event, ImmutableStemma pos) throws Exception {
			processEvent(channel, event);
		}

		public void processEvent(int channel, Event event) throws Exception {
			if (event == disconnectAt) {
				disconnectAt = null;
				throw new ConnectionException("connection reset");
			} else if (event == failAt) {
				failAt = null;
				onRetryException(new BatchRetryException(new SQLException("duplicate key"), batchStart, batchEnd));
			} else {
				log.add(event);
			}
		}

		public boolean isDiscarded(Event event) {
			return "OTHER".equals(((WAEvent) event).metadata.get("TableName"));
		}

		public RetryPolicy getRetryPolicy(Property prop) {
			return new RetryPolicy(3, 10);
		}

		public BatchRetriableWriter getBatchRetriableWriterInstance() {
			return this;
		}

		public void cleanup() {
		}

		public void preBatchRetry() {
			log.add("pre");
		}

		public void postBatchRetry() {
			log.add("post");
		}

		public void flushBuffer() {
			log.add("flush");
		}
	}

	private static WAEvent event(String table) {
		WAEvent e = new WAEvent(1, null);
		e.metadata.put("TableName", table);
		return e;
	}

	@Test
	void batchFailureIsReplayedEventByEventAndDiscardedEventsAreAcked() throws Exception {
		LoggingWriter writer = new LoggingWriter();
		int[] acked = {0};
		writer.setReceiptCallback(new Target(null, null) {
			public void ack(int eventCount, ImmutableStemma position) {
				acked[0] += eventCount;
			}
		});
		writer.init(new HashMap<>(), new HashMap<>(), null, null);
		WAEvent e1 = event("T"), skipped = event("OTHER"), e2 = event("T"), e3 = event("T"), e4 = event("T");
		writer.failAt = e4;
		writer.batchStart = e2;
		writer.batchEnd = e3;
		for (WAEvent e : new WAEvent[] { e1, skipped, e2, e3, e4 })
			writer.receive(0, e, null);

		// Events before the failed batch are flushed together, each failed event alone, the rest after;
		// the batch end goes once, and the discarded event is not replayed.
		assertEquals(List.of(e1, e2, e3, "pre", e1, "flush", "pre", e2, "flush", "pre", e3, "flush", "post", e4), writer.log);
		assertEquals(1, acked[0]);
		assertEquals(1, writer.getDiscardedEventCount());
	}

	/** With the default reference code a lost connection is retried and the buffered events are written again. */
	@Test
	void lostConnectionIsRetriedAndTheEventWritten() throws Exception {
		LoggingWriter writer = new LoggingWriter();
		writer.init(new HashMap<>(), new HashMap<>(), null, null);
		WAEvent e1 = event("T");
		writer.disconnectAt = e1;
		writer.receive(0, e1, null);
		assertEquals(List.of(e1), writer.log);
	}

	@Test
	void eventsBufferedAgainAfterTheBufferIsEmptiedCanBeClearedUpToTheSameEvent() {
		WriterEventBuffer buffer = new WriterEventBuffer();
		WAEvent e1 = event("T"), e2 = event("T");
		buffer.add(new EventInfo(0, e1, null));
		buffer.add(new EventInfo(0, e2, null));
		buffer.clear(e1);
		buffer.clear();

		buffer.add(new EventInfo(0, e1, null));
		buffer.add(new EventInfo(0, e2, null));
		buffer.clear(e1);
		assertEquals(1, buffer.size());
		assertEquals(e2, buffer.getEvents().get(0).event);
	}
}
