package com.alrivo.DBCommons;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Operations to be done on a table meta data
 * 
 */
public interface TableMetaProvider {

    /**
     * Supplies JDBC metadata. Driver SQLExceptions propagate to the caller.
     */
    public abstract DatabaseMetaData getMetaData() throws SQLException;
}
