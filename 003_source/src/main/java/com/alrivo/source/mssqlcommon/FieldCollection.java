package com.alrivo.source.mssqlcommon;

import com.alrivo.proc.events.WAEvent;

/**
 * Holds the several values one reader step returns: an LSN with its text, a transaction's
 * metadata, or a built event with whether rows remain. Fields a constructor does not take stay
 * null, 0 or false.
 */
public class FieldCollection {

	public byte[] lsn;
	public String lsnString;
	public String txnId;
	public long beginTimeStamp;
	public long commitTimeStamp;
	/**
	 * The commit time read in the database's time zone.
	 */
	public long dbCommitTimeStamp;
	public boolean moreRowsToProcess;
	public WAEvent event;

	public FieldCollection(byte[] lsn, String lsnString) {
		this.lsn = lsn;
		this.lsnString = lsnString;
	}

	public FieldCollection(String lsnString, String txnId, long beginTimeStamp, long commitTimeStamp, long dbCommitTimeStamp) {
		this.lsnString = lsnString;
		this.txnId = txnId;
		this.beginTimeStamp = beginTimeStamp;
		this.commitTimeStamp = commitTimeStamp;
		this.dbCommitTimeStamp = dbCommitTimeStamp;
	}

	public FieldCollection(boolean moreRowsToProcess, WAEvent event) {
		this.moreRowsToProcess = moreRowsToProcess;
		this.event = event;
	}
}
