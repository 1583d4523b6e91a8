/*
 * Tests QuiesceHandler against a local SQL Server URL, with each test pointing the server at a new
 * temporary folder. The first test creates the marker table with the handler's own
 * CREATE_STATEMENT and seeds a request row. It then checks that updateQuiesceState on a connection
 * without autocommit leaves its change visible to a second connection. It also checks that a
 * dropped table yields FAILED_SQL_EXECUTION. The second test expects verifyQuiesceTable to fail
 * with a connection message once the password no longer matches. handlerProperties registers the
 * source and builds the settings both tests share.
 */
package com.alrivo.source.mssqlreader.translogsupport.quiesce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.mssqlcommon.MSSqlConnection;

class QuiesceHandlerTest {

	@Test
	void updateQuiesceStateCommitsTheNewStatus() throws Exception {
		// The marker table on the SQL Server stand-in, with a quiesce request of this source.
		System.setProperty("sqlserver.standin.dir", Files.createTempDirectory(Path.of("target"), "sqlserver").toString());
		String url = "jdbc:sqlserver://localhost:1433;databaseName=qatest;";
		try (Connection master = DriverManager.getConnection("jdbc:sqlserver://localhost:1433", "dbuser", "secret")) {
			master.createStatement().execute("CREATE DATABASE qatest");
		}
		MetaInfo.Source src = new MetaInfo.Source("ns" + System.nanoTime(), "src");
		Map<String, Object> props = handlerProperties(url, src);
		QuiesceHandler handler = new QuiesceHandler(new Property(props));
		Connection reader = DriverManager.getConnection(url, "dbuser", "secret");
		Statement sql = reader.createStatement();
		sql.execute(QuiesceHandler.CREATE_STATEMENT);
		// The source column holds the source's full name, and sequence 3 is the row the handler
		// updates below.
		sql.execute("insert into dbo.QUIESCEMARKER (source, status, sequence) values ('" + src.getFullName() + "', 'Initiated', 3)");

		// The handler's connection does not commit on its own, as the handler opens its connections.
		Connection connection = DriverManager.getConnection(url, "dbuser", "secret");
		// With autocommit off, the query on the other connection sees Approved only if
		// updateQuiesceState commits.
		connection.setAutoCommit(false);
		handler.updateQuiesceState(new MSSqlConnection(connection), 3, QuiesceHandler.QuiesceStatus.Approved, "drained");
		try (ResultSet rs = sql.executeQuery("select status, reason from dbo.QUIESCEMARKER where sequence = 3")) {
			rs.next();
			// Status and reason joined by a space, so one assert covers both columns.
			assertEquals("Approved drained", rs.getString(1) + " " + rs.getString(2));
		}

		// With the table gone, the next update fails and is reported as MSSqlExternalException.
		sql.execute("drop table dbo.QUIESCEMARKER");
		MSSqlExternalException e = assertThrows(MSSqlExternalException.class,
				() -> handler.updateQuiesceState(new MSSqlConnection(connection), 3, QuiesceHandler.QuiesceStatus.Rejected, "open transactions"));
		assertEquals(Error.FAILED_SQL_EXECUTION.getType(), e.getErrorCode());
		reader.close();
		connection.close();
	}

	@Test
	void verifyQuiesceTableThrowsWhenTheDatabaseRefusesTheLogin() throws Exception {
		System.setProperty("sqlserver.standin.dir", Files.createTempDirectory(Path.of("target"), "sqlserver").toString());
		// The URL names no database.
		Map<String, Object> props = handlerProperties("jdbc:sqlserver://localhost:1433;", new MetaInfo.Source("ns" + System.nanoTime(), "src"));
		QuiesceHandler handler = new QuiesceHandler(new Property(props));

		// The map is changed after the handler is built, and the test expects the handler's login
		// to use the new password and fail.
		props.put("Password", "changed");
		QuiesceHandler.QuiesceMarkerCheckFailedException e = assertThrows(QuiesceHandler.QuiesceMarkerCheckFailedException.class,
				handler::verifyQuiesceTable);
		assertTrue(e.getMessage().startsWith("Failed to connect to database"));
	}

	/** The handler's settings on the stand-in, for a source registered in the repository. */
	static Map<String, Object> handlerProperties(String url, MetaInfo.Source src) throws Exception {
		MetadataRepository.getINSTANCE().putMetaObject(src);
		Map<String, Object> props = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		props.put("ConnectionURL", url);
		props.put("Username", "dbuser");
		props.put("Password", "secret");
		props.put("QuiesceMarkerTable", "dbo.QUIESCEMARKER");
		// Minimal retry settings: timeOut 1, retryInterval 1, maxRetries 0.
		props.put("connectionRetryPolicy", "timeOut=1, retryInterval=1, maxRetries=0");
		props.put(Property.SOURCE_UUID, src.uuid);
		return props;
	}
}
