/*
 * Chooses the suggested action for a FormatException. It uses the suggestion carried by the
 * exception when one was set, and otherwise falls back to a generic charset hint. A single shared
 * instance is returned by getInstance.
 */
package com.taldadex.io.target.commons.exception.detailer;

import com.taldadex.io.target.commons.exception.exceptions.FormatException;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.detailer.ExternalExceptionDetailer;

public class FormatExceptionDetailer extends ExternalExceptionDetailer {
    private final static ExceptionDetailerIntf exceptionDetailer = new FormatExceptionDetailer();

    public static ExceptionDetailerIntf getInstance(){
        return exceptionDetailer;
    }

    @Override
    public String[] getSuggestedActions(Throwable e){
        // Precondition: e must be a FormatException, or this cast throws ClassCastException before
        // any action is chosen.
        FormatException fe = (FormatException)e;
        // The suggestion defaults to an empty string, so exceptions built without one take this
        // branch. A null suggestion throws NullPointerException here.
        if (((FormatException)e).getSuggestion().isEmpty()) {
            return new String[]{MessageConstants.FORMAT_EXCEPTION};
        } else {
        	// Example: new FormatException("bad", "Use UTF-8") yields the array {"Use UTF-8"}
        	// instead of the default hint.
        	return new String[]{fe.getSuggestion()};
        }
    }
}
