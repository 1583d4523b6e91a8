/*
 * Acknowledges every pending event id in list order, empties the list, and then acknowledges the
 * batch processor's samples, all while holding the list's lock.
 */
package com.taldadex.datavalidation;

import com.taldadex.leedataprovider.intf.BatchProcessorIntf;
import com.alrivo.runtime.components.ReceiptCallback;
import com.alrivo.uuid.UUID;

import java.util.List;

public class DataValidationAcknowledgerImpl implements IDataValidationAcknowledger {

    @Override
    public void acknowledge(List<UUID> eventList, ReceiptCallback receiptCallback,
            BatchProcessorIntf batchProcessor) {
        // Locking on the list keeps other code that synchronizes on it from adding entries between
        // the acks and the clear, so none is dropped unacknowledged.
        synchronized (eventList)
        {
            for (int itr = 0; itr < eventList.size() ; itr++) {
                receiptCallback.ack(eventList.get(itr));
            }
            eventList.clear ();
            receiptCallback.ack(batchProcessor.getLeeSamples());
        }

    }

}
