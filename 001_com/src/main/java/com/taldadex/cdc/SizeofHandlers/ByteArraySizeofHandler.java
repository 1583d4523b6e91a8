/*
 * Reports a byte array's element count as its size, for either a boxed Byte[] or a primitive
 * byte[]; any other type fails the cast.
 */
package com.taldadex.cdc.SizeofHandlers;

import com.taldadex.cdc.SizeOfProcessor.SizeofProcessor;

public class ByteArraySizeofHandler implements SizeofProcessor {
    @Override
    public long sizeOf(Object value) {
        if(value instanceof Byte[])
            return ((Byte[]) value).length;
        else
            return ((byte[]) value).length;
    }
}
