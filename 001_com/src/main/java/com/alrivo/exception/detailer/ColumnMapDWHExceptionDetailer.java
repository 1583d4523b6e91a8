/*
 * Detailer for column-map errors giving a fixed summary and two fixed suggestions, one for an
 * explicit COLUMNMAP and one for its absence, with the root cause taken from the throwable's
 * message; the link is left to the parent class.
 */
package com.alrivo.exception.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class ColumnMapDWHExceptionDetailer extends AdapterExternalExceptionDetailer {

    private static final ExceptionDetailerIntf exceptionDetailer = new ColumnMapDWHExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    @Override
    protected String getSummary(Throwable e) {
        return new String("Invalid column map provided");
    }

    @Override
    public String[] getSuggestedActionArray(Throwable e) {
        return new String[]{"Please make sure that if COLUMNMAP is specified then all the mentioned columns exists in " +
                "source and target",
                "If COLUMNMAP is not specified " +
                        "make sure the number of columns in source is less than or equal to number of columns in target",
                };
    }

    @Override
    protected String getRootCause(Throwable e) {
        // Returns the message as is, so a throwable built without one yields null here.
        return e.getMessage();
    }
}
