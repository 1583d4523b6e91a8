package com.alrivo.cdcProcess.oracle.tables;

/**
 * Table with schema that also records LogMiner statement lengths per operation. Each length is 0
 * until setStaticSql or its setter is called.
 */
public class OracleReaderTableWithSchema extends TableWithSchema
{
	/**
	 * ownerId and tableId have no accessors in this class and stay 0 here.
	 */
	double ownerId = 0;
	double tableId = 0;

	public OracleReaderTableWithSchema(String schemaName, String ownerName, String tabName,
			int containerId)
	{
		// containerId goes to the superclass unchanged. The zero assignments below repeat the
		// field initializers.
		super(schemaName, ownerName, tabName, containerId);
		logMnrInsertStmtLength = 0;
		logMnrUpdateStmtLength = 0;
		logMnrDeleteStmtLength = 0;
		ownerId = 0;
		tableId = 0;
	}

	public int getLogMnrInsertStmtLength() {
		return logMnrInsertStmtLength;
	}

	public void setLogMnrInsertStmtLength(int logMnrInsertStmtLength) {
		this.logMnrInsertStmtLength = logMnrInsertStmtLength;
	}

	public int getLogMnrUpdateStmtLength() {
		return logMnrUpdateStmtLength;
	}

	public void setLogMnrUpdateStmtLength(int logMnrUpdateStmtLength) {
		this.logMnrUpdateStmtLength = logMnrUpdateStmtLength;
	}

	public void setLogMnrDeleteStmtLength(int logMnrDeleteStmtLength) {
		this.logMnrDeleteStmtLength = logMnrDeleteStmtLength;
	}

	public int getLogMnrDeleteStmtLength() {
		return logMnrDeleteStmtLength;
	}

}
