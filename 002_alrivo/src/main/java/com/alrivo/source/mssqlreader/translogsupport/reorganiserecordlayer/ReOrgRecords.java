package com.alrivo.source.mssqlreader.translogsupport.reorganiserecordlayer;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlInternalException;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the insert and delete records of transactions marked out of order, keyed by TxnID, and
 * replays each one as all its deletes followed by all its inserts.
 */
public class ReOrgRecords {

	private ArrayList<String> outOfOrderTransactionList = null;

	private HashMap<String, ArrayList<CDCRecord>> insertRecordTransactionList = null;
	private HashMap<String, ArrayList<CDCRecord>> deleteRecordTransactionList = null;

	// Complete transaction list containing ordered delete and inserts
	private ArrayList<CDCRecord> orderedTransaction = null;

	Logger logger = LogManager.getLogger(ReOrgRecords.class);

	public ReOrgRecords() {
		outOfOrderTransactionList = new ArrayList<String>();
		insertRecordTransactionList = new HashMap<String, ArrayList<CDCRecord>>();
		deleteRecordTransactionList = new HashMap<String, ArrayList<CDCRecord>>();
		orderedTransaction = new ArrayList<CDCRecord>();
	}

	/*
	 * Create entry for this new transaction, as out of order transaction is now
	 * started
	 */
	public void addTransactionEntry(CDCRecord record) {
		String transId = (String) record.metadata.get("TxnID");
		outOfOrderTransactionList.add(transId);
		// A repeated begin for the same TxnID keeps the records already buffered, but it adds the
		// id to the list again; the remove in markTransactionAvailable drops only one occurrence.
		if (insertRecordTransactionList.get(transId) == null) {
			insertRecordTransactionList.put(transId, new ArrayList<CDCRecord>());
		}
		if (deleteRecordTransactionList.get(transId) == null) {
			deleteRecordTransactionList.put(transId, new ArrayList<CDCRecord>());
		}
	}

	/*
	 * Move the delete records and then the insert records of the transaction into
	 * the ordered list
	 */
	public void markTransactionAvailable(CDCRecord record) throws MSSqlException {
		// An end without a matching begin leaves both lists null, and addAll then throws
		// NullPointerException.
		String transId = (String) record.metadata.get("TxnID");
		ArrayList<CDCRecord> insertList = insertRecordTransactionList.get(transId);
		insertRecordTransactionList.remove(transId);
		ArrayList<CDCRecord> deleteList = deleteRecordTransactionList.get(transId);
		deleteRecordTransactionList.remove(transId);
		outOfOrderTransactionList.remove(transId);
		// Only one released transaction can be held at a time, so getNextRecord must drain it
		// before the next end marker arrives.
		if (orderedTransaction.isEmpty() != true) {
			MSSqlException mssqlException = new MSSqlInternalException(
					com.alrivo.source.errorHandling.Error.LIST_NOT_EMPTY, "");
			logger.error(mssqlException.getMessage(), mssqlException);
			throw mssqlException;
		}
		// Deletes are replayed before inserts whatever their order in the log.
		orderedTransaction.addAll(deleteList);
		orderedTransaction.addAll(insertList);
	}

	/*
	 * Separate insert and delete records from transaction list
	 */
	public boolean addRecord(CDCRecord record) throws MSSqlException {
		// A true result means the record was buffered and must not be emitted now. Records of
		// other transactions, and non-insert/delete records of an open one, return false and pass
		// through.
		String transId = (String) record.metadata.get("TxnID");
		// Check whether this record belongs to out of order transaction
		if (outOfOrderTransactionList.isEmpty() != true && outOfOrderTransactionList.contains(transId)) {
			// Add insert records to insert list
			if (record.metadata.get("OperationName").toString().equalsIgnoreCase("INSERT")) {
				insertRecordTransactionList.get(transId).add(record);
			} else
			// Add delete records to delete list
			if (record.metadata.get("OperationName").toString().equalsIgnoreCase("DELETE")) {
				deleteRecordTransactionList.get(transId).add(record);
			} else {
				logger.warn("Got non Insert/Delete record between LOP_BEGIN_UPDATE and LOP_END_UPDATE");
				return false;
			}
			return true;
		}
		return false;
	}

	/*
	 * Is out of order transaction available
	 */
	public boolean isTransactionAvailable() {
		boolean isTransactionAvailable = false;
		if (orderedTransaction != null && !orderedTransaction.isEmpty()) {
			isTransactionAvailable = true;
		}
		return isTransactionAvailable;
	}

	/*
	 * Get the next ordered operation from the orderedTransaction list and remove it
	 * from the list
	 */
	public CDCRecord getNextRecord() throws MSSqlException {
		if (orderedTransaction != null && !orderedTransaction.isEmpty()) {
			CDCRecord record = orderedTransaction.get(0);
			orderedTransaction.remove(0);
			return record;
		} else {
			MSSqlException mssqlException = new MSSqlInternalException(
					com.alrivo.source.errorHandling.Error.EMPTY_LIST, "");
			logger.error(mssqlException.getMessage(), mssqlException);
			throw mssqlException;
		}
	}
}
