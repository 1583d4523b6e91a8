/*
 * Thin wrapper that forwards every call to the TxnDetails given at construction, exposing its
 * begin and commit events, operations, size and key map.
 */
package com.alrivo.cdcProcess.layer.txncache;

import com.alrivo.proc.events.WAEvent;

import java.util.Map;

public class OperationIterator {

    TxnDetails txnDetails;

    public OperationIterator(TxnDetails txn){
        this.txnDetails = txn;
    }

    public WAEvent getBeginEvent() {
        return txnDetails.getBeginEvent();
    }

    public WAEvent getCommitEvent() {
        return txnDetails.getCommitEvent();
    }

    /**
     * Delegates to TxnDetails.get and passes on whatever it throws.
     */
    public WAEvent get() throws Exception{
        return txnDetails.get();
    }

    public long size() {
        return txnDetails.size();
    }

    public void clear() {
        txnDetails.clear();
    }

    public String toString(){
        return txnDetails.toString();
    }

    public Map<Comparable<?>, Comparable<?>> getOperationToRecordKeyMap(){
        return txnDetails.getOperationToRecordKeyMap();
    }
}
