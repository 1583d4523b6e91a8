/*
 * Tests the reader's layer stack end to end without the native library. A fake source takes the
 * place of the JNI library, and array and header hand-encode batches in the reader's wire format.
 * Once the reader thread starts, the stack's hasNext and next return CDC records. The first test
 * runs MSSqlLayer, LobLayer and IgnoreCDdlLayer and checks record metadata, BLOB assembly, discard
 * counters in monitor events, and close. The second adds CDdlLayer and
 * StaticLoadingMSSqlMetadataLayer and checks that a DDL record carries the evolved table type.
 * Both tests call initOverFakeNative before readerThread.start and feed batches through the shared
 * NATIVE.
 */
package com.alrivo.source.mssqlreader.translogsupport.mssqlbaselayer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.proc.MSJet_1_0;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.source.cdc.common.Session;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.mssqlcommon.UtilityValidateParams;
import com.alrivo.source.mssqlreader.translogsupport.MSSqlJNIImplementation;
import com.alrivo.source.mssqlreader.translogsupport.MSSqlJNIInterface;
import com.alrivo.source.mssqlreader.translogsupport.cddllayer.CDdlLayer;
import com.alrivo.source.mssqlreader.translogsupport.cddllayer.IgnoreCDdlLayer;
import com.alrivo.source.mssqlreader.translogsupport.loblayer.LobLayer;
import com.alrivo.source.mssqlreader.translogsupport.metalayer.MSSqlMetacacheProviderTest;
import com.alrivo.source.mssqlreader.translogsupport.metalayer.StaticLoadingMSSqlMetadataLayer;
import com.taldadex.ddl.lib.dto.ColumnInfo;

class MSSqlLayerTest {

	/** Stands in for the MSSQLNative library: records init and close, hands out the queued batches. */
	static class FakeNative implements MSSqlJNIInterface {
		/**
		 * Every key and value passed to init, kept so the tests can assert the settings the base
		 * layer derived from its properties.
		 */
		final Map<String, String> init = new HashMap<>();
		/**
		 * Each getNextRecords call hands out one batch; poll returns null once the queue is empty.
		 */
		final Queue<byte[]> batches = new ConcurrentLinkedQueue<>();
		/**
		 * Volatile, so a close made on another thread is visible to the test's assertion.
		 */
		volatile String closed;

		/**
		 * Pairs keys[i] with values[i]; a values array shorter than keys throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public void init(String[] keys, String[] values) {
			for (int i = 0; i < keys.length; i++)
				init.put(keys[i], values[i]);
		}

		public byte[] getNextRecords(String connectionName) {
			return batches.poll();
		}

		public void close(String connectionName) {
			closed = connectionName;
		}

		/**
		 * Loads nothing, so setJNI can take this object without any native library present.
		 */
		public void initJNI() {
		}
	}

	/**
	 * One instance shared by both tests, so its init map and batches queue carry over from one
	 * test to the next.
	 */
	static final FakeNative NATIVE = new FakeNative();

	/** One array in the reader's wire format, from (ColType, value) pairs. */
	static void array(DataOutputStream out, Object... typed) throws Exception {
		// Pair indexes of the variable-length values, which are written after all fixed-length
		// values rather than in place.
		List<Integer> vars = new ArrayList<>();
		// The value count is half the pair array; for example (Int32, 7, String, "Ann", Null,
		// null) writes 3.
		out.writeShort(typed.length / 2);
		for (int i = 0; i < typed.length; i += 2)
			if (((ColType) typed[i]).isVarType())
				vars.add(i);
		// Flag set to 1 when a variable-length section follows, else 0.
		out.writeShort(vars.isEmpty() ? 0 : 1);
		for (int i = 0; i < typed.length; i += 2)
			out.writeByte(((ColType) typed[i]).getCode());
		// Fixed-length values in their original order, skipping the ones held for the variable
		// section.
		for (int i = 0; i < typed.length; i += 2)
			if (!vars.contains(i))
				((ColType) typed[i]).encodeObject(out, typed[i + 1]);
		// The variable section is its count, then each value's length, then the values, all in the
		// same order as vars.
		if (!vars.isEmpty()) {
			out.writeShort(vars.size());
			for (int i : vars)
				out.writeShort(((ColType) typed[i]).varObjectLength(typed[i + 1]));
			for (int i : vars)
				((ColType) typed[i]).encodeObject(out, typed[i + 1]);
		}
	}

