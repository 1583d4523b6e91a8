/*
 * Contract for measuring one value's size; an implementation may throw when it cannot measure the
 * value.
 */
package com.taldadex.cdc.SizeOfProcessor;

import com.taldadex.cdc.SizeOfProcessor.Exception.InvalidSizeofProcessorException;

public interface SizeofProcessor {
    long sizeOf(Object eventValue) throws InvalidSizeofProcessorException;
}
