package com.taldadex.query;

import com.taldadex.context.QueryContext;

import java.sql.Connection;

/**
 * Represents a generator which produces query strings encoded by a
 * {@link QueryContext}.
 *
 */
public interface QueryGeneratorIntf {

    /**
     * Returns the generated query data for the specific {@link QueryContext}
     * object given. While Query data does not have a concrete type, it is
     * required to be non-null by this method.
     * This method also associates a statement generated for the manufactured query with
     * the given {@link QueryContext} argument.
     *
     * @return query data representing the underlying query string
     * @param conn connection to be used for getting prepared statement for the query
     * @param ctx query context object
     * @throws Exception if any issue occurs during the query generation
     */
    public QueryData getQueryData(Connection conn, QueryContext ctx) throws Exception;
}
