/*
 * Builds a prepared query that selects every row of the context's object with no filter or
 * ordering, applying only the context's fetch size.
 */
package com.taldadex.query.jdbc;

import com.taldadex.Identifier.QueryIdentifier;
import com.taldadex.context.QueryContext;
import com.taldadex.query.QueryData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Represents the IL query generator for JDBC connections.
 *
 */
public class ILQueryGenerator extends JDBCQueryGenerator {
    
    @Override
    public QueryData<?> getQueryData(Connection conn, QueryContext ctx) throws SQLException {
        String objectName = new QueryIdentifier(ctx.getObjectName()).getName();
        // With no where clause there is no placeholder, so nothing needs binding before
        // generateQueryData wraps the statement.
        String query = "select * from " + objectName;
        PreparedStatement ps = conn.prepareStatement(query);
        ps.setFetchSize(ctx.getFetchSize());
        return generateQueryData(query, ps, ctx);
    }    
}
