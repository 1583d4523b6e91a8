/*
 * Checks how MSSqlTransactionLogManager.getStartPosition turns the start settings into the
 * ReaderPosition and EraPosition entries of the session property map. A manager is built for each
 * start value, with its session from UtilityValidateParams. The cases cover an LSN start, a
 * restart position that takes precedence, a too-short LSN and a start by time.
 */
package com.alrivo.source.mssqlreader.translogsupport.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.alrivo.recovery.MSJetSourcePosition;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.mssqlcommon.UtilityValidateParams;

class MSSqlTransactionLogManagerTest {

	/** A manager holding the session UtilityValidateParams builds for this start, as MSJet_1_0 hands it to init. */
	private static MSSqlTransactionLogManager manager(String startPosition, Object restartPosition) throws Exception {
		// Keys are case-insensitive, as in the other MSJet tests.
		Map<String, Object> local = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		local.put("Username", "dbuser");
		local.put("Password", "secret");
		local.put("ConnectionURL", "localhost:1433");
		local.put("DatabaseName", "qatest");
		local.put("Tables", "dbo.employee299");
		// Set as a Boolean alongside the usual connection and table settings.
		local.put("MSSqlLayered", true);
		local.put("StartPosition", startPosition);
		if (restartPosition != null)
			local.put("RestartPosition", restartPosition);
		MSSqlTransactionLogManager mgr = new MSSqlTransactionLogManager();
		mgr.mssqlProperties = new Property(local);
		// initialiseParams gets an empty map of its own as its second argument;
		// mgr.mssqlProperties keeps the settings above.
		mgr.session = new UtilityValidateParams().initialiseParams(mgr.mssqlProperties, new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
		return mgr;
	}

	@Test
	void getStartPositionTurnsTheStartIntoTheReaderPosition() throws Exception {
		MSSqlTransactionLogManager mgr = manager("LSN:0x00000048000002000001", null);
		mgr.getStartPosition();
		// The 20 hex digits split as 8, 8 and 4: 00000048, 00000200 and 0001. ReaderPosition keeps
		// the "LSN:0x" prefix, while EraPosition holds the parts alone.
		assertEquals("LSN:0x00000048:00000200:0001", mgr.session.getPropertyMap().get("ReaderPosition"));
		assertEquals("00000048:00000200:0001", mgr.session.getPropertyMap().get("EraPosition"));

		// A restart position wins over StartPosition and is handed to the reader as REC:.
		mgr = manager("NOW", new MSJetSourcePosition("00000048:00000300:0002", "00000048:00000310:0001", "4"));
		mgr.getStartPosition();
		assertEquals("REC:00000048:00000300:0002", mgr.session.getPropertyMap().get("ReaderPosition"));
		assertEquals("00000048:00000300:0002", mgr.session.getPropertyMap().get("EraPosition"));

		// Only four hex digits follow "0x", too few to split, so an MSSqlException with the
		// LSN_IS_INVALID code is expected.
		MSSqlTransactionLogManager shortLsn = manager("LSN:0x0048", null);
		assertEquals(Error.LSN_IS_INVALID.getType(), assertThrows(MSSqlException.class, shortLsn::getStartPosition).getErrorCode());
		// A TIME: start is refused with the POSITION_BY_TIME_NOT_SUPPORTED code.
		MSSqlTransactionLogManager byTime = manager("TIME:2014-10-03 13:32:32.917", null);
		assertEquals(Error.POSITION_BY_TIME_NOT_SUPPORTED.getType(), assertThrows(MSSqlException.class, byTime::getStartPosition).getErrorCode());
	}
}
