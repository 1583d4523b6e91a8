/*
 * Holds the positions a write produced together with its batch result; both fields are public and
 * may be set directly or through the setters.
 */
package com.alrivo.utils.writers.common;

import com.alrivo.recovery.ImmutableStemma;

import java.util.List;

/**
 * Result of a write: the written positions together with the batch result.
 */
public class WriterResult {
    /**
     * Null until set.
     */
    public List<ImmutableStemma> positions;
    public BatchResult batchResult;

    public List<ImmutableStemma> getPositions() {
        return positions;
    }

    public void setPositions(List<ImmutableStemma> positions) {
        this.positions = positions;
    }

    public BatchResult getBatchResult() {
        return batchResult;
    }

    public void setBatchResult(BatchResult batchResult) {
        this.batchResult = batchResult;
    }
}
