/*
 * Strategy for acknowledging a batch: implementations get the pending event ids, the callback to
 * acknowledge through, and the batch processor that supplies samples.
 */
package com.taldadex.datavalidation;

import com.taldadex.leedataprovider.intf.BatchProcessorIntf;
import com.alrivo.runtime.components.ReceiptCallback;
import com.alrivo.uuid.UUID;

import java.util.List;

public interface IDataValidationAcknowledger {

    void acknowledge(List<UUID> eventList, ReceiptCallback receiptCallback,
            BatchProcessorIntf batchProcessor);

}
