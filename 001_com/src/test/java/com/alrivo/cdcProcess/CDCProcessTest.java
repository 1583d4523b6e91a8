/*
 * Tests a buffered CDC source by attaching a sink that records what is published, feeding the
 * source WAEvents built from "OP TABLE" strings, and comparing the recorded list with the expected
 * one. start builds and initialises a Source with the given properties and a choice of send
 * handler. send publishes one event per string, and every event in a call carries the same TxnID.
 * The tests cover filtering of transaction boundaries, replacement of the monitor handler, the
 * compile-time refusal of a licensed property, and holding events until their transaction ends.
 */
package com.alrivo.cdcProcess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrivo.event.Event;
import com.alrivo.proc.AbstractEventSink;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.proc.monitor.objects.CDCMonHandler;
import com.alrivo.proc.monitor.objects.CDCMonitorHandlerInterface;
import com.alrivo.runtime.compiler.Compiler;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.uuid.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class CDCProcessTest {

	/** A concrete source as MSJet_1_0 is one; the sink records the operation and table of what is published. */
	static class Source extends BufferedCDCProcess {
		final List<String> sent = new ArrayList<>();
		boolean buffered;

		@Override
		protected CDCSendHandler newCDCSendHandler() {
			// With buffered set, the superclass handler is kept, and the third test shows it holds
			// events until the transaction ends. Otherwise a plain CDCSendHandler publishes each
			// event as it is sent.
			return buffered ? super.newCDCSendHandler() : new CDCSendHandler(this);
		}

		/**
		 * Left empty so init does not look for marker tables.
		 */
		@Override
		protected void checkMarkerTableExists(Set<String> markerTables) {
		}

		@Override
		public void receiveImpl(int channel, Event event) {
		}

		/**
		 * Exposes the inherited field so the first test can check its type after
		 * initMonitoringMetrics.
		 */
		CDCMonitorHandlerInterface monHandler() {
			return cdcMonHandler;
		}
	}

	static Source start(Map<String, Object> props, boolean buffered) throws Exception {
		Source src = new Source();
		src.buffered = buffered;
		src.addEventSink(new AbstractEventSink() {
			@Override
			public void receive(int channel, Event event) {
				WAEvent e = (WAEvent) event;
				// Records "OP" or "OP TABLE", such as "BEGIN" or "INSERT dbo.T", which is the same
				// form send takes, so expected lists read like the input.
				src.sent.add(e.metadata.get("OperationName") + (e.metadata.get("TableName") == null ? "" : " " + e.metadata.get("TableName")));
			}
		});
		// The component UUID comes from the current time. The remaining arguments are empty, null
		// or false because these tests use none of them.
		src.init(props, new HashMap<>(), new UUID(System.currentTimeMillis()), null, null, false, null);
		return src;
	}

	static void send(Source src, String txn, String... ops) throws Exception {
		for (String op : ops) {
			WAEvent e = new WAEvent();
			// "INSERT dbo.T" splits into operation INSERT and table dbo.T, while "BEGIN" has no
			// table, so TableName stays unset.
			String[] parts = op.split(" ");
			e.metadata.put("OperationName", parts[0]);
			e.metadata.put("TxnID", txn);
			if (parts.length > 1)
				e.metadata.put("TableName", parts[1]);
			src.send(e, 0, null);
		}
	}

	@Test
	public void boundariesAreFilteredUnlessTurnedOffAndMonitorHandlerIsSet() throws Exception {
		// With default properties BEGIN, COMMIT and ROLLBACK are filtered out. The unbuffered
		// handler still publishes the DELETE although its transaction ends in ROLLBACK.
		Source src = start(new HashMap<>(), false);
		send(src, "1", "BEGIN", "INSERT dbo.T", "COMMIT", "BEGIN", "DELETE dbo.T", "ROLLBACK");
		assertEquals(List.of("INSERT dbo.T", "DELETE dbo.T"), src.sent);

		Map<String, Object> props = new HashMap<>();
		// Turning FilterTransactionBoundaries off lets the boundaries through, in the order they
		// were sent.
		props.put("FilterTransactionBoundaries", false);
		src = start(props, false);
		send(src, "1", "BEGIN", "INSERT dbo.T", "COMMIT");
		assertEquals(List.of("BEGIN", "INSERT dbo.T", "COMMIT"), src.sent);

		// the host starts monitoring after init: the handler from getMonHandlerInstance replaces the dummy
		src.initMonitoringMetrics(Collections.emptyList());
		assertTrue(src.monHandler() instanceof CDCMonHandler);
	}

	@Test
	public void biDirectionalMarkerTableIsRefusedAtCompileWithoutTheFeatureLicence() {
		// Loop detection on the marker table is licensed; the application never gets past compile.
		MetaInfo.Source source = new MetaInfo.Source("admin", "src");
		source.properties.put("BiDirectionalMarkerTable", "dbo.MARK");
		List<String> errors = new ArrayList<>();
		new Source().onCompile(new Compiler(null) {
			@Override
			public void error(String message, Object info) {
				errors.add(message);
			}
		}, source);
		// Exactly one compile error is expected, and its text must name BIDIRECTIONAL. The message
		// is also the assertion message, so a failure shows it.
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).contains("BIDIRECTIONAL"), errors.get(0));
	}

	@Test
	public void bufferedSourcePublishesTransactionOnlyAtItsEnd() throws Exception {
		Map<String, Object> props = new HashMap<>();
		props.put("FilterTransactionBoundaries", false);
		Source src = start(props, true);
		send(src, "1", "BEGIN", "INSERT dbo.T", "UPDATE dbo.T");
		// Nothing reaches the sink while transaction 1 is open. The COMMIT then releases all four
		// events in arrival order.
		assertEquals(List.of(), src.sent);
		send(src, "1", "COMMIT");
		assertEquals(List.of("BEGIN", "INSERT dbo.T", "UPDATE dbo.T", "COMMIT"), src.sent);
	}
}
