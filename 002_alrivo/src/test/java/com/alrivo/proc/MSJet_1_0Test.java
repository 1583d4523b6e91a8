/*
 * Checks the MSJet_1_0 SQL Server source in three ways. The first test runs parameter validation
 * and checks the derived retry values and the CDDLAction default. The second checks the metadata
 * keys the source describes to its host. The third builds a database with Change Data Capture
 * enabled, starts the source with init, and makes committed, rolled-back and other-table changes.
 * It drives the reader by calling receive until the events arrive, then compares them in order
 * with their values and before images.
 */
package com.alrivo.proc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.alrivo.anno.PropertyTemplate;
import com.alrivo.anno.PropertyTemplateProperty;
import com.alrivo.event.Event;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.runtime.ShowCommandExecutor.CommandType;
import com.alrivo.source.lib.enums.SourceCDDLAction;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.mssqlcommon.UtilityValidateParams;

class MSJet_1_0Test {

	@Test
	void readsTheValidatedRetrySettingsAndTheCDDLActionDefault() throws Exception {
		// The properties as MSJet_1_0.init validates them.
		Map<String, Object> local = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// The TreeMap with CASE_INSENSITIVE_ORDER makes key lookups ignore case.
		local.put("Username", "dbuser");
		local.put("Password", "secret");
		local.put("ConnectionURL", "localhost:1433");
		// A negative maxRetries of -2 comes out of validation as 1, and retryInterval stays 20.
		local.put("connectionRetryPolicy", "timeOut=15, retryInterval=20, maxRetries=-2");
		local.put("DatabaseName", "qatest");
		local.put("Tables", "dbo.employee299");
		MSJet_1_0 source = new MSJet_1_0();
		// The fields are set directly, and initialiseParams validates the same map that
		// getRetryInterval and getMaxRetry then read.
		source.localCopyOfProperty = local;
		source.mssqlProperties = new Property(local);
		new UtilityValidateParams().initialiseParams(source.mssqlProperties, local);

		assertEquals(20, source.getRetryInterval());
		assertEquals(1, source.getMaxRetry());

		// The CDDLAction default is a name getDDLAction's valueOf accepts.
		for (PropertyTemplateProperty p : MSJet_1_0.class.getAnnotation(PropertyTemplate.class).properties())
			if (p.name().equals("CDDLAction"))
				assertEquals(SourceCDDLAction.Process, SourceCDDLAction.valueOf(p.defaultValue()));
	}

	@Test
	void describesTheMetadataOfItsEventsToTheHost() {
		MSJet_1_0 source = new MSJet_1_0();
		List<String> names = new ArrayList<>();
		// Each key is a JSON node whose "Name" field gives the metadata name.
		for (JsonNode key : source.getEventMetadataKeys())
			names.add(key.get("Name").asText());
		// The key the host partitions by, and the keys the layers write on each event, are described.
		assertEquals("TableName", source.getMetadataKey());
		assertTrue(names.containsAll(List.of("OperationName", "TableName", "TxnID", "SEQUENCE", "PartitionId", "BeginLsn", "CommitLsn",
				"BeginTimestamp", "CommitTimestamp",
				"TransactionName")), names.toString());
	}

