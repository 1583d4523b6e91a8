package com.taldadex.query.jdbc;

import com.taldadex.context.QueryContext;
import com.taldadex.query.QueryData;
import com.taldadex.query.QueryGeneratorIntf;

import java.sql.PreparedStatement;

/**
 * Provides an abstract implementation of a generator for queries for JDBC
 * sources, which introduces a base query generation method. It is up to each
 * query generator to implement specific query types.
 *
 */
public abstract class JDBCQueryGenerator implements QueryGeneratorIntf {

    /**
     * Wraps the result within a {@link QueryData} wrapper.
     *
     * @param query query to represent
     * @param ps prepared statement to execute query
     * @param ctx query context to associate with query data object
     * @return generated query data object
     */
    protected QueryData<?> generateQueryData(String query, PreparedStatement ps, QueryContext ctx) {
        // Wraps the prepared but not yet executed statement; nothing in this class runs or closes
        // it.
        return new QueryData<>(query, ctx, ps);
    }
}
