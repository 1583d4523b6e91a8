/*
 * Tests TxnCacheLayer on its own and on top of MetadataLayer, CompressLayer and EventGenLayer, fed
 * by a Records layer that builds CDCRecords from short text specs. TxnLayer fills the abstract
 * hooks minimally. SCN serves as both operation point and operation key, TxnID is the transaction
 * key, and a position is the text "oldestOpen/recentCommit/count", so expected positions can be
 * written out directly. drain pulls every available record and renders it for comparison. The
 * tests cover delivery in commit order, restart, rollbacks and savepoints, mocked begins, and the
 * open-transaction listings read back from Metrics.
 */
package com.alrivo.cdcProcess.layer.txncache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.ColumnInfo;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.cdcProcess.layer.compressionlayer.CompressLayer;
import com.alrivo.cdcProcess.layer.eventgenerator.EventGenLayer;
import com.alrivo.cdcProcess.layer.metaprovider.MetacacheProvider;
import com.alrivo.cdcProcess.layer.metaprovider.MetacacheProviderTest;
import com.alrivo.cdcProcess.layer.metaprovider.MetadataLayer;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;
import com.taldadex.Identifier.Identifier;
import com.taldadex.io.source.commons.exception.exceptions.LayerException;
import com.taldadex.Identifier.MetadataBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class TxnCacheLayerTest {

	/** Innermost layer, as 002 MSSqlLayer: hands out the records it was given. */
	static class Records extends Layer {
		/**
		 * Records are handed out first in, first out.
		 */
		final ArrayDeque<CDCRecord> queue = new ArrayDeque<>();

		@Override
		public void init(Property prop) {
		}

		@Override
		public boolean hasNext() {
			return !queue.isEmpty();
		}

		@Override
		public CDCRecord next() {
			return queue.poll();
		}

		/** "OP TXN SCN [TABLE value...]"; a value "!" marks the row as rolled back. */
		Records add(String spec) {
			// "INSERT t1 3 dbo.T 1 a" gives operation INSERT, transaction t1, SCN 3, a timestamp
			// of 3000 ms, table dbo.T, and after values 1 and a at indexes 0 and 1.
			String[] s = spec.split(" ");
			CDCRecord r = new CDCRecord();
			r.operationName = s[0];
			r.metadata.put("OperationName", s[0]);
			r.metadata.put("TxnID", s[1]);
			r.metadata.put("SCN", Long.valueOf(s[2]));
			// One SCN counts as one second. The last test relies on this: SCN 2592001 lies 2592000
			// seconds, 30 days, after SCN 1.
			r.metadata.put("TimeStamp", new DateTime(Long.parseLong(s[2]) * 1000));
			if (s.length > 3) {
				r.tableName = s[3];
				r.fullyQualifiedIdentifier = new Identifier(s[3], MetadataBuilder.build("sqlserver"));
				r.afterColumnValues = new ColumnInfo[s.length - 4];
				for (int i = 4; i < s.length; i++)
					r.afterColumnValues[i - 4] = new ColumnInfo(i - 4, s[i]);
				// The "!" also stays stored as the last column value.
				if (s[s.length - 1].equals("!"))
					r.metadata.put("Rollback", "1");
			}
			r.event = new WAEvent();
			// The event gets a copy of the metadata because the TxnLayer hooks below read SCN,
			// TxnID and TimeStamp from the event, not from the record.
			r.event.metadata.putAll(r.metadata);
			queue.add(r);
			return this;
		}
	}

	/** As 002 MssqlTxnCacheLayer; a position reads "oldestOpen/recentCommit/count". */
	static class TxnLayer extends TxnCacheLayer {
		TxnLayer(Layer linkedLayer) {
			super(linkedLayer);
		}

		public Map<String, Object> cacheTxnInfo(WAEvent begin, WAEvent commit, Map<Comparable<?>, Comparable<?>> keys) {
			return null;
		}

		public WAEvent enrichOperation(WAEvent event, Map<String, Object> txnInfo) {
			return event;
		}

		public SourcePosition createPosition(Comparable<?> oldestOpen, Comparable<?> recentCommit, int count) {
			// Oldest open 1, recent commit 5 and count 1 give "1/5/1", the form drain prints after
			// "@".
			String pos = oldestOpen + "/" + recentCommit + "/" + count;
			return new SourcePosition() {
				public int compareTo(SourcePosition other) {
					// Positions are ordered by their text.
					return toString().compareTo(other.toString());
				}

				public String toString() {
					return pos;
				}
			};
		}

		public Comparable<?> getOperationPoint(WAEvent event) {
			return (Comparable<?>) event.metadata.get("SCN");
		}

		public long getOperationTimestamp(WAEvent event) {
			return ((DateTime) event.metadata.get("TimeStamp")).getMillis();
		}

		public boolean comparePoints(Object restartCommit, Object commit) {
			// A commit at or after the restart commit is delivered. With a restart commit of 6, t2
			// committing at 4 is skipped and t1 committing at 6 is kept.
			return (Long) commit >= (Long) restartCommit;
		}

		public Comparable<?> getKey(WAEvent event) {
			return (Comparable<?>) event.metadata.get("TxnID");
		}

		public Comparable<?> getOpKey(WAEvent event) {
			return (Comparable<?>) event.metadata.get("SCN");
		}

		public void updateRecordKey(WAEvent event, HashMap<Comparable<?>, Comparable<?>> latestKey) {
		}

		public boolean isCompletelyProcessed(OperationIterator iterator, Comparable<?> currentTxnPnt) {
			// Always false, so no transaction is treated as already processed through this hook.
			return false;
		}

		/**
		 * The mocked BEGIN takes the operation point passed in. The last step of the rollback test
		 * shows it as "BEGIN 15", the SCN of t4's first INSERT.
		 */
		public WAEvent createMockBegin(Comparable<?> txnId, Comparable<?> operationId, Comparable<?> operationPoint) {
			WAEvent begin = new WAEvent();
			begin.metadata.put("OperationName", "BEGIN");
			begin.metadata.put("TxnID", txnId);
			begin.metadata.put("SCN", operationPoint);
			return begin;
		}

		public void onQuiesceTransaction(OperationIterator iterator) {
		}

		public String getQuiesceMarkerTableName() {
			return "QUIESCE";
		}

		public Comparable<?> getOldestOpen(SourcePosition startPoint) {
			return null;
		}

		public Comparable<?> getRecentCommit(SourcePosition startPoint) {
			// Reads the middle field of the position text: "1/6/0" gives 6.
			return Long.valueOf(startPoint.toString().split("/")[1]);
		}

		public Comparable<?> getSequenceNum(SourcePosition startPoint) {
			return null;
		}
	}

	static Property props(Metrics metrics) {
		Map<String, Object> map = new HashMap<>();
		map.put("TransactionBufferType", "Memory");
		// The layer reports open transactions to this Metrics object, and the last two tests read
		// them back from it.
		map.put("Metrics", metrics);
		return new Property(map);
	}

	/** Each record handed out as "OP SCN @position", or "@position" for a record without event. */
	static List<String> drain(Layer layer, List<CDCRecord> out) {
		List<String> got = new ArrayList<>();
		while (layer.hasNext()) {
			CDCRecord r = layer.next();
			out.add(r);
			// Renders "DELETE 4 @1/5/1", or just "@7/9/0" when the record carries no event.
			got.add((r.event == null ? "" : r.event.metadata.get("OperationName") + " " + r.event.metadata.get("SCN") + " ") + "@" + r.eventPosition);
		}
		return got;
	}

	@Test
	public void stackDeliversEventsOfCommittedTransactionsInCommitOrder() throws Exception {
		MetaInfo.Source src = MetacacheProviderTest.source();
		Records records = new Records();
		// Records flow Records, then MetadataLayer, CompressLayer, EventGenLayer, and finally
		// TxnLayer. The metadata layer uses the test provider to resolve dbo.T to a type.
		Layer layer = new MetadataLayer(records) {
			@Override
			protected MetacacheProvider createProvider(UUID compUUID, Property prop)
					throws TransactionManagerException, MetaDataRepositoryException {
				return new MetacacheProviderTest.Provider(compUUID, prop);
			}
		};
		layer = new CompressLayer(layer);
		layer = new EventGenLayer(layer);
		TxnLayer txnLayer = new TxnLayer(layer);
		Property prop = props(new Metrics());
		// Ties the provider to the registered source, so its types belong to src.
		prop.getMap().put("ComponentUUID", src.uuid);
		txnLayer.init(prop);

		records.add("BEGIN t1 1").add("BEGIN t2 2").add("INSERT t1 3 dbo.T 1 a").add("DELETE t2 4 dbo.T 2 b");
		records.add("COMMIT t2 5").add("COMMIT t1 6");
		List<CDCRecord> out = new ArrayList<>();
		// t2 commits first, at 5, so its events come first although t1 began earlier. The
		// positions keep oldest open 1, because t1 is still open, with the latest commit and a
		// count of 0, 1, 2 per event.
		assertEquals(List.of("BEGIN 2 @1/5/0", "DELETE 4 @1/5/1", "COMMIT 5 @1/5/2",
				"BEGIN 1 @1/6/0", "INSERT 3 @1/6/1", "COMMIT 6 @1/6/2"), drain(txnLayer, out));

		WAEvent delete = out.get(1).event;
		// The provider is read from the property map under MetaProvider. Its type for dbo.T is the
		// one set on the event.
		UUID typeUUID = ((MetacacheProvider) prop.getObject("MetaProvider", null)).getTableStructure(new Identifier("dbo.T")).typeUUID();
		assertEquals(typeUUID, delete.typeUUID);
		assertEquals("dbo.T", delete.metadata.get("TableName"));
		// the DELETE keeps only its key column, the INSERT all columns
		assertEquals("2", delete.data[0]);
		assertNull(delete.data[1]);
		assertFalse(WAEvent.isPresent(delete.dataPresenceBitMap, 1));
		assertEquals(List.of("1", "a"), List.of(out.get(4).event.data));

		// a record a layer cannot handle goes to the observer and stops the stack
		List<Object> errors = new ArrayList<>();
		txnLayer.register((observable, error) -> errors.add(error));
		// MERGE is not handled by the stack. hasNext then returns false and the registered
		// observer receives a LayerException.
		records.add("BEGIN t3 7").add("MERGE t3 8 dbo.T 3 c").add("COMMIT t3 9");
		assertFalse(txnLayer.hasNext());
		assertTrue(errors.get(0) instanceof LayerException);
	}

	@Test
	public void restartSkipsTransactionsCommittedBeforeTheRestartPoint() throws Exception {
		Records records = new Records();
		TxnLayer layer = new TxnLayer(records);
		Property prop = props(new Metrics());
		// Restart at "1/6/0": oldest open 1, recent commit 6.
		prop.getMap().put("RestartPosition", layer.createPosition(1L, 6L, 0));
		layer.init(prop);
		records.add("BEGIN t1 1").add("BEGIN t2 2").add("INSERT t2 3 dbo.T x").add("COMMIT t2 4");
		records.add("BEGIN t4 5").add("ROLLBACK t4 5");
		records.add("INSERT t1 5 dbo.T y").add("COMMIT t1 6").add("BEGIN t3 7").add("COMMIT t3 8");
		// t2 (committed at 4) and the rolled-back t4 produce nothing. t1 is delivered because 6 is
		// not before 6. The empty t3 yields only a position record, "@7/8/2".
		assertEquals(List.of("BEGIN 1 @1/6/0", "INSERT 5 @1/6/1", "COMMIT 6 @1/6/2", "@7/8/2"), drain(layer, new ArrayList<>()));
	}

	@Test
	public void rollbacksSavepointsNoOperationsAndMockedBegins() throws Exception {
		Records records = new Records();
		TxnLayer layer = new TxnLayer(records);
		layer.init(props(new Metrics()));
		List<CDCRecord> out = new ArrayList<>();

		// a rolled-back row takes back the last operation; a savepoint is no operation
		records.add("BEGIN t1 1").add("INSERT t1 2 dbo.T x").add("INSERT t1 3 dbo.T !").add("MARK_SAVEPOINT t1 4");
		records.add("UPDATE t1 5 dbo.T y").add("COMMIT t1 6");
		records.add("BEGIN t2 7").add("INSERT t2 8 dbo.T z").add("ROLLBACK t2 9");
		records.add("NO_OPERATION t9 10");
		records.add("BEGIN t5 11").add("COMMIT t5 12");
		// without mocked begins a transaction seen without its BEGIN is dropped
		records.add("INSERT t3 13 dbo.T v").add("COMMIT t3 14");
		// t2's ROLLBACK yields only "@7/9/0", NO_OPERATION yields "@10/10/0", and the empty t5
		// yields "@11/12/2". t3, seen without its BEGIN, yields nothing.
		assertEquals(List.of("BEGIN 1 @1/6/0", "UPDATE 5 @1/6/1", "COMMIT 6 @1/6/2", "@7/9/0", "@10/10/0", "@11/12/2"),
				drain(layer, out));

		// Once enableMockBegin is called, t4 gets a BEGIN from createMockBegin at its first
		// INSERT's SCN, 15, and its events are delivered.
		layer.enableMockBegin();
		records.add("INSERT t4 15 dbo.T w").add("COMMIT t4 16");
		assertEquals(List.of("BEGIN 15 @15/16/0", "INSERT 15 @15/16/1", "COMMIT 16 @15/16/2"), drain(layer, out));
	}

	@Test
	public void openTransactionsAreListedForMonitorAndConsole() throws Exception {
		Records records = new Records();
		TxnLayer layer = new TxnLayer(records);
		Metrics metrics = new Metrics();
		layer.init(props(metrics));
		// t1 began first and is the smallest, t6 the largest
		for (int t = 1; t <= 6; t++) {
			// Transaction t begins at SCN t*10 and has t inserts at SCNs t*10+1 to t*10+t; t3, for
			// example, has inserts at 31, 32 and 33. Nothing commits, so drain returns nothing.
			records.add("BEGIN t" + t + " " + t * 10);
			for (int op = 1; op <= t; op++)
				records.add("INSERT t" + t + " " + (t * 10 + op) + " dbo.T v" + op);
		}
		assertEquals(List.of(), drain(layer, new ArrayList<>()));

		JSONArray top = new JSONArray(metrics.getTopOpenTxnMetrics());
		// The top list is ordered by size, largest first, and holds five entries, so t1, the
		// smallest, is left out.
		assertEquals(List.of("t6", "t5", "t4", "t3", "t2"), txnIds(top));

		Map<String, Object> params = new HashMap<>();
		params.put("LIMIT", 2);
		// LIMIT 2 lists the two oldest transactions, t1 first.
		assertEquals(List.of("t1", "t2"), txnIds(metrics.getSortedOpnTxn("LIMIT", params)));

		params.put("-ID", List.of("t3"));
		JSONArray dump = metrics.getSortedOpnTxn("-ID", params);
		// "-ID" picks the named transactions and includes their operations. t3 has its BEGIN plus
		// three inserts, four in all, and the last one is at SCN 33.
		assertEquals(List.of("t3"), txnIds(dump));
		JSONArray operations = dump.getJSONObject(0).getJSONObject("t3").getJSONArray("Operations");
		assertEquals(4, operations.length());
		assertEquals(33, operations.getJSONObject(3).getJSONObject("metadata").getInt("SCN"));
	}

	@Test
	public void openTransactionsBegunAMonthApartAreListedOldestFirst() throws Exception {
		Records records = new Records();
		TxnLayer layer = new TxnLayer(records);
		Metrics metrics = new Metrics();
		layer.init(props(metrics));
		// t2 begins 30 days after t1, and LIMIT still lists t1 first.
		records.add("BEGIN t1 1").add("BEGIN t2 2592001");
		assertEquals(List.of(), drain(layer, new ArrayList<>()));

		Map<String, Object> params = new HashMap<>();
		params.put("LIMIT", 2);
		assertEquals(List.of("t1", "t2"), txnIds(metrics.getSortedOpnTxn("LIMIT", params)));
	}

	static List<String> txnIds(JSONArray array) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			ids.add(array.getJSONObject(i).keys().next());
		return ids;
	}
}
