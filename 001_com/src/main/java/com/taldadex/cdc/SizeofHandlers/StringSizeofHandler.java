/*
 * Measures a string by casting it and passing it to UsageInfo.sizeOf; any non-String argument
 * throws ClassCastException.
 */
package com.taldadex.cdc.SizeofHandlers;

import com.taldadex.cdc.SizeOfProcessor.SizeofProcessor;
import com.alrivo.common.objects.UsageInfo;

public class StringSizeofHandler implements SizeofProcessor {
    @Override
    public long sizeOf(Object value) {
        return UsageInfo.sizeOf((String) value);
    }
}
