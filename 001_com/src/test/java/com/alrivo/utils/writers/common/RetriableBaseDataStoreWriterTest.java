/*
 * Tests RetriableBaseDataStoreWriter batching through TableWriter. Events are routed from source
 * table to target table and collected into batches of at most three rows. A batch is written when
 * the target table changes, when it is full, or on flush(). A primary-key update is split into a
 * delete of the before image and an insert of the after image. Acknowledgements go to the receipt
 * callback, counted per received event, or by event id when data validation is on.
 */
package com.alrivo.utils.writers.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alrivo.event.Event;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.runtime.components.Target;
import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.prop.RetryPolicy;
import com.alrivo.uuid.UUID;

class RetriableBaseDataStoreWriterTest {

	/** Maps S.A to T_A and S.B to T_B, batches three events, and logs each batch written. */
	static class TableWriter extends RetriableBaseDataStoreWriter {
		/**
		 * Filled by the batch lambda, one string per written batch, in write order.
		 */
		final List<String> batches = new ArrayList<>();

		public WriterProperties initWriter(Map<String, Object> props) {
			Map<String, String> tables = new HashMap<>(Map.of("S.A", "T_A", "S.B", "T_B"));
			// Each batch is logged as the target table name followed by each row's operation and
			// column-to-value map, for example "T_A INSERT{0=1}".
			return new WriterProperties(tables, 3, 0, WriterProperties.PKUpdateHandlingMode.DELETEANDINSERT, (table, batch) -> {
				StringBuilder rows = new StringBuilder(table);
				for (EventDataObject row : batch)
					rows.append(' ').append(row.operationName).append(row.columnsAndData);
				batches.add(rows.toString());
				return List.of();
			}, new SimpleCheckpointer());
		}

		public void closeWriter() {
		}

		public boolean isDiscarded(Event event) {
			return false;
		}

		public RetryPolicy getRetryPolicy(Property prop) {
			return new RetryPolicy(3, 10);
		}

		public Map<UUID, SourceLeeEntry> getLeeSamples() {
			return new HashMap<>();
		}
	}

	/**
	 * Builds a one-column event with the value at index 0 and the table and operation in its
	 * metadata, the keys the writer reads for routing.
	 */
	private static WAEvent event(String table, String operation, Object value) {
		WAEvent e = new WAEvent(1, null);
		e.setData(0, value);
		e.metadata.put("TableName", table);
		e.metadata.put("OperationName", operation);
		return e;
	}

	@Test
	void batchesPerTargetFlushOnTargetChangeCountAndFlushAndSplitPrimaryKeyUpdates() throws Exception {
		TableWriter writer = new TableWriter();
		// A one-element array so the anonymous Target can add to the count.
		int[] acked = { 0 };
		writer.setReceiptCallback(new Target(null, null) {
			public void ack(int eventCount) {
				acked[0] += eventCount;
			}
		});
		writer.init(new HashMap<>(), new HashMap<>(), null, null);

		WAEvent pkUpdate = event("S.A", "UPDATE", 2);
		pkUpdate.setBefore(0, 1);
		// Marked as a primary-key update, with before value 1 and after value 2.
		pkUpdate.metadata.put("PK_UPDATE", "true");
		writer.receive(0, event("S.A", "INSERT", 1), null);
		writer.receive(0, pkUpdate, null);
		writer.receive(0, event("S.B", "INSERT", 3), null);
		// INSERT 1 and the split update (DELETE 1, INSERT 2) fill the T_A batch to three rows. The
		// S.B event changes the target, which writes T_A. Two events were received for it, so 2
		// are acked, not 3.
		assertEquals(List.of("T_A INSERT{0=1} DELETE{0=1} INSERT{0=2}"), writer.batches);
		assertEquals(2, acked[0]);

		for (int i = 4; i <= 6; i++)
			writer.receive(0, event("S.B", "DELETE", i), null);
		writer.receive(0, event("S.B", "INSERT", 7), null);
		writer.flush();
		// T_B gets INSERT 3, DELETE 4 and DELETE 5, which reach three rows and are written. DELETE
		// 6 and INSERT 7 are written by flush(), bringing the total acked to all 7 events.
		assertEquals(List.of("T_A INSERT{0=1} DELETE{0=1} INSERT{0=2}", "T_B INSERT{0=3} DELETE{0=4} DELETE{0=5}",
				"T_B DELETE{0=6} INSERT{0=7}"), writer.batches);
		assertEquals(7, acked[0]);
	}

	@Test
	void aReceivedEventIsAcknowledgedOnceAtTheFlush() throws Exception {
		TableWriter writer = new TableWriter();
		List<UUID> acked = new ArrayList<>();
		writer.setReceiptCallback(new Target(null, null) {
			// With data validation on, the writer is expected to ack by event id instead of by
			// count.
			public boolean isDataValidationEnabled() {
				return true;
			}

			public void ack(UUID eventID) {
				acked.add(eventID);
			}
		});
		writer.init(new HashMap<>(), new HashMap<>(), null, null);

		WAEvent insert = event("S.A", "INSERT", 1);
		writer.receive(0, insert, null);
		writer.flush();
		// One event gives exactly one ack, carrying that event's id, at the flush.
		assertEquals(List.of(insert.get_wa_SimpleEvent_ID()), acked);
	}
}
