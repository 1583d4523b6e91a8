package com.taldadex.query.jdbc;

import com.taldadex.Identifier.QueryIdentifier;
import com.taldadex.context.QueryContext;
import com.taldadex.query.intf.CheckColumnInfoProvider;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.MessageFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Presents a simple implementation of a {@link CheckColumnInfoProvider} which connects to the
 * database and inspects the returned metadata. In this implementation, the type of the return
 * metadata is used and not the table metadata to ensure we don't pull back data and incur a network
 * penalty.
 *
 *
 *
 */
public class JDBCCheckColumnInfoProvider implements CheckColumnInfoProvider{
    
    private static final Logger logger = LogManager.getLogger(JDBCCheckColumnInfoProvider.class);    
    private Connection conn;
    
    /**
     * Query formatted for MessageFormat ({@link java.text.MessageFormat}) to obtain the metadata
     * of a table from a database.
     */
    private final String CHECK_COLUMN_QUERY = "select * from {0} where 1=0";

    /**
     * Constructs a {@link JDBCCheckColumnInfoProvider} using the provided connection.
     *
     * @param connection for connecting to the database for query purposes. This connection should have a lifespan
     * as some multiple of times that the provider may get used.
     */
    public JDBCCheckColumnInfoProvider(Connection connection) {
        // The connection is kept and reused across calls and is never closed here; only the
        // per-call Statement and ResultSet are.
        conn = connection;
    }
    
    @Override
    public String getCheckColumnType(QueryContext queryCtx) throws Exception {
        String columnType = "";
        ResultSet rs = null;
        Statement st = null;

        try {
            st = conn.createStatement();
            // The '1=0' predicate returns no rows, so only column metadata comes back; the object
            // name is spliced into the SQL text rather than bound.
            rs = st.executeQuery(MessageFormat.format(CHECK_COLUMN_QUERY, (new QueryIdentifier(queryCtx.getObjectName()).getName())));
            ResultSetMetaData rsmd = rs.getMetaData();
            for (int columnIndex = 1; columnIndex <= rsmd.getColumnCount(); columnIndex++) {
                // Case-insensitive match against the check column as configured, not its
                // QueryIdentifier form; the first matching column wins.
                if (rsmd.getColumnName(columnIndex).equalsIgnoreCase(queryCtx.getCheckColumn())) {
                    columnType = rsmd.getColumnTypeName(columnIndex);
                    return columnType;
                }
            }
        } catch (Exception excep) {
            // Logs and rethrows the original exception unchanged; the finally block still closes
            // the result set and statement.
            logger.warn("Exception occurred while fetching type of check column " + " { " + queryCtx.getCheckColumn() + " } " + "from table : " + queryCtx.getObjectName());
            throw excep;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
        }
        // Reached only when no column matched, giving an empty string instead of an exception.
        return columnType;
    }
    
}
