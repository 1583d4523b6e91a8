package com.taldadex.parser;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Handles parsing of data received from a database via JDBC. The expectation of this class is that a call to obtain the underlying JDBC ResultSet from the
 * application data wrapper class should have already been performed.
 *
 */
public class JDBCResultSetParser implements ResultSetParserIntf<ResultSet> {

    @Override
    public Object parseColumnValue(int columnIndex, Object colType, ResultSet resultSet) throws SQLException {
        // colType is ignored; the driver's default Java mapping for the column decides the type of
        // the returned object.
        return resultSet.getObject(columnIndex);
    }
}
