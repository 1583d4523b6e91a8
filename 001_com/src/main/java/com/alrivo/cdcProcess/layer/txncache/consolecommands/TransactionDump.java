/*
 * Base for console commands that dump open transactions as JSON. Each constructor sets a logger
 * and then runs init, which configures a JSON formatter over the data, before and metadata fields
 * of WAEvent. Subclasses implement getOpenTransactions and may call getEventsAsJSON to turn a
 * transaction's events into a JSON array through that formatter. If init fails, formatter stays
 * null and getEventsAsJSON returns an empty array.
 */
package com.alrivo.cdcProcess.layer.txncache.consolecommands;

import com.alrivo.cdcProcess.layer.txncache.TxnDetails;
import com.alrivo.classloading.FormatterLoader;
import com.alrivo.intf.Formatter;
import com.alrivo.proc.events.WAEvent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TransactionDump {

    protected Map<String, Object> JSONformatterProperties = new HashMap<String, Object>();
    protected Field[] fields;
    protected Formatter formatter;
    protected Logger logger;

    public TransactionDump() {
        logger = LogManager.getLogger(TransactionDump.class);
        // The logger must be set before init, because init logs through it on failure.
        init();
    }

    public TransactionDump(String loggerName) {
        logger = LogManager.getLogger(loggerName);
        init();
    }

    void init() {
        try {
            JSONformatterProperties.put("handler", "com.alrivo.proc.JSONFormatter");
            JSONformatterProperties.put("columndelimiter", ",");
            JSONformatterProperties.put("usequotes", "false");
            JSONformatterProperties.put("nullvalue", "");
            JSONformatterProperties.put("rowdelimiter", ",\n");
            JSONformatterProperties.put("standard", "none");
            JSONformatterProperties.put("formatterName", "JSONFormatter");
            JSONformatterProperties.put("EventsAsArrayOfJsonObjects", false);
            JSONformatterProperties.put("charset", null);
            JSONformatterProperties.put("EventType", "WAEvent");
            JSONformatterProperties.put("jsonobjectdelimiter", "");
            JSONformatterProperties.put("jsonMemberDelimiter", "");
            // The formatter gets exactly these three public WAEvent fields, looked up by name;
            // getField throws if one is absent, and that lands in the catch below.
            fields = new Field[3];
            fields[0] = WAEvent.class.getField("data");
            fields[1] = WAEvent.class.getField("before");
            fields[2] = WAEvent.class.getField("metadata");
            formatter = FormatterLoader.loadFormatter(JSONformatterProperties, fields);
        } catch (Exception e) {
            logger.warn("Unable to load JSONFormatter for OracleReader Transaction dump.");
        }
    }

    public abstract JSONArray getOpenTransactions(Map<String, Object> params,
            PriorityBlockingQueue<TxnDetails> txnSortedBasedonStarttime);

    /**
     * Each event goes through WAEvent.makeCopy, then has its commit keys removed from metadata and
     * is formatted. Any exception, including a null formatter left by a failed init, drops the
     * partial result and returns an empty array.
     */
    protected JSONArray getEventsAsJSON(LinkedList<WAEvent> eventList) {
        JSONArray operationArray = new JSONArray();
        try {
            for (int i = 0; i < eventList.size(); i++) {
                WAEvent event = new WAEvent();
                event = WAEvent.makeCopy(eventList.get(i));
                event.metadata.remove("COMMITSCN");
                event.metadata.remove("COMMIT_TIMESTAMP");
                event.metadata.remove("DBCommitTimestamp");
                // The formatter output becomes a String that is parsed as one JSON object per
                // event; output that isn't a single JSON object throws and empties the result.
                JSONObject operations = new JSONObject(new String(formatter.format(event)));
                operationArray.put(operations);
            }
        } catch (Exception e) {
            logger.warn("Unable to load Events for OracleReader Transaction dump.");
            return new JSONArray();
        }
        return operationArray;
    }
}
