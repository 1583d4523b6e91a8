/*
 * Measures a boolean by unboxing it and passing it to UsageInfo.sizeOf; any non-Boolean argument
 * fails the cast.
 */
package com.taldadex.cdc.SizeofHandlers;

import com.taldadex.cdc.SizeOfProcessor.SizeofProcessor;
import com.alrivo.common.objects.UsageInfo;

public class BooleanSizeofHandler implements SizeofProcessor {
    @Override
    public long sizeOf(Object value) {
        return UsageInfo.sizeOf((boolean)(Boolean)value);
    }
}
