package com.alrivo.cdcProcess.oracle.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OracleReaderTableTest {

	/** The lengths setStaticSql computes are those the reader tables' getters return. */
	@Test
	void statementLengthsSetByStaticSqlAreRead() {
		for (OracleTable table : new OracleTable[] { new OracleReaderTableX("S", "T"), new OracleReaderTableWithSchema("S", "S", "T", 0) }) {
			table.setStaticSql();
			assertEquals("insert into \"S\".\"T\"() values (".length(), table.getLogMnrInsertStmtLength());
			assertEquals(table.updateStaticSQL.length(), table.getLogMnrUpdateStmtLength());
			assertEquals(table.deleteStaticSQL.length(), table.getLogMnrDeleteStmtLength());
		}
	}
}