	/** A record header: LSN, opcode, transaction, commit time, partition, schema, table, before flag, extra metadata. */
	static void header(DataOutputStream out, String lsn, OpCode op, String time, Object schema, String table, ColType before, String extra) throws Exception {
		// Nine pairs: a null time, schema or table becomes ColType.Missing, and a schema passed as
		// ColType.Null becomes a Null-typed value; the before flag is carried by its type alone,
		// with value null.
		Object[] h = { ColType.String, lsn, ColType.Int16, op.toCodeAsShort(), ColType.String, "0000:0000042a",
				time == null ? ColType.Missing : ColType.String, time, ColType.Int64, 72057594043105280L,
				schema == ColType.Null ? ColType.Null : schema == null ? ColType.Missing : ColType.String, schema,
				table == null ? ColType.Missing : ColType.String, table, before, null, ColType.String, extra };
		// Without extra metadata only the first 16 entries (eight pairs) are written, so
		// BeginTransaction sends 8 values and BLOBHeader sends 9.
		array(out, extra == null ? Arrays.copyOf(h, 16) : h);
	}

	/**
	 * Inits the stack; the native library (its stand-in) refuses the session, as the server has no
	 * database qatest, and the fake native source takes its place. Returns what the stack reports
	 * from then on.
	 */
	static List<Object> initOverFakeNative(MSSqlLayer base, Layer stack, Property props) throws Exception {
		// Copy-on-write, so reports added from another thread can be read here without locking.
		List<Object> reported = new CopyOnWriteArrayList<>();
		stack.register((o, arg) -> reported.add(arg));
		// A new temporary folder holds no database qatest, so the connection stack.init opens is
		// refused.
		System.setProperty("sqlserver.standin.dir", Files.createTempDirectory(Path.of("target"), "sqlserver").toString());
		stack.init(props);
		// That refusal comes first, as SQLException code 4060; removing it lets later checks
		// expect an empty list.
		assertEquals(4060, ((SQLException) reported.remove(0)).getErrorCode());
		// Without the native library the base layer reports MISSING_DLL.
		assertEquals(Error.MISSING_DLL.getType(), assertThrows(MSSqlException.class, () -> base.fetchData.setJNI(new MSSqlJNIImplementation() {
			@Override
			public void initJNI() {
				System.loadLibrary("MSSQLNativeMissing");
			}
		})).getErrorCode());
		// The new fetcher shares the base layer's recordQueue, and its setJNI swaps any
		// MSSqlJNIImplementation for NATIVE; other interfaces pass through unchanged.
		base.fetchData = new MSSqlFetchData(base.recordQueue) {
			@Override
			public void setJNI(MSSqlJNIInterface jni) throws TransactionManagerException {
				super.setJNI(jni instanceof MSSqlJNIImplementation ? NATIVE : jni);
			}
		};
		// The replacement was created after stack.init, so it is initialised here with the same
		// properties.
		base.fetchData.init(props);
		return reported;
	}

