/*
 * Checked exception raised when no usable size handler applies to a value.
 */
package com.taldadex.cdc.SizeOfProcessor.Exception;

public class InvalidSizeofProcessorException extends Exception {
    public InvalidSizeofProcessorException(String errMsg){
        super(errMsg);
    }
}
