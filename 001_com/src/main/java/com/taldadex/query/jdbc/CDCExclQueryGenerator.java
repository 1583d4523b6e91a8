/*
 * Builds a prepared query that returns rows whose check column is strictly greater than the stored
 * position, ordered by that column. The row at the position itself is therefore skipped on the
 * next read.
 */
package com.taldadex.query.jdbc;

import com.taldadex.Identifier.QueryIdentifier;
import com.taldadex.context.QueryContext;
import com.taldadex.query.QueryData;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Generates a query data object representing a CDC JDBC query which excludes the current position.
 *
 */
public class CDCExclQueryGenerator extends JDBCRangeQueryGenerator {
    @Override
    public QueryData<?> getQueryData(Connection conn, QueryContext ctx) throws Exception {
        String objectName = new QueryIdentifier(ctx.getObjectName()).getName();
        String checkColumn = new QueryIdentifier(ctx.getCheckColumn()).getName();
        String query = "select * from " + objectName + " where " + checkColumn + " > ? order by " + checkColumn;
        PreparedStatement ps = conn.prepareStatement(query);
        // Binds the position to the only placeholder. The context's check column provider is asked
        // for the column type first, which chooses between timestamp and int binding.
        setCheckColumn(ps, ctx);
        ps.setFetchSize(ctx.getFetchSize());
        return generateQueryData(query, ps, ctx);
    }
}
