package com.taldadex.cdc.SizeOfProcessor;

import com.taldadex.cdc.SizeOfProcessor.Exception.InvalidSizeofProcessorException;
import com.alrivo.source.lib.meta.Column;

import java.util.HashMap;

/**
 * Measures event values through per-type handlers; each instance owns its own handler map.
 */
public class Sizeof {
    private HashMap<String, SizeofProcessor> sizeOfHandlerMap = null;

    public Sizeof() {
        sizeOfHandlerMap = SizeOfFactory.getHandlersMap();
    }

    /**
     * If Size of processor is found, call appropriate size of method
     * For the very first time if size of processor is not started populate for the column
     *
     * @param columnObject
     * @param eventValue
     * @return valid Size of
     */
    public long sizeof(Column columnObject, Object eventValue) throws InvalidSizeofProcessorException {
        // A null value always counts as 0 bytes and never reaches the lookup below.
        try {

            return eventValue == null ? 0:columnObject.sizeofProcessor.sizeOf(eventValue);
        } catch (InvalidSizeofProcessorException e) {
            // The column's current processor rejected this value, so look up the handler for the
            // value's runtime class and keep it on the column for later values.
            SizeofProcessor processor = sizeOfHandlerMap.get(eventValue.getClass().toString());
            if (processor == null)
                throw new InvalidSizeofProcessorException("No size of operator found for type - " + eventValue.getClass().getName());
            columnObject.sizeofProcessor = processor;
            return processor.sizeOf(eventValue);
        }
    }
    /**
     * If Size of processor is found, call appropriate size of method
     *
     * @param eventValue
     * @return valid Size of
     */
    public long sizeof(Object eventValue) throws InvalidSizeofProcessorException {
        // There is no column caching on this path; unknown types fall to defaultHandler, which
        // throws.
        return eventValue == null ? 0 : sizeOfHandlerMap.getOrDefault(eventValue.getClass().toString(), SizeOfFactory.defaultHandler).sizeOf(eventValue);
    }
}
