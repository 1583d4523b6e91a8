/*
 * Singleton adapter that connects the generic detailer hooks to the MSSql-specific detail methods
 * of MSSqlDetailable. Each override casts the incoming throwable to MSSqlDetailedException and
 * calls the matching overload, so the detail text comes from the exception itself. A throwable of
 * any other type fails with ClassCastException, so only detailed MSSql exceptions may be routed
 * here.
 */
package com.alrivo.source.mssqlExceptionDetailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.source.errorHandling.MSSqlDetailable;
import com.alrivo.source.errorHandling.MSSqlDetailedException;

public class MSSqlExternalExceptionDetailer extends AdapterExternalExceptionDetailer implements MSSqlDetailable{
    private static final ExceptionDetailerIntf exceptionDetailer = new MSSqlExternalExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private MSSqlExternalExceptionDetailer(){

    }

    @Override
    protected String getSummary(Throwable e) {
        // The cast picks the MSSqlDetailedException overload; without it, the call would resolve
        // back to this method and recurse.
        return getSummary((MSSqlDetailedException)e);
    }

    @Override
    protected String getRootCause(Throwable e) {
        return getRootCause((MSSqlDetailedException)e);
    }

    @Override
    protected String[] getSuggestedActionArray(Throwable e) {
        return getSuggestedActionArray((MSSqlDetailedException)e);
    }

    @Override
    protected String getLink(Throwable e) {
        // getLink is answered by getDocumentLink, the name used on the MSSqlDetailable side.
        return getDocumentLink((MSSqlDetailedException)e);
    }

    @Override
    protected String getMoreDetails(Throwable e) {
        return getMoreDetails((MSSqlDetailedException)e);
    }
}