	@Test
	void layerStackTurnsNativeRecordsIntoTableRecords() throws Exception {
		// The properties as MSJetStandalone builds them.
		Map<String, Object> local = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		local.put("Username", "dbuser");
		local.put("Password", "secret");
		local.put("ConnectionURL", "localhost:1433");
		// The asserts after init show how this policy reaches the native side: retryInterval 20 as
		// RetryCount, timeOut 15 as QueryTimeout, and maxRetries -2 as MaxRetries 1.
		local.put("connectionRetryPolicy", "timeOut=15, retryInterval=20, maxRetries=-2");
		local.put("DatabaseName", "qatest");
		local.put("Tables", "dbo.employee299");
		local.put("StartPosition", "LSN:0x00000048000002000001");
		local.put("QueueSize", 50000);
		Property props = new Property(local);
		props.getMap().put("SessionName", "temp");
		props.getMap().put("MSSqlLayered", true);
		// Copies the Tables value, or "" when it is absent.
		props.getMap().put("TablesWildcard", props.getString("Tables", ""));
		new UtilityValidateParams().initialiseParams(props, local);

		// The bottom of MSJet_1_0.createStack: MSSqlLayer, LobLayer, IgnoreCDdlLayer.
		MSSqlLayer base = new MSSqlLayer();
		LobLayer lob = new LobLayer(base);
		Layer stack = new IgnoreCDdlLayer(lob);
		List<Object> reported = initOverFakeNative(base, stack, props);
		assertEquals("20", NATIVE.init.get("RetryCount"));
		assertEquals("1", NATIVE.init.get("MaxRetries"));
		assertEquals("15", NATIVE.init.get("QueryTimeout"));
		assertEquals("temp", NATIVE.init.get("SessionName"));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(0);
		// A leading short 0, then the record count, 10, matching the ten headers below.
		out.writeShort(10);
		header(out, "00000048:00000200:0001", OpCode.BeginTransaction, null, null, null, ColType.Missing, null);
		// Names column 2 with length 6; the two Continuation records that follow carry 3 bytes
		// each, which end up in the third value of the insert at 0005.
		header(out, "00000048:00000200:0002", OpCode.BLOBHeader, null, "dbo", "employee299", ColType.Missing, "ColId=2;Length=6;LobId=L1;IsNull=false;IsEmpty=false");
		header(out, "00000048:00000200:0003", OpCode.Continuation, null, null, null, ColType.False, null);
		array(out, ColType.Array, new byte[] { 1, 2, 3 });
		header(out, "00000048:00000200:0004", OpCode.Continuation, null, null, null, ColType.False, null);
		array(out, ColType.Array, new byte[] { 4, 5, 6 });
		header(out, "00000048:00000200:0005", OpCode.Insert, null, "dbo", "employee299", ColType.False, null);
		// The third value is sent as Null and is expected to be replaced by the joined BLOB bytes.
		array(out, ColType.Int32, 7, ColType.String, "Ann", ColType.Null, null);
		// The table is not in Tables, so this record is discarded.
		header(out, "00000048:00000200:0006", OpCode.Insert, null, "dbo", "other", ColType.False, null);
		array(out, ColType.Int32, 8);
		// Schema is Null, so filtering uses the bare name "orphan"; with "other", the discard
		// count is 2.
		header(out, "00000048:00000200:0007", OpCode.Insert, null, ColType.Null, "orphan", ColType.False, null);
		array(out, ColType.Int32, 9);
		// This stack yields no output record for the DDL, since only four records are expected
		// from ten headers.
		header(out, "00000048:00000200:0008", OpCode.DdlOperation, null, null, null, ColType.Missing, "DDLCmd=ALTER TABLE dbo.employee299 ADD c INT");
		// The before flag is True, so two arrays follow: the first is read as the after values
		// ("Bea") and the second as the before values ("Ann").
		header(out, "00000048:00000200:0009", OpCode.Update, null, "dbo", "employee299", ColType.True, null);
		array(out, ColType.Int32, 7, ColType.String, "Bea");
		array(out, ColType.Int32, 7, ColType.String, "Ann");
		// The only header with a commit time, which the TimeStamp and OriginTimeStamp checks rely
		// on.
		header(out, "00000048:00000200:000A", OpCode.CommitTransaction, "2026-12-17 10:00:01.250", null, null, ColType.Missing, null);
		NATIVE.batches.add(bytes.toByteArray());
		// Started only after the batch is queued, so the batch is there when the thread first
		// polls.
		base.readerThread.start();

		List<CDCRecord> records = new ArrayList<>();
		// Polls for up to 10 seconds until four records arrive; a timeout leaves fewer, and the
		// size check fails.
		for (long end = System.currentTimeMillis() + 10000; records.size() < 4 && System.currentTimeMillis() < end;)
			if (stack.hasNext())
				records.add(stack.next());
		assertEquals(List.of(), reported);
		assertEquals(4, records.size());
		CDCRecord insert = records.get(1), update = records.get(2), commit = records.get(3);
		assertEquals("BEGIN", records.get(0).metadata.get("OperationName"));
		assertEquals("INSERT", insert.metadata.get("OperationName"));
		assertEquals("dbo.employee299", insert.metadata.get("TableName"));
		// The header's transaction "0000:0000042a" is reported with a dot in place of the colon.
		assertEquals("0000.0000042a", insert.metadata.get("TxnID"));
		assertEquals("00000048:00000200:0005", insert.metadata.get("SEQUENCE"));
		assertEquals(72057594043105280L, insert.metadata.get("PartitionId"));
		assertEquals(7, insert.afterColumnValues[0].value);
		assertEquals("Ann", insert.afterColumnValues[1].value);
		// The BLOB chunks, one after the other, in the column the header named.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, (byte[]) insert.afterColumnValues[2].value);
		assertEquals("UPDATE", update.metadata.get("OperationName"));
		assertEquals("Bea", update.afterColumnValues[1].value);
		assertEquals("Ann", update.beforeColumnValues[1].value);
		assertEquals("COMMIT", commit.metadata.get("OperationName"));
		assertEquals(((DateTime) commit.metadata.get("TimeStamp")).getMillis(), commit.metadata.get("OriginTimeStamp"));

		// Monitor calls pass down the chain, through CDdlLayer as createStack places it with CDDLCapture.
		MonitorEventsCollection events = new MonitorEventsCollection();
		// A new CDdlLayer over the same LobLayer publishes the counters the layers below collected
		// during the run above.
		new CDdlLayer(lob).publishMonitorEvents(events);
		String published = events.toString();
		// The last observed LSN is that of the commit, the final record of the batch.
		assertTrue(published.contains("MSSQL_READER_LAST_OBSERVED_LSN=00000048:00000200:000A"), published);
		assertTrue(published.contains("MSSQL_READER_NUMBER_OF_DISCARDED_REC=2"), published);
		// The record with a null schema is filtered by its bare table name.
		assertTrue(published.contains("MSSQL_READER_LAST_OBSERVED_DISCARDED_REC_TABLE=orphan"), published);

		stack.close();
		// Closing the stack reaches the native close with the session name.
		assertEquals("temp", NATIVE.closed);
	}

