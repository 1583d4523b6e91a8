/*
 * Returns a fixed 4 bytes, the width of a Java int, for any argument, without looking at it.
 */
package com.taldadex.cdc.SizeofHandlers;

import com.taldadex.cdc.SizeOfProcessor.SizeofProcessor;

public class IntegerSizeofHandler implements SizeofProcessor {
    private long integerBytes = 4L;
    @Override
    public long sizeOf(Object value) {
        return integerBytes;
    }
}
