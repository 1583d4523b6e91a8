/*
 * Tests an initial-load read through the JDBC data client, using the in-memory driver from
 * JDBCMetaClientTest and a pool of one connection. initialize prepares "select * from" the object
 * name, sets the query's fetch size, then executes. hasNext and next then give one event per row,
 * carrying the table name, a SELECT operation, the column count and a position taken from the
 * check column. A second client that cannot get the connection reports no rows until the first
 * client closes.
 */
package com.taldadex.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.taldadex.JDBCConnectionPool.JDBCConnectionPool;
import com.taldadex.client.ClientContext;
import com.taldadex.context.EventData;
import com.taldadex.context.QueryContext;
import com.taldadex.enums.QueryType;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

class JDBCDataClientTest {

	@Test
	void initialLoadReadsEveryRowAsASelectEventWithItsCheckColumnPosition() throws Exception {
		JDBCMetaClientTest.MetaDriver.register();
		// The driver's call log is static and shared with the other test, so it is cleared before
		// asserting on it.
		JDBCMetaClientTest.MetaDriver.calls.clear();
		JDBCConnectionPool pool = new JDBCConnectionPool("jdbc:metatest:db1", "u", "p", 1);
		UUID source = new UUID(System.currentTimeMillis());
		Map<String, Object> props = new HashMap<>();
		props.put("sourceUUID", source);
		ClientContext ctx = new ClientContext(pool, "mysql", new Property(props));
		QueryContext query = new QueryContext();
		query.setObjectName("db1.emp");
		query.setQueryType(QueryType.IL);
		query.setCheckColumn("id");
		// The fetch size of 50 set here is what the log shows as setFetchSize[50].
		query.setFetchSize(50);

		JDBCDataClient client = new JDBCDataClient(ctx);
		client.initialize(query, "db1.emp");
		assertEquals(List.of("select * from db1.emp", "setFetchSize[50]", "executeQuery"), JDBCMetaClientTest.MetaDriver.calls);
		List<String> read = new ArrayList<>();
		while (client.hasNext()) {
			EventData row = client.next();
			WAEvent event = (WAEvent) row.getEvent();
			// The "sourceUUID" property is handed to the event constructor (the stand-in names that slot typeUUID).
			assertEquals(source, event.typeUUID);
			assertEquals("db1.emp SELECT 2", event.metadata.get("TableName") + " " + event.metadata.get("OperationName") + " " + event.metadata.get("ColumnCount"));
			read.add(row.getObjectName() + Arrays.asList(event.data) + "@" + row.getPosition());
		}
		// The number after "@" is the value of the check column "id", so the two rows are at
		// positions 1 and 2.
		assertEquals(List.of("db1.emp[1, a]@1", "db1.emp[2, b]@2"), read);

		// The pool's one connection is in use, so a second client reads nothing.
		JDBCDataClient second = new JDBCDataClient(ctx);
		second.initialize(query, "db1.emp");
		assertFalse(second.hasNext());
		client.close();
		// Once close has given the connection back to the pool, initializing the same client again
		// obtains it.
		second.initialize(query, "db1.emp");
		assertTrue(second.hasNext());
	}
}
