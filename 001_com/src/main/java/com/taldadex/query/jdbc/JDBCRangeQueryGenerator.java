package com.taldadex.query.jdbc;

import com.taldadex.context.QueryContext;

import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * Represents an abstract {@link JDBCQueryGenerator} which 
 * inserts the necessary values to execute range queries.
 *
 */
public abstract class JDBCRangeQueryGenerator extends JDBCQueryGenerator {

    /**
     * Binds the applicable {@link QueryContext}'s position as the check column value.
     */
    protected void setCheckColumn(PreparedStatement ps, QueryContext ctx) throws Exception {
        String checkColumnType = ctx.getCheckColumnInfoProvider().getCheckColumnType(ctx);
        if (ctx.getDBHandler().isTimestamp(checkColumnType)) {
            // Position must use the JDBC escape format yyyy-mm-dd hh:mm:ss[.f...], otherwise
            // Timestamp.valueOf throws IllegalArgumentException.
            ps.setTimestamp(1, Timestamp.valueOf(ctx.getPosition()));
        } else {
            // Any other type binds as int, so a non-numeric or null position, or one above
            // 2147483647, throws NumberFormatException.
            ps.setInt(1, Integer.valueOf(ctx.getPosition()));
        }
    }
}
