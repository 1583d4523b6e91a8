/*
 * Checks that NativeParser finds where each column's value sits inside a LogMiner redo string and
 * records its offset, length, quote flag and presence flag in the RedoDataOffsets at that column's
 * index. One parser and one table are reused for the insert, update and delete records, so a parse
 * must not carry state into the next one. Insert values and update set values fill the after
 * fields; update and delete where clauses fill the before fields.
 */
package com.alrivo.cdcProcess.oracle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.alrivo.cdcProcess.oracle.exception.OracleException;
import com.alrivo.cdcProcess.oracle.tables.OracleTable;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.meta.OracleColumn;

class NativeParserTest {

	/** LogMiner SQL_REDO as mined with NO_SQL_DELIMITER; one parser handles the records in turn. */
	@Test
	void findsEachColumnsValueInInsertUpdateAndDeleteRedo() throws Exception {
		OracleTable table = new OracleTable("S", "T");
		ArrayList<Column> columns = new ArrayList<>();
		for (String name : new String[] { "A", "B", "C" }) {
			OracleColumn col = new OracleColumn();
			col.setName(name);
			// The index comes from the list size at insertion, so A, B and C get 0, 1 and 2, and
			// these are the slots each parse writes into the offsets array.
			col.setIndex(columns.size());
			columns.add(col);
		}
		table.setColumns(columns);
		// Runs once the full column list is in place and before any record is parsed.
		table.setStaticSql();
		NativeParser parser = new NativeParser();

		String insert = "insert into \"S\".\"T\"(\"A\",\"B\",\"C\") values ('it''s',TO_DATE('01-JAN-20', 'DD-MON-RR'),NULL)";
		RedoDataOffsets[] ins = offsets();
		parser.parseInsertRecord(insert, table, ins);
		// The columns named in the insert map one to one onto table indexes here, because the redo
		// lists them in table order.
		assertArrayEquals(new int[] { 0, 1, 2 }, table.getSqlRedoColumns());
		// The span covers only the text between the enclosing quotes and keeps the doubled quote
		// as it is: five characters, "it''s", not a decoded "it's".
		assertAfter(insert, ins[0], "it''s", true);
		// A function call is taken whole and unquoted, so the comma and quotes inside TO_DATE must
		// not split or end the value.
		assertAfter(insert, ins[1], "TO_DATE('01-JAN-20', 'DD-MON-RR')", false);
		assertAfter(insert, ins[2], "NULL", false);
		String insert2 = "insert into \"S\".\"T\"(\"A\",\"B\",\"C\") values (5,NULL,'z')";
		RedoDataOffsets[] ins2 = offsets();
		parser.parseInsertRecord(insert2, table, ins2);
		assertAfter(insert2, ins2[0], "5", false);
		assertAfter(insert2, ins2[2], "z", true);
		// Three columns but only two values, so the parser must reject the record rather than
		// leave column C unset.
		assertThrows(OracleException.class, () -> parser.parseInsertRecord("insert into \"S\".\"T\"(\"A\",\"B\",\"C\") values ('x',NULL)", table, offsets()));

		// set values are the after image, the where clause (by column name) the before image
		String update = "update \"S\".\"T\" set \"B\" = 'y', \"C\" = TO_DATE('01-JAN-20', 'DD-MON-RR') where \"A\" = 'x' and \"B\" IS NULL";
		RedoDataOffsets[] upd = offsets();
		parser.parseUpdateRecord(update, table, upd);
		assertAfter(update, upd[1], "y", true);
		assertEquals("TO_DATE('01-JAN-20', 'DD-MON-RR')", update.substring(upd[2].colOffsetAfter, upd[2].colOffsetAfter + upd[2].colLengthAfter));
		// The before value is matched to column A by the name in the where clause, not by
		// position.
		assertEquals("x", update.substring(upd[0].colOffsetBefore, upd[0].colOffsetBefore + upd[0].colLengthBefore));
		// An IS NULL condition gives the unquoted text NULL as the before value.
		assertEquals("NULL", update.substring(upd[1].colOffsetBefore, upd[1].colOffsetBefore + upd[1].colLengthBefore));
		assertFalse(upd[1].colHasQuotesBefore);
		// A column that appears on only one side of the update keeps its presence flag false on
		// the other side.
		assertFalse(upd[0].colHasDataAfter || upd[2].colHasDataBefore);
		// A set column that is not in the table's column list is an error.
		assertThrows(OracleException.class, () -> parser.parseUpdateRecord("update \"S\".\"T\" set \"Z\" = 'y' where \"A\" = 'x'", table, offsets()));

		// The where clause lists C before A, so matching by name must put them in slots 2 and 0
		// regardless of order.
		String delete = "delete from \"S\".\"T\" where \"C\" = 'q' and \"A\" = 5";
		RedoDataOffsets[] del = offsets();
		parser.parseDeleteRecord(delete, table, del);
		assertEquals("q", delete.substring(del[2].colOffsetBefore, del[2].colOffsetBefore + del[2].colLengthBefore));
		assertTrue(del[2].colHasQuotesBefore && del[2].colHasDataBefore);
		assertEquals("5", delete.substring(del[0].colOffsetBefore, del[0].colOffsetBefore + del[0].colLengthBefore));
		// B is not named in the where clause, so it gets no before data, and a delete never fills
		// after data.
		assertFalse(del[0].colHasQuotesBefore || del[1].colHasDataBefore || del[2].colHasDataAfter);
	}

	/**
	 * Fresh offsets for every record, one per table column, so flags left by an earlier parse
	 * cannot make an assertion pass.
	 */
	private static RedoDataOffsets[] offsets() {
		return new RedoDataOffsets[] { new RedoDataOffsets(), new RedoDataOffsets(), new RedoDataOffsets() };
	}

	/**
	 * Cuts the after span out of the redo string and compares it with the expected text, then
	 * checks that the presence flag is set and the quote flag matches.
	 */
	private static void assertAfter(String redo, RedoDataOffsets o, String value, boolean quoted) {
		assertEquals(value, redo.substring(o.colOffsetAfter, o.colOffsetAfter + o.colLengthAfter));
		assertTrue(o.colHasDataAfter);
		assertEquals(quoted, o.colHasQuotesAfter);
	}
}
