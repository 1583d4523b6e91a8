package com.alrivo.cdcProcess.oracle.tables;

/**
 * The same per-operation LogMiner statement lengths as OracleReaderTableWithSchema, on an
 * OracleTable built from owner and table name only.
 */
public class OracleReaderTableX extends OracleTable
{
	/**
	 * Nothing in this class sets ownerId or tableId, so both stay 0.
	 */
	double ownerId = 0;
	double tableId = 0;

	public OracleReaderTableX(String ownerName, String tabName)
	{
		super(ownerName, tabName);
		// These lines repeat the field initializers, so removing them changes nothing.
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
