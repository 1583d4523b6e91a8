package com.taldadex.parser;

/**
 * Base interface for each connection type implementation. Each connection
 * defined in the adapter is mapped to a parser which handles parsing results
 * returned by a call to execute a query. We introduce generics to allow for a
 * calling thread to specify the type returned by a single call to
 * {@link com.taldadex.query.QueryGeneratorIntf#getQueryData(java.sql.Connection, com.taldadex.context.QueryContext)}.
 *
 * @param <T> the type of data returned by an invocation of
 * {@link com.taldadex.query.QueryGeneratorIntf#getQueryData(java.sql.Connection, com.taldadex.context.QueryContext)}
 */
public interface ResultSetParserIntf<T> {

    /**
     * Returns the appropriate parsed value for a columnIndex which is
     * represented by the specified colType from the provided resultSet.
     *
     * @param columnIndex the column one-based index (1 corresponds to the first
     * column of the row)
     * @param colType the type for the column, as represented in the specific
     * application context of the parser implementation
     * @param resultSet the application specific data type from which to extract
     * data.
     * @return the parsed value corresponding to the columnNumber and colType
     * for the provided resultSet
     * @throws Exception if any issue occurs during parsing of the value into a
     * valid representation
     */
    public Object parseColumnValue(int columnIndex, Object colType, T resultSet) throws Exception;
}
