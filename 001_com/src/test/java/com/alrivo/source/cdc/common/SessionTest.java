/*
 * Checks how Session reads its property map. Tables is split on semicolons into identifiers with
 * quotes removed, and each entry may carry a column list (minus to exclude, plus to include) and
 * KEYCOLUMNS; ExcludedTables gives the excluded identifiers. Column details exist only after
 * fillExtendedTableProperties. The session keeps a case-insensitive copy of the properties, and
 * the session type is read from that copy on every call.
 */
package com.alrivo.source.cdc.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alrivo.source.lib.type.positiontype;
import com.alrivo.source.lib.type.sessiontype;
import com.taldadex.Identifier.Identifier;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class SessionTest {

	@Test
	public void tablesEntriesGiveTablesAndTheirColumnSelections() {
		Map<String, Object> props = new HashMap<String, Object>();
		// The trailing semicolon adds no fourth table.
		props.put("Tables", "dbo.Emp(-Salary, -Bonus) KEYCOLUMNS(Id,Dept);dbo.\"Job\"(+Id,+Title);sales.%;");
		props.put("ExcludedTables", "sales.tmp");
		Session session = new Session(positiontype.WA_POSITION_EOF, null, props);

		Identifier[] tables = session.getIdentifierList();
		assertEquals(3, tables.length);
		assertEquals("dbo.Emp", tables[0].getPlainName());
		assertEquals("dbo.Job", tables[1].getPlainName());
		assertEquals("sales.%", tables[2].getPlainName());
		assertEquals("sales.tmp", session.getExcludedTableIdentifier()[0].getPlainName());

		// nothing is known about columns before fillExtendedTableProperties
		assertNull(session.getExcludedColumns("dbo.Emp"));
		session.fillExtendedTableProperties();
		// The upper-case lookup still finds dbo.Emp, so table names match without regard to case.
		assertArrayEquals(new String[] { "Salary", "Bonus" }, session.getExcludedColumns("DBO.EMP"));
		// A table with only excluded columns has no included column list.
		assertNull(session.getColumns("dbo.Emp"));
		assertEquals(Arrays.asList("Id", "Dept"), session.getKeyColumns("dbo.Emp"));
		assertArrayEquals(new String[] { "Id", "Title" }, session.getColumns("dbo.Job"));
		assertNull(session.getKeyColumns("dbo.Job"));
		// A wildcard entry with no column list has no column details.
		assertNull(session.getExcludedColumns("sales.%"));
	}

	@Test
	public void propertiesAreACaseInsensitiveCopyAndPositionAndTypeComeFromTheSession() {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("SourceUUID", "u1");
		byte[] lsn = "LSN:0x00000048000002000001".getBytes();
		Session session = new Session(positiontype.WA_POSITION_LSN, lsn, props);

		// The lower-case key finds the value stored as SourceUUID.
		assertEquals("u1", session.getPropertyMap().get("sourceUUID"));
		session.getPropertyMap().put("ReaderPosition", "NOW");
		// Writing to the session's map does not change the caller's map, so the session holds a
		// copy.
		assertNull(props.get("ReaderPosition"));
		assertEquals(positiontype.WA_POSITION_LSN, session.getPosition().getPositionType());
		assertArrayEquals(lsn, session.getPosition().getPositionValue());

		// With no session type property the default is both.
		assertEquals(sessiontype.WA_BOTH, session.getSessionType());
		session.getPropertyMap().put("sessiontype", "data");
		// The short form data is accepted, and a later write under a key of different case
		// replaces it.
		assertEquals(sessiontype.WA_DATA_SESSION, session.getSessionType());
		session.getPropertyMap().put("SessionType", "WA_METADATA_SESSION");
		assertEquals(sessiontype.WA_METADATA_SESSION, session.getSessionType());
	}
}
