/*
 * Orders transactions by start time in milliseconds, earliest first, so queue heads are the
 * oldest.
 */
package com.alrivo.cdcProcess.layer.txncache;

import java.util.Comparator;

class StartTimeComparator implements Comparator<TxnDetails> {

    @Override
    public int compare(TxnDetails o1, TxnDetails o2) {
        return Long.compare(o1.startTimestamp.getMillis(), o2.startTimestamp.getMillis());
    }
}
