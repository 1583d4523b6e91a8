/*
 * Returns a fixed 8 bytes, the width of a Java long, for any argument, without looking at it.
 */
package com.taldadex.cdc.SizeofHandlers;

import com.taldadex.cdc.SizeOfProcessor.SizeofProcessor;

public class LongSizeofHandler implements SizeofProcessor {
    private long longBytes = 8L;
    @Override
    public long sizeOf(Object value) {
        return longBytes;
    }
}
