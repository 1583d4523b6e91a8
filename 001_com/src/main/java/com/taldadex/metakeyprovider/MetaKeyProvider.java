/*
 * Describes, for each reader adapter, the metadata keys its events carry, and renders that
 * description as a JSON array. A static map built once at class load links each AdapterName to a
 * supplier. toJson looks up the adapter, calls its supplier to build a new list of MetaKeys, and
 * converts each entry with Jackson into an array element. The suppliers only create fresh lists,
 * so the shared map is not written after initialisation and repeated calls return independent
 * arrays. A main method prints the DatabaseReader entries.
 */
package com.taldadex.metakeyprovider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.function.Supplier;

public class MetaKeyProvider {

    /**
     * Filled once during class initialisation by initMap; in this class only toJson reads it.
     */
    private static Map<AdapterName, Supplier<LinkedList<MetaKeys>>> functionMap = initMap();

    /**
     * Registers one supplier for each of the nine AdapterName constants, so toJson finds an entry
     * for any non-null adapter. A constant added to AdapterName without a put here would make
     * toJson throw NullPointerException, because HashMap.get returns null and get is then called
     * on that result.
     */
    private static Map<AdapterName, Supplier<LinkedList<MetaKeys>>> initMap() {
        Map<AdapterName, Supplier<LinkedList<MetaKeys>>> functionMap = new HashMap<>();
        functionMap.put(AdapterName.DATABASEREADER, () -> createDatabaseMap());
        functionMap.put(AdapterName.MYSQLREADER, () -> createMySqlMap());
        functionMap.put(AdapterName.ORACLEREADER, () -> createOracleMap());
        functionMap.put(AdapterName.MSSQLREADER, () -> createMsSqlMap());
        functionMap.put(AdapterName.MSJET, () -> createMSJetMap());
        functionMap.put(AdapterName.POSTGRESREADER, () -> createPostgresMap());
        functionMap.put(AdapterName.INCREMENTALBATCHREADER, () -> createIncrementalBatchReaderMap());
        functionMap.put(AdapterName.MARIADBXPANDREADER, () -> createMariaDBXpandMap());
        // MariaDB shares the MySQL key list: both adapters get the same six entries, so editing
        // createMySqlMap changes the output for both.
        functionMap.put(AdapterName.MARIADBREADER, () -> createMySqlMap());

        return functionMap;
    }

    /**
     * Builds the JSON for one adapter in list order. A null adapterName makes the map lookup yield
     * null, so the supplier call throws NullPointerException. Example: for DATABASEREADER the
     * result holds three objects, the first being
     * {"Name":"OperationName","Type":"String","Description":"This is always SELECT in case of
     * DatabaseReader"}.
     */
    public static ArrayNode toJson(AdapterName adapterName) {
        ObjectMapper mapper = new ObjectMapper();
        ArrayNode array = mapper.createArrayNode();
        // The supplier runs anew on each call, so a fresh LinkedList is built every time.
        // valueToTree maps the public fields of MetaKeys to properties named exactly Name, Type
        // and Description.
        for (MetaKeys metaKeys: functionMap.get(adapterName).get()) {
            array.add(mapper.valueToTree(metaKeys));
        }
        return array;
    }

    /**
     * Postgres keys: eight entries, with TxnID and Sequence typed Integer, while the MySQL list
     * types TxnID as String. Type values are plain labels copied into the JSON unchecked, so their
     * spelling and case reach the output unchanged.
     */
    private static LinkedList<MetaKeys> createPostgresMap() {
        LinkedList<MetaKeys> list = new LinkedList<>();
        list.add(new MetaKeys("OperationName", "String",
                "Name of the Operation which was performed on the table"));
        list.add(new MetaKeys("TableName", "String",
                "Name of the table from which the Event has been prepared"));
        list.add(new MetaKeys("TxnID", "Integer",
                "TransactionID of the SQL DML record"));
        list.add(new MetaKeys("TimeStamp", "String",
                "Timestamp of the operation"));
        list.add(new MetaKeys("PK_UPDATE", "String",
                "Tells whether the UPDATE operation is PK_UPDATE or not"));
        list.add(new MetaKeys("Sequence", "Integer",
                "Timestamp of the operation"));
        list.add(new MetaKeys("LSN", "String",
                "Commit LSN of the current transaction"));
        list.add(new MetaKeys("NEXT_LSN", "String",
                " The next position in PostgreSQL WAL, where the next operation will be written"));

        return list;
    }

