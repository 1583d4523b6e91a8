/*
 * Checks the MSSQL error catalogue and the exception transitioner. Every Error code equals 2501
 * plus its ordinal. External and internal exceptions report the matching internal flag. The
 * transitioner maps each of six exception types to its singleton detailer. For an external
 * exception, the detailed message includes the summary, the message and the suggested action; an
 * internal one yields only its message.
 */
package com.alrivo.source.mssqlExceptionTransitioner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import com.alrivo.appmanager.DisapproveQuiesceException;
import com.alrivo.common.exc.ConnectionException;
import com.alrivo.errorhandling.transitioner.BaseExceptionTransitioner;
import com.alrivo.source.cdc.common.CoreException;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.errorHandling.MSSqlInternalException;
import com.alrivo.source.mssqlExceptionDetailer.ConnectionExceptionDetailer;
import com.alrivo.source.mssqlExceptionDetailer.CoreExceptionDetailer;
import com.alrivo.source.mssqlExceptionDetailer.DisapproveQuiesceExceptionDetailer;
import com.alrivo.source.mssqlExceptionDetailer.MSSqlExternalExceptionDetailer;
import com.alrivo.source.mssqlExceptionDetailer.MSSqlInternalExceptionDetailer;
import com.alrivo.source.mssqlExceptionDetailer.SQLExceptionDetailer;

class MSSqlExceptionTransitionerTest {

	@Test
	void errorCatalogueAndDetailerForEachException() {
		// Codes are unique and run from 2501 in declaration order; getErrorCode reports only the number.
		for (Error error : Error.values())
			assertEquals(2501 + error.ordinal(), error.getType(), error.name());

		MSSqlExternalException external = new MSSqlExternalException(Error.CDC_TABLES_ACCESS, "Tables: { [captured_columns] }");
		MSSqlInternalException internal = new MSSqlInternalException(Error.FAILED_EXECUTION, "queue closed");
		// getInternalException returns a Boolean, hence the comparison with Boolean.FALSE and
		// Boolean.TRUE.
		assertEquals(Boolean.FALSE, external.getInternalException());
		assertEquals(Boolean.TRUE, internal.getInternalException());

		BaseExceptionTransitioner transitioner = MSSqlExceptionTransitioner.getInstance();
		assertSame(MSSqlExternalExceptionDetailer.getInstance(), transitioner.getExceptionDetailer(external));
		assertSame(MSSqlInternalExceptionDetailer.getInstance(), transitioner.getExceptionDetailer(internal));
		// This CoreException takes the common errors enum, not this package's Error.
		assertSame(CoreExceptionDetailer.getInstance(), transitioner.getExceptionDetailer(new CoreException(com.alrivo.common.errors.Error.MISSING_TABLELIST)));
		assertSame(SQLExceptionDetailer.getInstance(), transitioner.getExceptionDetailer(new SQLException("login failed")));
		// A ConnectionException that wraps an SQLException still maps to its own detailer, not to
		// SQLExceptionDetailer.
		assertSame(ConnectionExceptionDetailer.getInstance(), transitioner.getExceptionDetailer(new ConnectionException(new SQLException("reset"))));
		assertSame(DisapproveQuiesceExceptionDetailer.getInstance(), transitioner.getExceptionDetailer(new DisapproveQuiesceException("open transactions", "src")));

		String detailed = transitioner.getDetailedMessage(external);
		assertTrue(detailed.contains(Error.CDC_TABLES_ACCESS.getSummary()), detailed);
		assertTrue(detailed.contains("Tables: { [captured_columns] }"), detailed);
		// The suggested action is the error's getStepsToFix text behind the prefix "Suggested
		// action: ".
		assertTrue(detailed.contains("Suggested action: " + Error.CDC_TABLES_ACCESS.getStepsToFix()), detailed);
		assertEquals(internal.getMessage(), transitioner.getDetailedMessage(internal));
	}
}
