/*
 * Singleton detailer for core exceptions that reports them as an invalid property value. It
 * returns a fixed summary, the throwable's message as the root cause, one suggested action and a
 * fixed documentation link. The throwable is used only for its message.
 */
package com.alrivo.source.mssqlExceptionDetailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class CoreExceptionDetailer extends AdapterExternalExceptionDetailer {
    private static final ExceptionDetailerIntf exceptionDetailer = new CoreExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private CoreExceptionDetailer(){

    }

    @Override
    protected String getSummary(Throwable t) {
        return "Property value is not valid.";
    }

    @Override
    protected String getRootCause(Throwable t) {
        return t.getMessage();
    }

    @Override
    protected String[] getSuggestedActionArray(Throwable t) {
        return new String[] {"In order to run the application, make sure property value is vaild"};
    }
    /**
     * Returns the same documentation address whatever the throwable is; it is the only detailer
     * here that overrides getLink.
     */
    @Override
    protected String getLink(Throwable t) {
        return "https://docs.vendor.example/en/sql-server-cdc.html";
    }
}
