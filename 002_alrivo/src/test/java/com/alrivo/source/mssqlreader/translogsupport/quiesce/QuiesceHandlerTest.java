package com.alrivo.source.mssqlreader.translogsupport.quiesce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.microsoft.sqlserver.jdbc.SQLServerDriver;

class QuiesceHandlerTest {

	@Test
	void updateQuiesceStateCommitsTheNewStatus() throws Exception {
		Map<String, Object> props = new HashMap<>();
		props.put("ConnectionURL", "jdbc:sqlserver://localhost:1433;databaseName=qatest;");
		props.put("Username", "dbuser");
		props.put("Password", "secret");
		props.put("QuiesceMarkerTable", "dbo.QUIESCEMARKER");
		props.put("connectionRetryPolicy", "timeOut=1, retryInterval=1, maxRetries=0");
		QuiesceHandler handler = new QuiesceHandler(new Property(props));
		MSSqlConnection connection = new MSSqlConnection(DriverManager.getConnection("jdbc:sqlserver://localhost:1433", "dbuser", "secret"));

		SQLServerDriver.given.clear();
		handler.updateQuiesceState(connection, 3, QuiesceHandler.QuiesceStatus.Approved, "drained");
		assertEquals(List.of("update dbo.QUIESCEMARKER set status = ?, updatetime = ?, reason = ? where source = ? and sequence = ?", "commit"),
				SQLServerDriver.given);

		SQLServerDriver.failing = sql -> sql.startsWith("update");
		MSSqlExternalException e = assertThrows(MSSqlExternalException.class,
				() -> handler.updateQuiesceState(connection, 3, QuiesceHandler.QuiesceStatus.Rejected, "open transactions"));
		assertEquals(Error.FAILED_SQL_EXECUTION.getType(), e.getErrorCode());
		SQLServerDriver.failing = sql -> false;
	}
}
