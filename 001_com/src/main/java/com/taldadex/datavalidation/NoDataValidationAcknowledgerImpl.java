/*
 * Acknowledges only the batch processor's samples and then empties the event list. It does not
 * acknowledge the individual event ids and does not lock the list.
 */
package com.taldadex.datavalidation;

import com.taldadex.leedataprovider.intf.BatchProcessorIntf;
import com.alrivo.runtime.components.ReceiptCallback;
import com.alrivo.uuid.UUID;

import java.util.List;

public class NoDataValidationAcknowledgerImpl implements IDataValidationAcknowledger {
    
    @Override
    public void acknowledge(List<UUID> eventList, ReceiptCallback receiptCallback, BatchProcessorIntf batchProcessor) {
        receiptCallback.ack(batchProcessor.getLeeSamples());
        eventList.clear();
    }
}