    /**
     * Six binlog-oriented keys used for both MYSQLREADER and MARIADBREADER; BinlogPosition is the
     * only entry whose type label is lowercase long.
     */
    private static LinkedList<MetaKeys> createMySqlMap() {
        LinkedList<MetaKeys> list = new LinkedList<>();

        list.add(new MetaKeys("OperationName", "String",
                "Name of the Operation which was performed on the table"));
        list.add(new MetaKeys("TableName", "String",
                "Name of the table from which the Event has been prepared"));
        list.add(new MetaKeys("TxnID", "String",
                "TransactionID of the SQL DML record"));
        list.add(new MetaKeys("TimeStamp", "String",
                "Timestamp of the operation"));
        list.add(new MetaKeys("BinlogFile", "String",
                "Binlog File name of the record"));
        list.add(new MetaKeys("BinlogPosition", "long",
                "Binlog position of the record"));

        return list;
    }

    /**
     * Returns the same six names, types and descriptions as createMySqlMap, but from its own
     * method, so a change to one list leaves the other as it is.
     */
    private static LinkedList<MetaKeys> createMariaDBXpandMap() {
        LinkedList<MetaKeys> list = new LinkedList<>();

        list.add(new MetaKeys("OperationName", "String",
                "Name of the Operation which was performed on the table"));
        list.add(new MetaKeys("TableName", "String",
                "Name of the table from which the Event has been prepared"));
        list.add(new MetaKeys("TxnID", "String",
                "TransactionID of the SQL DML record"));
        list.add(new MetaKeys("TimeStamp", "String",
                "Timestamp of the operation"));
        list.add(new MetaKeys("BinlogFile", "String",
                "Binlog File name of the record"));
        list.add(new MetaKeys("BinlogPosition", "long",
                "Binlog position of the record"));

        return list;
    }

    /**
     * SQL Server keys: five entries. The LSN key is spelled SEQUENCE in upper case here, while the
     * Postgres list uses Sequence. Names go into the JSON verbatim, so renaming either changes
     * what consumers see.
     */
    private static LinkedList<MetaKeys> createMsSqlMap() {
        LinkedList<MetaKeys> list = new LinkedList<>();

        list.add(new MetaKeys("OperationName", "String",
                "SQL operation that made the change (INSERT, UPDATE, ...)"));
        list.add(new MetaKeys("TableName", "String",
                "Name of the modified table. Format: <schemaName>.<tableName>"));
        list.add(new MetaKeys("TxnID", "String",
                " transaction identifier if FetchTransactionIDTimestamp = 'true'"));
        list.add(new MetaKeys("TimeStamp", "String",
                "commit timestamp if FetchTransactionIDTimestamp = 'true'"));
        list.add(new MetaKeys("SEQUENCE", "String",
                "LSN of the operation"));

        return list;
    }

    /**
     * MSJET keys: ten entries covering transaction begin and commit data, all typed String, with
     * SEQUENCE spelled as in the SQL Server list.
     */
    private static LinkedList<MetaKeys> createMSJetMap() {
        LinkedList<MetaKeys> list = new LinkedList<>();

        list.add(new MetaKeys("OperationName", "String",
                "SQL operation that made the change (INSERT, UPDATE, ...)"));
        list.add(new MetaKeys("TableName", "String",
                "Name of the modified table. Format: <schemaName>.<tableName>"));
        list.add(new MetaKeys("TxnID", "String",
                "Transaction identifier"));
        list.add(new MetaKeys("BeginTimestamp", "String",
                "Begin timestamp of Transaction"));
        list.add(new MetaKeys("CommitTimestamp", "String",
                "Commit timestamp of Transaction"));
        list.add(new MetaKeys("TransactionName", "String",
                "Name of the Transaction"));
        list.add(new MetaKeys("BeginLsn", "String",
                "Begin LSN of Transaction"));
        list.add(new MetaKeys("CommitLsn", "String",
                "Commit LSN of Transaction"));
        list.add(new MetaKeys("SEQUENCE", "String",
                "LSN of the operation"));
        list.add(new MetaKeys("PartitionId", "String",
                "Partition identifier"));

        return list;
    }

    /**
     * DatabaseReader keys: three entries; this is the list main prints.
     */
    private static LinkedList<MetaKeys> createDatabaseMap() {
        LinkedList<MetaKeys> list = new LinkedList<>();

        list.add(new MetaKeys("OperationName", "String",
                "This is always SELECT in case of DatabaseReader"));
        list.add(new MetaKeys("TableName", "String",
                "The fully qualified name of the table to which the record belongs. " +
                        "The name could be either in the form CATALOG.SCHEMA.TABLE or SCHEMA.TABLE depending on the database"));
        list.add(new MetaKeys("ColumnCount", "String",
                "Number of columns in this record"));

        return list;
    }

