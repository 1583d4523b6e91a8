/*
 * Measures the first date-time value through UsageInfo.sizeOf and returns that cached size on
 * every later call.
 */
package com.taldadex.cdc.SizeofHandlers;

import com.taldadex.cdc.SizeOfProcessor.SizeofProcessor;
import com.alrivo.common.objects.UsageInfo;

public class DateTimeSizeofHandler implements SizeofProcessor {
    private long cachedSize = 0L;
    @Override
    public long sizeOf(Object value) {
        // Zero means not measured yet; if a measurement itself returns zero, the next call
        // measures again.
        if(cachedSize == 0L)
            cachedSize = UsageInfo.sizeOf(value);
        return cachedSize;
    }
}
