/*
 * Checks which tables SourceWildcardProcessor accepts for an include list and an exclude pattern,
 * building raw SQL Server names the same way as the reader it serves.
 */
package com.alrivo.source.lib.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.RawIdentifier;

class SourceWildcardProcessorTest {

	/** Built and asked the way 002 MSSqlFetchData filters the tables it reads. */
	@Test
	void includesByNameOrPercentPatternUnlessExcluded() {
		IdentifierMetadata metadata = MetadataBuilder.build("mssql");
		// The include list is split on ';' with spaces trimmed. "%" matches any suffix, including
		// none, so dbo.EMP is in. dbo.EMPT% then removes dbo.EMPTMP. dbo.DEPT must match exactly,
		// so dbo.DEPTX is out, and another schema never matches.
		SourceWildcardProcessor processor = new SourceWildcardProcessor("dbo.EMP%; dbo.DEPT", "dbo.EMPT%", "mssql");
		// dbo.EMPLOYEE is asked twice to show that a repeated question gets the same answer.
		for (String table : new String[] { "dbo.EMPLOYEE", "dbo.EMP", "dbo.DEPT", "dbo.EMPLOYEE" })
			assertTrue(processor.isInterestedTable(new RawIdentifier(table, metadata)), table);
		for (String table : new String[] { "dbo.EMPTMP", "dbo.DEPTX", "dbo.SALES", "hr.EMPLOYEE" })
			assertFalse(processor.isInterestedTable(new RawIdentifier(table, metadata)), table);
		// With an empty exclude list, nothing is removed from the "dbo.%" matches.
		assertTrue(new SourceWildcardProcessor("dbo.%", "", "mssql").isInterestedTable(new RawIdentifier("dbo.EMPTMP", metadata)));
	}
}
