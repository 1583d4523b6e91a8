/*
 * Checks the Parser returned for Oracle and SQL Server. Lists split outside quotes, character
 * searches skip quoted text, Oracle folds unquoted parts to upper case, and SQL Server keeps their
 * case.
 */
package com.taldadex.Identifier;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.taldadex.specialNameHandler.Parser;
import com.taldadex.specialNameHandler.ParserFactory;

public class ParserTest {

	@Test
	public void tableListsSplitOutsideQuotesAndOracleFoldsUnquotedNames() {
		Parser oracle = ParserFactory.getParser("oracle");
		// Entries are trimmed, the ';' inside the quoted part is kept, and the empty entry after
		// the final ';' is dropped.
		assertArrayEquals(new String[] { "HR.EMP(-A,-B)", "hr.\"x;y\"" }, oracle.split(" HR.EMP(-A,-B) ; hr.\"x;y\";", ';'));
		assertEquals(6, oracle.indexOf("HR.EMP(-A)", '('));
		// The '(' inside the quoted name does not count.
		assertFalse(oracle.contains("HR.\"E(1)\"", '('));
		// The trailing space is trimmed; hr becomes HR while quoted Emp keeps its case.
		assertEquals("HR.Emp", oracle.getActualFQN("hr.\"Emp\" "));
		assertEquals("EMP_1", oracle.getNameForLikeQuery("emp_1"));
		assertEquals("hr.Emp", ParserFactory.getParser("mssql").getActualFQN("hr.\"Emp\""));
	}
}
