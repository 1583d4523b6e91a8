package com.alrivo.utils.writers.common;

import java.util.Map;

/**
 * Settings a RetriableBaseDataStoreWriter subclass returns from initWriter: the source to target
 * table map ("*" maps every source table), the batch count and interval (milliseconds; zero or
 * less disables timed flushing), the PK update handling, and the write and checkpoint strategies.
 */
public class WriterProperties {

    public enum PKUpdateHandlingMode {
        IGNORE, ERROR, DELETEANDINSERT
    }

    private final Map<String, String> sourceTargetMap;
    private final long batchCount;
    private final long batchInterval;
    private final PKUpdateHandlingMode pkUpdateHandlingMode;
    private final BatchableWriter writerStrategy;
    private final Checkpointer checkpointerStrategy;

    public WriterProperties(Map<String, String> sourceTargetMap, long batchCount, long batchInterval,
            PKUpdateHandlingMode pkUpdateHandlingMode, BatchableWriter writerStrategy, Checkpointer checkpointerStrategy) {
        this.sourceTargetMap = sourceTargetMap;
        this.batchCount = batchCount;
        this.batchInterval = batchInterval;
        this.pkUpdateHandlingMode = pkUpdateHandlingMode;
        this.writerStrategy = writerStrategy;
        this.checkpointerStrategy = checkpointerStrategy;
    }

    public Map<String, String> getSourceTargetMap() {
        return sourceTargetMap;
    }

    public long getBatchCount() {
        return batchCount;
    }

    public long getBatchInterval() {
        return batchInterval;
    }

    public PKUpdateHandlingMode getPKUpdateHandlingMode() {
        return pkUpdateHandlingMode;
    }

    public BatchableWriter getWriterStrategy() {
        return writerStrategy;
    }

    public Checkpointer getCheckpointerStrategy() {
        return checkpointerStrategy;
    }

    @Override
    public String toString() {
        return "WriterProperties{sourceTargetMap=" + sourceTargetMap + ", batchCount=" + batchCount + ", batchInterval=" + batchInterval
                + ", pkUpdateHandlingMode=" + pkUpdateHandlingMode + "}";
    }
}
