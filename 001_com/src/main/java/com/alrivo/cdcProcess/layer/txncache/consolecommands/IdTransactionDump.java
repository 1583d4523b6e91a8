/*
 * Dumps the queued transactions whose IDs appear in the -ID parameter, each with its details and
 * its events as JSON operations. It drains the whole queue with poll, so the queue is empty
 * afterwards whether or not any entry matched.
 */
package com.alrivo.cdcProcess.layer.txncache.consolecommands;

import com.alrivo.cdcProcess.layer.txncache.TxnDetails;

import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdTransactionDump extends TransactionDump {

    public IdTransactionDump() {
        super();
    }

    public IdTransactionDump(String loggerName) {
        super(loggerName);
    }

    @SuppressWarnings("unchecked")
    @Override
    public JSONArray getOpenTransactions(Map<String, Object> params,
            PriorityBlockingQueue<TxnDetails> txnSortedBasedonStarttime) {
        List<String> id = (List<String>) params.get("-ID");
        // A missing or empty -ID list returns an empty array before the queue is touched.
        if (id == null || id.size() < 1) {
            return new JSONArray();
        }
        JSONArray metricsObject = new JSONArray();
        TxnDetails txn = null;
        try {
            while ((txn = txnSortedBasedonStarttime.poll()) != null) {
                // IDs are compared as strings against each transaction ID's toString; transactions
                // that don't match are still removed from the queue.
                if (id.contains(txn.getTxnId().toString())) {
                    JSONObject jobj = new JSONObject();
                    JSONObject temp = txn.getDetails();
                    temp.remove("CommitSCN");
                    temp.put("Operations", getEventsAsJSON(txn.eventList()));
                    jobj.put(txn.getTxnId().toString(), temp);
                    metricsObject.put(jobj);
                }
            }
        } catch (Exception e) {
            logger.warn("Unable to Create Transaction list for show command.");
            return new JSONArray();
        }
        return metricsObject;
    }
}
