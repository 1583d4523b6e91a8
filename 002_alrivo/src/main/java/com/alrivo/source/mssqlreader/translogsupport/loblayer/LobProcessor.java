/*
 * Holds large-object fragments per transaction until the row change they belong to arrives, then
 * writes the assembled values into that row. One map lists, for each transaction ID, the padded
 * column IDs of its LOB headers in arrival order; the other maps transaction ID plus padded column
 * ID to the LobColumnInfo collecting that column. addNewLobEntry registers a header,
 * appendDataToLobEntry sends a continuation to the latest header of its transaction, and addRecord
 * consumes every pending entry of a transaction when its next non-LOB record appears.
 */
package com.alrivo.source.mssqlreader.translogsupport.loblayer;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.ColumnInfo;
import com.alrivo.source.errorHandling.MSSqlException;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LobProcessor {
    /**
     * Maps a transaction ID to padded column IDs in header order; the last element decides where
     * continuations go.
     */
    private HashMap<String, ArrayList<String>> lobTransactionList = null;
    /**
     * Keyed by the transaction ID concatenated with the padded column ID.
     */
    private HashMap<String,LobColumnInfo> lobColumnDataList = null;
    Logger logger = LogManager.getLogger(LobProcessor.class);

    public LobProcessor(){
        lobTransactionList = new HashMap<String, ArrayList<String>>();
        lobColumnDataList = new HashMap<String,LobColumnInfo>();
    }

    //HeaderRecord needs to be passed
    public void addNewLobEntry(CDCRecord record) {
        String transId = (String)record.metadata.get("TxnID");
        if( !lobTransactionList.containsKey(transId) )
            lobTransactionList.put(transId,new ArrayList<String>());
        // Padding the column ID to ten characters keeps composite keys distinct: transaction "12"
        // with column "3" gives "12" plus nine spaces plus "3", while transaction "1" with column
        // "23" gives "1" plus eight spaces plus "23", where both would be "123" unpadded.
        String colId = String.format("%10s", (String)record.metadata.get("ColId"));
        if( !lobTransactionList.isEmpty() && lobTransactionList.containsKey(transId) ){
            lobTransactionList.get(transId).add(colId);

            String key = transId.concat(colId);
            // Non-numeric ColId or Length metadata makes parseInt throw NumberFormatException;
            // IsNull and IsEmpty count as true only for the text "true", ignoring case.
            LobColumnInfo lobRecord = new LobColumnInfo((String)record.metadata.get("TableName"),
                    Integer.parseInt((String)record.metadata.get("ColId")),
                    (String)record.metadata.get("OperationName"),
                    Integer.parseInt((String)record.metadata.get("Length")),
                    (String)record.metadata.get("LobId"),
                    Boolean.parseBoolean((String)record.metadata.get("IsNull")),
                    Boolean.parseBoolean((String)record.metadata.get("IsEmpty")));
            // A second header for the same column in the same transaction replaces the earlier
            // collector under the same key.
            lobColumnDataList.put(key,lobRecord);

            if(logger.isDebugEnabled())
                logger.debug("For TranscationId : " + transId + " and key : " + key + " Added entry for Lob record: "+ lobRecord.toStringDetails());
        }
    }

    public void appendDataToLobEntry(CDCRecord record) {
        String transId = (String)record.metadata.get("TxnID");
        if( !lobTransactionList.isEmpty() && lobTransactionList.containsKey(transId) ){
            //Get ColId for which the lob data needs to be appended
            //As there are sequential header records with different colId get the latest appended one
            String colId = lobTransactionList.get(transId).get(lobTransactionList.get(transId).size()-1);
            String key = transId.concat(colId);
            LobColumnInfo lobRecord = lobColumnDataList.get(key);
            lobRecord.appendData(record);

            if(logger.isDebugEnabled())
                logger.debug("For TranscationId : " + transId + " and key : " + key + " Appended entry for Lob record: "+ lobRecord.toStringDetails());
        }
        else {
            if(logger.isDebugEnabled())
                logger.debug("Got Lob Continuation record without Lob Header record  Record: " + record.toStringDetails());
        }
    }

    public CDCRecord addRecord(CDCRecord record) throws MSSqlException {
        String transId = (String)record.metadata.get("TxnID");

        // Records of transactions with no pending LOB headers are returned untouched.
        if( !lobTransactionList.isEmpty() && lobTransactionList.containsKey(transId) ) {
            //Fill LobData in the base record before sending it out
            String operationName = record.metadata.get("OperationName").toString();
            // For any other operation, the pending LOB fragments of the transaction are discarded
            // and the record is returned unchanged.
            if(!operationName.equalsIgnoreCase("INSERT") &&
                    !operationName.equalsIgnoreCase("DELETE") &&
                    !operationName.equalsIgnoreCase("UPDATE")){
                if(logger.isDebugEnabled())
                    logger.debug("Got Lobs for record other than Insert/Update/Delete  Record: " + record.toStringDetails());
                //Clean up lob column entries of this transaction
                ArrayList<String> lobColumnList = lobTransactionList.get(transId);

                for(int itr = 0;itr<lobColumnList.size();itr++){

                    String colId = lobColumnList.get(itr);
                    String key = transId.concat(colId);
                    if(logger.isDebugEnabled())
                        logger.debug("lobColumnDataList size: " + lobColumnDataList.size());

                    lobColumnDataList.remove(key);

                    if(logger.isDebugEnabled())
                        logger.debug("lobColumnDataList size after cleanup: " + lobColumnDataList.size());

                }
                //Remove transactionId from lobTranscationList
                if(logger.isDebugEnabled())
                    logger.debug("lobTransactionList size: " + lobTransactionList.size());

                lobTransactionList.remove(transId);

                if(logger.isDebugEnabled())
                    logger.debug("lobTransactionList size after cleanup: " + lobTransactionList.size());
                return record;
            }
            else {
                // INSERT, UPDATE and DELETE all consume and remove the entries, but
                // fillLobDataInBaseRecord writes only for INSERT and UPDATE, so a DELETE simply
                // drops them.
                ArrayList<String> lobColumnList = lobTransactionList.get(transId);
                for(int itr = 0;itr<lobColumnList.size();itr++){
                    String colId = lobColumnList.get(itr);
                    String key = transId.concat(colId);
                    LobColumnInfo lobRecord = lobColumnDataList.get(key);
                    fillLobDataInBaseRecord(lobRecord, record);

                    if(logger.isDebugEnabled())
                        logger.debug("lobColumnDataList size: " + lobColumnDataList.size());
                    //Clean up lobColumnDataList for colId attached to transationId
                    lobColumnDataList.remove(key);

                    if(logger.isDebugEnabled())
                        logger.debug("lobColumnDataList size after cleanup: " + lobColumnDataList.size());
                }
                //Remove transactionId from lobTranscationList
                if(logger.isDebugEnabled())
                    logger.debug("lobTransactionList size: " + lobTransactionList.size());

                // Removing the transaction lets a later header for it start a fresh list.
                lobTransactionList.remove(transId);

                if(logger.isDebugEnabled())
                    logger.debug("lobTransactionList size after cleanup: " + lobTransactionList.size());

                if(logger.isDebugEnabled())
                    logger.debug(" ******* Record with lob data *******: "+ record.toStringDetails());
            }
        }
        return record;
    }

    /**
     * Replaces the after-image value of every column whose index equals the collector's column
     * index with getData(); before-image values are left as they are.
     */
    void fillLobDataInBaseRecord(LobColumnInfo lobRecord, CDCRecord record){
        String operationName = record.metadata.get("OperationName").toString();
        if(operationName.equalsIgnoreCase("INSERT") || operationName.equalsIgnoreCase("UPDATE")) {
            ColumnInfo afterColArray[] = record.afterColumnValues;
            for (int index = 0; index < afterColArray.length; index++) {
                if (afterColArray[index].index == lobRecord.getColIndex()) {
                    afterColArray[index].value = lobRecord.getData();
                }
            }
        }
    }
}
