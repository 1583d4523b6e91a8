/*
 * Dumps at most LIMIT transactions in the queue's priority order, each with its details minus
 * CommitSCN but without its events.
 */
package com.alrivo.cdcProcess.layer.txncache.consolecommands;

import com.alrivo.cdcProcess.layer.txncache.TxnDetails;

import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class LimitTransactionDump extends TransactionDump {

    public LimitTransactionDump() {
        super();
    }

    public LimitTransactionDump(String loggerName) {
        super(loggerName);
    }

    @Override
    public JSONArray getOpenTransactions(Map<String, Object> params,
            PriorityBlockingQueue<TxnDetails> txnSortedBasedonStarttime) {
        // LIMIT must be present as an Integer; this cast runs outside the try, so a missing value
        // throws to the caller. A value of -1 means every queued transaction.
        int limit = (int) params.get("LIMIT");
        if (limit == -1) {
            limit = txnSortedBasedonStarttime.size();
        }
        JSONArray metricsObject = new JSONArray();
        TxnDetails txn = null;
        try {
            int idx = 1;
            while ((txn = txnSortedBasedonStarttime.poll()) != null) {
                // With limit 2 and five queued, idx 1 and 2 are kept; the third poll gets idx 3
                // and breaks. Three entries leave the queue and two remain.
                if (idx++ <= limit) {
                    JSONObject jobj = new JSONObject();
                    JSONObject temp = txn.getDetails();
                    temp.remove("CommitSCN");
                    jobj.put(txn.getTxnId().toString(), temp);
                    metricsObject.put(jobj);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            logger.warn("Unable to Create Transaction list for show command.");
            return new JSONArray();
        }
        return metricsObject;
    }

}