	@Test
	void readsTheCommittedChangesOfItsTablesFromTheServersLog() throws Exception {
		// A database with a table, backed up, on the SQL Server stand-in; the reader reads its log
		// through the native log-reader stand-in (java.library.path).
		System.setProperty("sqlserver.standin.dir", Files.createTempDirectory(Path.of("target"), "sqlserver").toString());
		// The database is created from a master connection that is closed before the database
		// itself is used.
		try (Connection master = DriverManager.getConnection("jdbc:sqlserver://localhost:1433", "dbuser", "secret")) {
			master.createStatement().execute("CREATE DATABASE qatest");
		}
		Connection db = DriverManager.getConnection("jdbc:sqlserver://localhost:1433;databaseName=qatest", "dbuser", "secret");
		Statement sql = db.createStatement();
		// A second table is created so the test can show that changes to a table not in Tables are
		// skipped.
		sql.execute("CREATE TABLE dbo.employee299 (id INT PRIMARY KEY, name NVARCHAR(30), dept VARCHAR(20))");
		sql.execute("CREATE TABLE dbo.other (id INT PRIMARY KEY)");
		// Change Data Capture is enabled and a backup is taken before the source starts.
		sql.execute("EXEC sys.sp_cdc_enable_db");
		sql.execute("BACKUP DATABASE qatest TO DISK = 'qatest.bak'");

		// The properties MSJet_1_0.main starts the adapter with, on this database.
		Map<String, Object> props = new HashMap<>();
		props.put("Username", "dbuser");
		props.put("Password", "secret");
		props.put("DatabaseName", "qatest");
		props.put("ConnectionURL", "localhost:1433");
		props.put("Tables", "dbo.employee299");
		// Every change below is made after init, so all of them fall after the NOW start.
		props.put("StartPosition", "NOW");
		props.put("CommittedTransactions", "true");
		props.put("TransactionBufferType", "Memory");
		MSJet_1_0 source = new MSJet_1_0();
		// init receives plain property names; the sink is added afterwards and collects each
		// WAEvent.
		source.init(props);
		List<WAEvent> events = new CopyOnWriteArrayList<>();
		source.addEventSink(new AbstractEventSink() {
			@Override
			public void receive(int channel, Event event) {
				events.add((WAEvent) event);
			}
		});

		sql.execute("INSERT INTO dbo.employee299 VALUES (1, 'Chen', 'sales')");
		// A non-ASCII name and a NULL dept must come back as "Zoë" and null.
		sql.execute("INSERT INTO dbo.employee299 VALUES (2, 'Zoë', NULL)");
		sql.execute("UPDATE dbo.employee299 SET dept = 'support' WHERE id = 1");
		// This insert is in dbo.other and must not produce an event.
		sql.execute("INSERT INTO dbo.other VALUES (1)");
		sql.execute("DELETE FROM dbo.employee299 WHERE id = 2");
		db.setAutoCommit(false);
		sql.execute("INSERT INTO dbo.employee299 VALUES (3, 'Dana', 'hr')");
		// Row 3 is rolled back and must never appear.
		db.rollback();
		// With autocommit off, rows 4 and 5 belong to one transaction that stays open until the
		// commit below.
		sql.execute("INSERT INTO dbo.employee299 VALUES (4, 'Eve', NULL)");
		sql.execute("INSERT INTO dbo.employee299 VALUES (5, 'Fay', NULL)");
		// The open transaction, its BEGIN and two rows read, is listed by SHOW OPENTRANSACTIONS
		// until its commit is read.
		Map<String, Object> all = Map.of("LIMIT", -1);
		// The reader only advances when receive is called, so the loop calls it until the open
		// transaction shows 3 operations or 20 seconds pass.
		for (long end = System.currentTimeMillis() + 20000; !source.executeShowCommand(CommandType.OPENTRANSACTIONS, all).toString().contains("\"# of Ops\":3")
				&& System.currentTimeMillis() < end;)
			source.receive(0, null);
		assertTrue(source.executeShowCommand(CommandType.OPENTRANSACTIONS, all).toString().contains("\"# of Ops\":3"));
		db.commit();
		db.close();
		// Six events are expected: inserts 1 and 2, the update, the delete, and inserts 4 and 5.
		for (long end = System.currentTimeMillis() + 20000; events.size() < 6 && System.currentTimeMillis() < end;)
			source.receive(0, null);
		// After the commit is read, no transaction remains open.
		assertEquals("[]", source.executeShowCommand(CommandType.OPENTRANSACTIONS, all).toString());
		source.close();

		// Each committed change of the table, in log order, with its values; nothing of the other
		// table or of the rolled-back transaction.
		List<String> got = new ArrayList<>();
		// Each event becomes "operation table data", followed by the before image when there is
		// one.
		for (WAEvent e : events)
			got.add(e.metadata.get("OperationName") + " " + e.metadata.get("TableName") + " " + Arrays.asList(e.data)
					+ (e.before == null ? "" : " " + Arrays.asList(e.before)));
		assertEquals(List.of("INSERT dbo.employee299 [1, Chen, sales]", "INSERT dbo.employee299 [2, Zoë, null]",
				"UPDATE dbo.employee299 [1, Chen, support] [1, Chen, sales]", "DELETE dbo.employee299 [2, Zoë, null]",
				"INSERT dbo.employee299 [4, Eve, null]", "INSERT dbo.employee299 [5, Fay, null]"), got);
		// SEQUENCE strings must rise strictly in delivery order when compared as text.
		for (int i = 1; i < events.size(); i++)
			assertTrue(((String) events.get(i).metadata.get("SEQUENCE")).compareTo((String) events.get(i - 1).metadata.get("SEQUENCE")) > 0);
	}
}
