/*
 * Builds a prepared query that returns rows whose check column is at or after the stored position
 * (>=), ordered by that column. The row at the position itself is read again.
 */
package com.taldadex.query.jdbc;

import com.taldadex.Identifier.QueryIdentifier;
import com.taldadex.context.QueryContext;
import com.taldadex.query.QueryData;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Generates a query data object representing a CDC JDBC query which includes the current position.
 *
 */
public class CDCInclQueryGenerator extends JDBCRangeQueryGenerator {

    @Override
    public QueryData<?> getQueryData(Connection conn, QueryContext ctx) throws Exception {
        String objectName = new QueryIdentifier(ctx.getObjectName()).getName();
        String checkColumnName = new QueryIdentifier(ctx.getCheckColumn()).getName();
        String query = "select * from " + objectName + " where " + checkColumnName + " >= ? order by " + checkColumnName;
        PreparedStatement ps = conn.prepareStatement(query);
        // Binds the position as a timestamp or an int, depending on the check column type. A
        // position string that does not parse as that type throws before any statement is
        // returned.
        setCheckColumn(ps, ctx);
        ps.setFetchSize(ctx.getFetchSize());
        return generateQueryData(query, ps, ctx);
    } 
}
