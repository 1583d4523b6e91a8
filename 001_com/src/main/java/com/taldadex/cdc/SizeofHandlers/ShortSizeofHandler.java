/*
 * Returns a fixed 2 bytes, the width of a Java short, for any argument, without looking at it.
 */
package com.taldadex.cdc.SizeofHandlers;

import com.taldadex.cdc.SizeOfProcessor.SizeofProcessor;

public class ShortSizeofHandler implements SizeofProcessor {
    private long shortBytes = 2L;
    @Override
    public long sizeOf(Object value) {
        return shortBytes;
    }
}
