/*
 * Returns a fixed 4 bytes, the width of a Java float, for any argument, without looking at it.
 */
package com.taldadex.cdc.SizeofHandlers;

import com.taldadex.cdc.SizeOfProcessor.SizeofProcessor;

public class FloatSizeofHandler implements SizeofProcessor {
    private long floatBytes = 4L;
    @Override
    public long sizeOf(Object value) {
        return floatBytes;
    }
}
