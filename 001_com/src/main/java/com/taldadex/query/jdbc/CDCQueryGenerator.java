package com.taldadex.query.jdbc;

import com.taldadex.Identifier.QueryIdentifier;
import com.taldadex.context.QueryContext;
import com.taldadex.query.QueryData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Implementation of the JDBC query generator for generating CDC queries in the format of ({@code sql "select * from FOO order by CheckColumn"}).
 *
 */
public class CDCQueryGenerator extends JDBCQueryGenerator {
    
    @Override
    public QueryData getQueryData(Connection conn, QueryContext ctx) throws SQLException {
        String objectName = new QueryIdentifier(ctx.getObjectName()).getName();
        String checkColumn = new QueryIdentifier(ctx.getCheckColumn()).getName();
        // No predicate and no placeholder: every run returns all rows ordered by the check column,
        // so position is never read and nothing is bound.
        String query = "select * from " + objectName + " order by " + checkColumn;
        PreparedStatement ps = conn.prepareStatement(query);
        ps.setFetchSize(ctx.getFetchSize());
        return generateQueryData(query, ps, ctx);
    }    
}
