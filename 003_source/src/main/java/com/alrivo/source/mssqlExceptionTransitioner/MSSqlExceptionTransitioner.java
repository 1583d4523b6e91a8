/*
 * Singleton transitioner that registers which detailer handles which exception type for the MSSql
 * source. It fills a map keyed by fully qualified class names with the singleton detailers from
 * the detailer package, after the base transitioner has added its own entries. The base class then
 * uses this map when it turns exceptions into detailed errors.
 */
package com.alrivo.source.mssqlExceptionTransitioner;

import com.alrivo.appmanager.DisapproveQuiesceException;
import com.alrivo.common.exc.ConnectionException;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.transitioner.BaseExceptionTransitioner;
import com.alrivo.source.cdc.common.CoreException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.errorHandling.MSSqlInternalException;
import com.alrivo.source.mssqlExceptionDetailer.ConnectionExceptionDetailer;
import com.alrivo.source.mssqlExceptionDetailer.CoreExceptionDetailer;
import com.alrivo.source.mssqlExceptionDetailer.DisapproveQuiesceExceptionDetailer;
import com.alrivo.source.mssqlExceptionDetailer.MSSqlExternalExceptionDetailer;
import com.alrivo.source.mssqlExceptionDetailer.MSSqlInternalExceptionDetailer;
import com.alrivo.source.mssqlExceptionDetailer.SQLExceptionDetailer;

import java.sql.SQLException;
import java.util.Map;

public class MSSqlExceptionTransitioner extends BaseExceptionTransitioner {
    /**
     * Built eagerly when the class loads; together with the private constructor, this keeps
     * exactly one instance.
     */
    private static final BaseExceptionTransitioner instance = new MSSqlExceptionTransitioner();

    public static BaseExceptionTransitioner getInstance() {
        return instance;
    }

    private MSSqlExceptionTransitioner() {
    }

    @Override
    public void initExceptionDetailerMap(Map<String, ExceptionDetailerIntf> exceptionDetailerMap) {
        // The base entries go in first, so any key registered again below replaces the base
        // detailer for that class.
        super.initExceptionDetailerMap(exceptionDetailerMap);
        // Keys come from Class.getName, for example "java.sql.SQLException", so each entry matches
        // one exact class name rather than a type hierarchy.
        exceptionDetailerMap.put(ConnectionException.class.getName(), ConnectionExceptionDetailer.getInstance());
        exceptionDetailerMap.put(DisapproveQuiesceException.class.getName(), DisapproveQuiesceExceptionDetailer.getInstance());

        // The external and internal MSSql exceptions get separate detailers; the external one
        // casts to MSSqlDetailedException, so only that kind of exception should reach it.
        exceptionDetailerMap.put(MSSqlExternalException.class.getName(), MSSqlExternalExceptionDetailer.getInstance());
        exceptionDetailerMap.put(MSSqlInternalException.class.getName(), MSSqlInternalExceptionDetailer.getInstance());
        exceptionDetailerMap.put(CoreException.class.getName(), CoreExceptionDetailer.getInstance());
        // Generic JDBC failures get their own summary through this entry.
        exceptionDetailerMap.put(SQLException.class.getName(),SQLExceptionDetailer.getInstance());
    }

}
