/*
 * Returns a fixed 8 bytes, the width of a Java double, for any argument, without looking at it.
 */
package com.taldadex.cdc.SizeofHandlers;

import com.taldadex.cdc.SizeOfProcessor.SizeofProcessor;

public class DoubleSizeofHandler implements SizeofProcessor {
    private long doubleBytes = 8L;
    @Override
    public long sizeOf(Object value) {
        return doubleBytes;
    }
}
