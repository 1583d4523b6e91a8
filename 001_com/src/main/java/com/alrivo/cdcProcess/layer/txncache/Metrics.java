/*
 * Keeps running metrics over a set of open transactions held as TxnDetails. Two priority queues
 * hold the live transactions, one in the transactions' natural order and one by start time,
 * alongside a running operation count. Callers report lifecycle steps through add/addBegin, update
 * and remove. Each step re-queues the transaction, recomputes the total event size and raises
 * high-water marks in HighWaterMarkMetrics, and remove also records the longest-open and largest
 * transaction seen. publishMonitorEvents works on copies of the queues, so the live queues are not
 * drained, and emits top-five lists, counters and the high-water marks as monitor events.
 */
package com.alrivo.cdcProcess.layer.txncache;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alrivo.cdcProcess.layer.txncache.consolecommands.IdTransactionDump;
import com.alrivo.cdcProcess.layer.txncache.consolecommands.LimitTransactionDump;
import com.alrivo.cdcProcess.layer.txncache.consolecommands.TransactionDump;
import com.alrivo.runtime.monitor.MonitorEvent;
import com.alrivo.runtime.monitor.MonitorEventsCollection;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Metrics{

    /**
     * Sum of getTotalEventSizeObservedInBytes over txnSizeCache, recomputed in full by
     * updateTotalSizeOfOperations and reset to zero by clearTxnSizeCache.
     */
    private long currentTotalSizeOfOperations = 0L;
    /**
     * Caps each published top list at five entries; it is also the initial capacity of the
     * start-time queues, which still grow past it.
     */
    private static final int TOP_OPN_TXN = 5;

    /**
     * Live open transactions in TxnDetails' natural order; its head feeds the largest-transaction
     * check and its size is the open-transaction count.
     */
    PriorityBlockingQueue<TxnDetails> txnSizeCache;
    /**
     * A TreeSet, so ids must be mutually comparable and a repeated id collapses into one entry.
     */
    Set<Comparable> interetedOpenTxnIds; //keeps track of open transactions with atleast one operation is considered as open

    public PriorityBlockingQueue<TxnDetails> txnSortedBasedonStarttime; //this for all type of transactions even open withour any operation

    //max open durations,count pair
    class TxnIDCountPair implements Comparable<TxnIDCountPair>{

            public String txnID;
            /**
             * Holds milliseconds of open time for the duration pair and an operation count for the
             * largest-transaction pair.
             */
            public long count;
            private long timeStamp = 0L;

            /**
             * An empty txnID marks the pair as unset; publishMonitorEvents skips it until a real
             * transaction replaces it.
             */
            TxnIDCountPair(){
                txnID = "";
                count = 0L;
                updateTimeStamp();
            }

            TxnIDCountPair(String txnID, long duration){
                this.txnID  = txnID;
                this.count = duration;
                updateTimeStamp();
            }

            /**
             * Never returns 0: an equal count counts as smaller, so in getMax and getMaxTxnIDPair
             * a tie goes to the second argument.
             */
            @Override
            public int compareTo(TxnIDCountPair that) {
                if (this.count <= that.count)
                    return -1;
                else
                    return 1;
            }

            public String getDurationString(){
                // Here count is in milliseconds and integer division truncates, e.g. 60500 is
                // shown as 60 seconds.
                return String.format("TxnID : %s Open Duration : %d seconds @ %s", txnID, count/1000,new Date(timeStamp).toString());
            }

            public String getOperationCountString(){
                return String.format("TxnID : %s Operation count : %d @ %s", txnID, count,new Date(timeStamp).toString());
            }

            public void updateTimeStamp(){ this.timeStamp = System.currentTimeMillis();}
    };

    Long totalNoOfOperations = 0L;
    TxnIDCountPair txnOperationCountPair = new TxnIDCountPair();
    TxnIDCountPair txnOpenDurationPair = new TxnIDCountPair();
    /**
     * Console dump strategies keyed by the command string that getSortedOpnTxn receives.
     */
    Map<String, TransactionDump> txnDumpMap = new HashMap<>();
    Map<String, Long> txnOpCnt = new TreeMap<>();
    /**
     * Largest txnSizeCache size seen just before any removal; it is pushed into
     * highWaterMarkMetrics when it grows.
     */
    int openTransactionsHWM = 0;
    private HighWaterMarkMetrics highWaterMarkMetrics = null;

    public Metrics(){
        txnSizeCache = new PriorityBlockingQueue<>();
        interetedOpenTxnIds = new TreeSet<>();
        txnSortedBasedonStarttime = new PriorityBlockingQueue<>(TOP_OPN_TXN, new StartTimeComparator());
        txnDumpMap.put("LIMIT", new LimitTransactionDump());
        txnDumpMap.put("-ID", new IdTransactionDump());
        highWaterMarkMetrics = new HighWaterMarkMetrics();
    }

    /**
     * Same setup as the no-arg constructor, except the dump strategies are built with loggerName.
     */
    public Metrics(String loggerName){
        txnSizeCache = new PriorityBlockingQueue<>();
        interetedOpenTxnIds = new TreeSet<>();
        txnSortedBasedonStarttime = new PriorityBlockingQueue<>(TOP_OPN_TXN, new StartTimeComparator());
        txnDumpMap.put("LIMIT", new LimitTransactionDump(loggerName));
        txnDumpMap.put("-ID", new IdTransactionDump(loggerName));
        highWaterMarkMetrics = new HighWaterMarkMetrics();
    }

    /**
     * add and addBegin perform identical steps: count one operation, enqueue the transaction in
     * both queues, then refresh the size total and the largest-by-size mark.
     */
    public void add(TxnDetails txn){
        totalNoOfOperations++;
        txnSizeCache.add(txn);
        txnSortedBasedonStarttime.add(txn);
        updateTotalSizeOfOperations();
        updateLargestTxnBySize(txn);
    }

    /**
     * Subtracts every operation the transaction contributed and drops it from both queues before
     * the comparisons, so the heads peeked there are other still-open transactions.
     */
    public void remove(TxnDetails txn, long currOpTime){
        totalNoOfOperations = totalNoOfOperations - txn.totalNoOfOperations;
        interetedOpenTxnIds.remove(txn.txnId);

        removeTransaction(txn);

        updateLongestTxnIDCountPair(txn, currOpTime);
        updateLargestTxnIDCountPair(txn);
    }

    //Added begin event
    public void addBegin(TxnDetails txn){
        totalNoOfOperations++;

        txnSizeCache.add(txn);
        txnSortedBasedonStarttime.add(txn);

        updateTotalSizeOfOperations();
        updateLargestTxnBySize(txn);
    }

    /**
     * A PriorityBlockingQueue does not reorder an element whose key changed, so the transaction is
     * removed and re-added to place it by its current values.
     */
    public void update(TxnDetails txn){
        totalNoOfOperations++;
        // Once a transaction has an operation it joins the interested set; adding it again changes
        // nothing.
        interetedOpenTxnIds.add(txn.txnId);

        removeTransaction(txn);
        txnSizeCache.add(txn);
        txnSortedBasedonStarttime.add(txn);

        updateTotalSizeOfOperations();
        updateLargestTxnBySize(txn);
    }

    /**
     * Undoes one operation: the total drops by one and, when the transaction's own count reads 1,
     * its id leaves the interested set; re-queueing then follows as in update.
     */
    public void update(TxnDetails txn, boolean isRollack){
        totalNoOfOperations--;

        if(txn.totalNoOfOperations == 1)
            interetedOpenTxnIds.remove(txn.txnId);

        removeTransaction(txn);
        txnSizeCache.add(txn);
        txnSortedBasedonStarttime.add(txn);

        updateTotalSizeOfOperations();
        updateLargestTxnBySize(txn);
    }


    public int getNoOfInterestedOpenTxn(){
        return interetedOpenTxnIds.size();
    }

    public int getNoOfOpenTxn(){
        return txnSizeCache.size();
    }

    /**
     * Ages are taken at currOpTime. Example: a removed transaction started at 1000 with currOpTime
     * 61000 is 60000 ms old; if the oldest remaining started at 500, its 60500 ms wins and
     * replaces the stored pair unless the stored count is larger.
     */
    private void updateLongestTxnIDCountPair(TxnDetails txn, long currOpTime){
        TxnDetails topOpenTxnDetail = null;

        if(!txnSortedBasedonStarttime.isEmpty()) {
            topOpenTxnDetail = txnSortedBasedonStarttime.peek();

            TxnIDCountPair tempPair = getMaxTxnIDPair(topOpenTxnDetail, txn, currOpTime);

            txnOpenDurationPair = getMax(txnOpenDurationPair, tempPair);
        }else{
            // With nothing left open, only the removed transaction's own age is considered.
            TxnIDCountPair currentTxn = getNewTxnIDPair(txn.getTxnId().toString(), currOpTime - txn.startTimestamp.getMillis());
            txnOpenDurationPair = getMax(txnOpenDurationPair, currentTxn);
        }
    }

    /**
     * Same scheme by operation count: the head of txnSizeCache and the removed transaction are
     * compared, and the larger count replaces the stored pair unless the stored one is bigger.
     */
    private void updateLargestTxnIDCountPair(TxnDetails txn){
        TxnDetails topOpenTxnDetail = null;

        if(!txnSizeCache.isEmpty()) {
            topOpenTxnDetail = txnSizeCache.peek();

            TxnIDCountPair tempPair = getMaxTxnIDPair(topOpenTxnDetail, txn);

            txnOperationCountPair = getMax(txnOperationCountPair, tempPair);
        }else{
            TxnIDCountPair currentTxn = getNewTxnIDPair(txn.getTxnId().toString(), txn.getTotalOperations());
            txnOperationCountPair = getMax(txnOperationCountPair, currentTxn);
        }
    }

    //return clone
    private TxnIDCountPair getMaxTxnIDPair(TxnDetails queuedTxnDetail, TxnDetails currentTxnDetails, long currOpTime){

        // Builds fresh pairs from both transactions' ages at currOpTime, so the winner shares no
        // state with the queued objects.
        TxnIDCountPair topOpenTxn = getNewTxnIDPair(queuedTxnDetail.getTxnId().toString(), currOpTime - queuedTxnDetail.startTimestamp.getMillis());
        TxnIDCountPair currentTxn = getNewTxnIDPair(currentTxnDetails.getTxnId().toString(), currOpTime - currentTxnDetails.startTimestamp.getMillis());

        if(topOpenTxn.compareTo(currentTxn) < 0)
            return currentTxn;
        else
            return topOpenTxn;
    }

    private TxnIDCountPair getMaxTxnIDPair(TxnDetails queuedTxnDetail, TxnDetails currentTxnDetails){

        TxnIDCountPair topOpenTxn = getNewTxnIDPair(queuedTxnDetail.getTxnId().toString(), queuedTxnDetail.getTotalOperations());
        TxnIDCountPair currentTxn = getNewTxnIDPair(currentTxnDetails.getTxnId().toString(), currentTxnDetails.getTotalOperations());

        if(topOpenTxn.compareTo(currentTxn) < 0)
            return currentTxn;
        else
            return topOpenTxn;
    }

    /**
     * Stamps the candidate with the current time before comparing, so a winning pair records when
     * it was observed.
     */
    private TxnIDCountPair getMax(TxnIDCountPair txn1, TxnIDCountPair txn2){
        txn2.updateTimeStamp(); //latest time stamp
        if(txn1.compareTo(txn2)<0)
            return txn2;
        else
            return txn1;
    }

    private TxnIDCountPair getNewTxnIDPair(String txnID, long count){
        return new TxnIDCountPair(txnID, count);
    }


    /**
     * Polls, and so empties, the queue it is given, which is why callers pass a copy. The loop
     * writes at most TOP_OPN_TXN entries, each as txnId mapped to details, and any JSONException
     * discards all of them and yields an empty string.
     */
    private String generateMetrics(PriorityBlockingQueue<TxnDetails> sortedQueue){

        JSONArray metricsObject = new JSONArray();
        TxnDetails txn = null;
        int idx = 0;
        while((txn = sortedQueue.poll()) != null && idx++ < TOP_OPN_TXN){
            try {
                JSONObject jobj = new JSONObject();
                jobj.put(txn.getTxnId().toString(), txn.getDetails());
                metricsObject.put(jobj);
            } catch (JSONException e) {
                return "";
            }
        }
        return metricsObject.toString();
    }

    private String generateMetrics (String key, String value) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put(key, value);
        } catch (JSONException e) {
            return "";
        }
        return jobj.toString();
    }

    private String getHWMMetric(int openTransactionsHWM,long openTransactionsHWMTimestamp){

        StringBuilder str = new StringBuilder();
        Date dt = new Date(openTransactionsHWMTimestamp);
        return generateMetrics("COUNT",str.append(openTransactionsHWM).append(" @ ").append(dt.toString()).toString());
    }

    /**
     * Turns each high-water mark into a JSON field, then round-trips the text through Jackson only
     * to pretty-print it; if Jackson fails, the compact org.json text is returned.
     */
    private String getHWMMetricJson(){

        Map<HighWaterMarkMetrics.HighWaterMetricField, HighWaterMarkMetrics.IHighWaterMarkData> allHighWaterMetrics = highWaterMarkMetrics.getAllHighWaterMetrics();

        JSONObject hwmMetricJson = new JSONObject();

        allHighWaterMetrics.forEach((metricField, iHighWaterMarkData) -> hwmMetricJson.put(String.valueOf(metricField),iHighWaterMarkData));

        ObjectMapper objectMapper = new ObjectMapper();

        Object jsonObject = null;
        try {
            jsonObject = objectMapper.readValue(hwmMetricJson.toString(), Object.class);
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(jsonObject);
        }
        catch(JsonProcessingException e ){
            return hwmMetricJson.toString();
        }
    }

    /**
     * Only a strictly larger byte total replaces the current largest-by-size record.
     */
    private void updateLargestTxnBySize(TxnDetails txnDetails){

        if(txnDetails.getTotalEventSizeObservedInBytes() > highWaterMarkMetrics.getLargestTxnBySizeHWMMetric().getTotalOperationsSize() )
            highWaterMarkMetrics.updateLargestTxnBySizeHWMMetric(txnDetails.getTxnId().toString(),
                                                                    txnDetails.getTotalOperations(),
                                                                    txnDetails.getTotalEventSizeObservedInBytes());
    }

    private String getLongestOpenTxnMetrics(){

        // Copies into a new start-time queue because generateMetrics drains what it receives; the
        // result lists the oldest open transactions first.
        PriorityBlockingQueue<TxnDetails> sortedQueue = new PriorityBlockingQueue<>(TOP_OPN_TXN, new StartTimeComparator());

        sortedQueue.addAll(txnSortedBasedonStarttime);

        return generateMetrics(sortedQueue);
    }

    public String getTopOpenTxnMetrics(){

        //create and clone txc for sorting
        PriorityBlockingQueue<TxnDetails> sortedQueue = new PriorityBlockingQueue<>();

        // The copy uses natural ordering, like txnSizeCache, so the top list follows the live
        // queue's order.
        sortedQueue.addAll(txnSizeCache);

        return generateMetrics(sortedQueue);
    }

    public void publishMonitorEvents(MonitorEventsCollection events){

        String openTxnDetails = getTopOpenTxnMetrics();
        String longestOpenTxnDetails = getLongestOpenTxnMetrics();

        events.add(MonitorEvent.Type.TOP_OPEN_TXNS, openTxnDetails);
        events.add(MonitorEvent.Type.LONGEST_OPEN_TXN, longestOpenTxnDetails);
        events.add(MonitorEvent.Type.TOTAL_NO_OF_OPERATIONS, totalNoOfOperations);

        // Pairs still holding the empty default id are not published.
        if(!txnOpenDurationPair.txnID.isEmpty())
            events.add(MonitorEvent.Type.LONGEST_TRANSACTION_OPEN_DURATION, txnOpenDurationPair.getDurationString());

        if(!txnOperationCountPair.txnID.isEmpty())
            events.add(MonitorEvent.Type.LARGEST_TRANSACTION, txnOperationCountPair.getOperationCountString());

        //Publish HWM only at last
        events.add(MonitorEvent.Type.HIGH_WATER_MARK,getHWMMetricJson());
    }

    /**
     * Adds a batch count without touching the queues, then lets the new total raise its high-water
     * mark.
     */
    public void addNoOfOps(long no){
        totalNoOfOperations = totalNoOfOperations + no;
        updateHwmOperationsMetrics();
    }

    /**
     * Both marks only move upward here; falling totals never lower them.
     */
    private void updateHwmOperationsMetrics(){

        if(highWaterMarkMetrics.getTotalSizeOfAllOperationsHWMMetric() < currentTotalSizeOfOperations)
            highWaterMarkMetrics.updateTotalSizeOfAllOperationsHWMMetric(currentTotalSizeOfOperations);

        if(highWaterMarkMetrics.getTotalOperationsCountHWMMetric() < totalNoOfOperations)
            highWaterMarkMetrics.updateTotalOperationsCountHWMMetric(totalNoOfOperations);
    }

    private void updateTotalSizeOfOperations(){
        // Recomputed over every queued transaction on each call rather than adjusted
        // incrementally.
        currentTotalSizeOfOperations = txnSizeCache.stream().mapToLong(TxnDetails::getTotalEventSizeObservedInBytes).sum();
        updateHwmOperationsMetrics();
    }

    private void removeTransaction(TxnDetails txn){

        // Measured before the removal below, so the transaction being removed still counts; for
        // example, removing one of three open transactions records 3.
        openTransactionsHWM = getMaxOpenTransactionsHWM(this.openTransactionsHWM, txnSizeCache.size());

        if(highWaterMarkMetrics.getTotalOpenTransactionsHWMMetric() < openTransactionsHWM)
            highWaterMarkMetrics.updateTotalOpenTransactionsHWMMetric(openTransactionsHWM);

        txnSizeCache.remove(txn);
        txnSortedBasedonStarttime.remove(txn);
    }

    private int getMaxOpenTransactionsHWM(int currentHWM,int currentOpenTxns){

        if(currentHWM > currentOpenTxns)
            return  currentHWM;
        else
            return  currentOpenTxns;
    }

    /**
     * command must be LIMIT or -ID, the keys registered in the constructors; the chosen dump reads
     * a start-time-ordered copy.
     */
    public JSONArray getSortedOpnTxn(String command, Map<String, Object> params){
        //create and clone txc for sorting
        PriorityBlockingQueue<TxnDetails> sortedQueue = new PriorityBlockingQueue<>(10, new StartTimeComparator());
        sortedQueue.addAll(txnSortedBasedonStarttime);
        return txnDumpMap.get(command).getOpenTransactions(params, sortedQueue);
    }

    public void clearTxnDetails(){
        // Leaves the high-water marks and the longest/largest pairs untouched.
        txnSortedBasedonStarttime.clear();
        interetedOpenTxnIds.clear();
        totalNoOfOperations = 0L;
    }

    /**
     * Resets only the size-related state; clear calls this and then clearTxnDetails to reset both
     * groups.
     */
    public void clearTxnSizeCache(){
        txnSizeCache.clear();
        txnOpCnt.clear();
        currentTotalSizeOfOperations = 0L;
    }

    public void clear(){
        clearTxnSizeCache();
        clearTxnDetails();
    }
}
