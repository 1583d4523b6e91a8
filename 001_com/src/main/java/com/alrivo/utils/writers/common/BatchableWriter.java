/*
 * Writes event batches for a named job and returns recovery stemmas; writeWithResult yields null
 * unless overridden.
 */
package com.alrivo.utils.writers.common;

import com.alrivo.recovery.ImmutableStemma;

import java.util.List;

public interface BatchableWriter {
    
    List<ImmutableStemma> write(String batchJobName, List<EventDataObject> batch) throws Exception;
    
    default WriterResult writeWithResult(String target, List<EventDataObject> batchedEvents) throws Exception {
        return null;
    }

}
