/*
 * Fallback handler that measures nothing: every call throws InvalidSizeofProcessorException naming
 * the value's class, so an unmapped type shows up as an error.
 */
package com.taldadex.cdc.SizeofHandlers;

import com.taldadex.cdc.SizeOfProcessor.Exception.InvalidSizeofProcessorException;
import com.taldadex.cdc.SizeOfProcessor.SizeofProcessor;

public class DefaultSizeofHandler implements SizeofProcessor {
    @Override
    public long sizeOf(Object value) throws InvalidSizeofProcessorException {
        // A null value raises NullPointerException at getClass before this exception can be built.
        throw new InvalidSizeofProcessorException("Default size of handler called for type - " + value.getClass().getName());
    }
}
