/*
 * Tallies the outcome of writing a batch: successful operations and the operations ignored as
 * no-ops, swallowed exceptions or DDL, plus the latency and time of the latest batch. A per-batch
 * instance is filled through the increment and setter methods, then folded into a running total
 * with addTo. reset returns every field to its initial state.
 */
package com.alrivo.utils.writers.common;

import org.joda.time.DateTime;

public class BatchResult {
    
    private long successOprCount = 0;
    private long noOpIgnoredCount = 0;
    private long ignoredExceptionCount = 0;
    /**
     * No increment method exists for this counter; it changes only through addTo and reset.
     */
    private long ignoredDDLCount = 0;
    private DateTime lastBatchExecuteTime = null;
    private long executionLatency = 0;
    
    public void incrementSuccessCount() {
        successOprCount++;
    }
    
    public void incrementNoOpIgnoredCount() {
        noOpIgnoredCount++;
    }
    
    public void incrementIgnoredExceptionCount() {
        ignoredExceptionCount++;
    }
    
    public long getSuccessOprCount() {
        return successOprCount;
    }
    
    public long getNoOpIgnoredCount() {
        return noOpIgnoredCount;
    }
    
    public long getIgnoredExceptionCount() {
        return ignoredExceptionCount;
    }
    
    public long getIgnoredDDLCount() {
        return ignoredDDLCount;
    }
    
    /**
     * Sums all four counters, e.g. 3 successes, 1 no-op, 0 exceptions and 2 DDL give 6.
     */
    public long getTotalCount() {
        return successOprCount + noOpIgnoredCount + ignoredExceptionCount + ignoredDDLCount;
    }
    
    /**
     * Merges the argument into this instance; a null argument leaves it unchanged.
     */
    public void addTo(BatchResult batchResult) {
        if (batchResult == null) {
            return;
        }
        
        successOprCount += batchResult.getSuccessOprCount();
        noOpIgnoredCount += batchResult.getNoOpIgnoredCount();
        ignoredExceptionCount += batchResult.getIgnoredExceptionCount();
        ignoredDDLCount += batchResult.getIgnoredDDLCount();
        // Latency and time are overwritten rather than summed, so they always describe the last
        // merged batch, and a null time in the argument clears this one.
        executionLatency = batchResult.getExecutionLatency();
        lastBatchExecuteTime = batchResult.getLastBatchExecuteTime();
        
    }
    
    public void reset() {
        this.successOprCount = 0;
        this.ignoredExceptionCount = 0;
        this.noOpIgnoredCount = 0;
        this.ignoredDDLCount = 0;
        this.executionLatency = 0;
        this.lastBatchExecuteTime = null;
    }
    
    public void setLastBatchExecuteTime(DateTime lastBatchExecuteTime) {
        this.lastBatchExecuteTime = lastBatchExecuteTime;
    }
    
    public void setExecutionLatency(long executionLatency) {
        this.executionLatency = executionLatency;
    }
    
    public long getExecutionLatency() {
        return executionLatency;
    }
    
    public DateTime getLastBatchExecuteTime() {
        return lastBatchExecuteTime;
    }
    
}