	@Test
	void cddlCaptureTurnsADdlRecordIntoAnEventWithTheEvolvedType() throws Exception {
		// The properties as MSJet_1_0 builds them for CDDLCapture, on a source in the repository.
		MetaInfo.Source src = new MetaInfo.Source("ns" + System.nanoTime(), "src");
		MetadataRepository.getINSTANCE().putMetaObject(src);
		Map<String, Object> local = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		local.put("Username", "dbuser");
		local.put("Password", "secret");
		local.put("ConnectionURL", "localhost:1433");
		local.put("DatabaseName", "qatest");
		local.put("Tables", "dbo.employee299");
		local.put("CDDLCapture", true);
		local.put(Property.SOURCE_UUID, src.uuid);
		Property props = new Property(local);
		props.getMap().put("SessionName", "ddl");
		props.getMap().put("MSSqlLayered", true);
		Session session = new UtilityValidateParams().initialiseParams(props, local);
		session.fillExtendedTableProperties();
		props.getMap().put("sessionObject", session);
		props.getMap().put("TablesWildcard", props.getString("Tables", ""));
		// Creates qatest with employee299 columns A, B, C and key A; initOverFakeNative then
		// points at another new folder, so the reader's own login is still refused while this
		// connection stays open.
		props.getMap().put("Connection", MSSqlMetacacheProviderTest.catalog("dbo.employee299"));
		props.getMap().put("ComponentUUID", src.uuid);

		// MSJet_1_0.createStack with CDDLCapture: the type evolution manager, the layers up to the
		// static metadata layer, then the ERA table from the catalog's columns A, B, C.
		MSJet_1_0 msjet = new MSJet_1_0();
		// Sets the private uuid through reflection so the instance refers to the repository
		// source; its private CDDL setup then runs on props before the stack is built.
		Field uuid = MSJet_1_0.class.getDeclaredField("uuid");
		uuid.setAccessible(true);
		uuid.set(msjet, src.uuid);
		Method cddl = MSJet_1_0.class.getDeclaredMethod("checkCaptureCDDLAndSetAttributes", Property.class);
		cddl.setAccessible(true);
		cddl.invoke(msjet, props);
		MSSqlLayer base = new MSSqlLayer();
		Layer stack = new StaticLoadingMSSqlMetadataLayer(new CDdlLayer(new LobLayer(base)));
		List<Object> reported = initOverFakeNative(base, stack, props);
		// The ERA table is loaded only after stack init, from the catalog's columns.
		Method era = MSJet_1_0.class.getDeclaredMethod("initialzeEraTable", Property.class);
		era.setAccessible(true);
		era.invoke(msjet, props);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(0);
		out.writeShort(3);
		// Adds column D, so the insert after it carries four values.
		header(out, "00000048:00000300:0001", OpCode.DdlOperation, null, null, null, ColType.Missing, "DDLCmd=ALTER TABLE dbo.employee299 ADD D int");
		header(out, "00000048:00000300:0002", OpCode.Insert, null, "dbo", "employee299", ColType.False, null);
		array(out, ColType.Int32, 1, ColType.String, "x", ColType.Int32, 2, ColType.Int32, 3);
		header(out, "00000048:00000300:0003", OpCode.CommitTransaction, "2026-12-17 10:00:01.250", null, null, ColType.Missing, null);
		NATIVE.batches.add(bytes.toByteArray());
		base.readerThread.start();

		List<CDCRecord> records = new ArrayList<>();
		for (long end = System.currentTimeMillis() + 10000; records.size() < 3 && System.currentTimeMillis() < end;)
			if (stack.hasNext())
				records.add(stack.next());
		// Closed before the asserts, so a failing assert leaves no running stack.
		stack.close();
		assertEquals(List.of(), reported);
		assertEquals(3, records.size());
		CDCRecord ddl = records.get(0);
		assertEquals("DDL", ddl.operationName);
		assertEquals("ALTER TABLE dbo.employee299 ADD D int", ddl.afterColumnValues[0].value);
		// ObjectName holds the table name without its schema.
		assertEquals("employee299", ddl.metadata.get("ObjectName"));
		List<String> columns = new ArrayList<>();
		for (ColumnInfo column : ddl.ddltypeInfo.getTableDef().getColumns())
			columns.add(column.getColumnName());
		// The evolved type lists the catalog's columns first, then the added D.
		assertEquals(List.of("A", "B", "C", "D"), columns);
		// The evolved type is the table the next record of it is read with.
		assertEquals(4, records.get(1).tableRef.getColumns().size());
	}
}
