/*
 * Mutable holder that gathers the settings for one query through setters and returns them through
 * getters. Nothing is validated or defaulted, so each value stays null, or 0 for the fetch size,
 * until its setter has been called.
 */
package com.taldadex.context;

import com.taldadex.enums.QueryType;
import com.taldadex.handler.DatabaseHandlerIntf;
import com.taldadex.query.intf.CheckColumnInfoProvider;

public class QueryContext {
    
    private String objectName;
    private String checkColumn;
    private QueryType queryType;
    private String position;
    
    /**
     * These three fields have package access, so classes in this package can read or change them
     * directly, bypassing the setters.
     */
    int fetchSize;
    DatabaseHandlerIntf dbHandler;
    CheckColumnInfoProvider checkColumnProvider;
    
    public void setObjectName(String objName) {
        objectName = objName;
    }
    public void setCheckColumn(String checkCol) {
        checkColumn = checkCol;
    }
    public void setQueryType(QueryType qt) {
        queryType = qt;
    }
    public void setPosition(String pos) {
        position = pos;
    }
    public void setFetchSize(int fsize) {
        fetchSize = fsize;
    }
    public void setDatabaseHandler(DatabaseHandlerIntf dbIntf) {
        dbHandler = dbIntf;
    }
    public void setCheckColumnInfoProvider(CheckColumnInfoProvider checkColInfo) {
        checkColumnProvider = checkColInfo;
    }
    public String getObjectName() {
        return objectName;
    }
    public String getCheckColumn() {
        return checkColumn;
    }
    public QueryType getQueryType() {
        return queryType;
    }
    public String getPosition() {
        return position;
    }
    public int getFetchSize() {
        return fetchSize;
    }
    /**
     * Returns the handler stored by setDatabaseHandler; the getter and setter use different names
     * for the same field.
     */
    public DatabaseHandlerIntf getDBHandler() {
        return dbHandler;
    }
    public CheckColumnInfoProvider getCheckColumnInfoProvider() {
        return checkColumnProvider;
    }
}