    /**
     * Same three names and types as createDatabaseMap, differing only in the OperationName
     * description.
     */
    private static LinkedList<MetaKeys> createIncrementalBatchReaderMap() {
        LinkedList<MetaKeys> list = new LinkedList<>();

        list.add(new MetaKeys("OperationName", "String",
                "Name of the Operation performed on the table"));
        list.add(new MetaKeys("TableName", "String",
                "The fully qualified name of the table to which the record belongs. " +
                        "The name could be either in the form CATALOG.SCHEMA.TABLE or SCHEMA.TABLE depending on the database"));
        list.add(new MetaKeys("ColumnCount", "String",
                "Number of columns in this record"));

        return list;
    }

    /**
     * Oracle keys: the longest list, with twenty-four entries, each typed String and emitted in
     * this order in the output array.
     */
    private static LinkedList<MetaKeys> createOracleMap() {
        LinkedList<MetaKeys> list = new LinkedList<>();

        list.add(new MetaKeys("OperationName", "String",
                "SQL operation that made the change (INSERT, UPDATE, ...)"));
        list.add(new MetaKeys("OperationType", "String",
                "Type of Operation carried out, whether DML or DDL"));
        list.add(new MetaKeys("TableName", "String",
                "  Name of the modified table (in case the redo pertains to a table modification)"));
        list.add(new MetaKeys("TableSpace", "String",
                "Name of the tablespace containing the modified data segment. "));
        list.add(new MetaKeys("TimeStamp", "String",
                "Timestamp when the database change was made"));
        list.add(new MetaKeys("TxnUserID", "String",
                "Id of the user who made the transaction"));
        list.add(new MetaKeys("RbaSqn", "String",
                "Sequence# associated with the Redo Block Address (RBA) of the redo record associated with the change"));
        list.add(new MetaKeys("TxnID", "String",
                "Raw representation of the transaction identifier"));
        list.add(new MetaKeys("RbaBlk", "String",
                " RBA block number within the log file"));
        list.add(new MetaKeys("ThreadID", "String",
                "ID of the thread that made the change to the database "));
        list.add(new MetaKeys("ParentTxnID", "String",
                "ParentTxnID -  "));
        list.add(new MetaKeys("SCN", "String",
                "System change number (SCN) when the database change was made"));
        list.add(new MetaKeys("AuditSessionID", "String",
                " Audit session ID associated with the user session making the change"));
        list.add(new MetaKeys("SegmentType", "String",
                "Type of the modified data segment (INDEX, TABLE, ...)"));
        list.add(new MetaKeys("SessionInfo", "String",
                "Information about the database session that executed the transaction. " +
                        "Contains process information, machine name from which the user logged in, client info, and so on. "));
        list.add(new MetaKeys("ROWID", "String",
                " Row ID of the row modified by the change (only meaningful if the change pertains to a DML). " +
                        "This will be NULL if the redo record is not associated with a DML."));
        list.add(new MetaKeys("Serial", "String",
                " Serial number of the session that made the change"));
        list.add(new MetaKeys("Session", "String",
                " Session number of the session that made the change"));
        list.add(new MetaKeys("BytesProcessed", "String",
                " "));
        list.add(new MetaKeys("TransactionName", "String",
                " Name of the transaction that made the change; only meaningful if the transaction is a named transaction"));
        list.add(new MetaKeys("RecordSetID", "String",
                "Uniquely identifies the redo record that generated the row. The tuple (RS_ID, SSN) together uniquely identifies a logical row change. "));
        list.add(new MetaKeys("SegmentName", "String",
                "Name of the modified data segment"));
        list.add(new MetaKeys("SQLRedoLength", "String",
                "Length of reconstructed SQL statement that is equivalent to the original SQL statement that made the change. "));
        list.add(new MetaKeys("RollBack", "String",
                " 1 = if the redo record was generated because of a partial or a full rollback of the associated transaction, 0 = otherwise"));


        return list;
    }

    /**
     * Prints each element of the DATABASEREADER array on its own line via JsonNode.toString,
     * giving three compact JSON objects.
     */
    public static void main(String[] args) {
        ArrayNode JR = toJson(AdapterName.DATABASEREADER);

        Iterator<JsonNode> it = JR.iterator();
        while(it.hasNext()) {
            System.out.println(it.next().toString());
        }
    }

}
