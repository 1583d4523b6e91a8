package com.taldadex.tableCheck;

import com.taldadex.Identifier.QueryIdentifier;
import com.alrivo.pool.DBResourcePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Set;

/**
 * Provide implementation to verify the availability of Marker table in
 * Oracle.
 *
 *
 *
 */
public class OracleTableChecker extends BaseTableChecker {

    private static final OracleTableChecker instance = new OracleTableChecker();
    private static final String DB_TABLE_QUERY = "SELECT * FROM TABLE WHERE ROWNUM=1";

    /**
     * verify the Tables availability in respective databases
     * @param property -  Source properties
     * @param tables -    New Marker Tables to be applied
     * @throws Exception if the connection fails or a table cannot be found
     */
     public static void check(Map<String, Object> property,Set<String> tables) throws Exception {
        instance.exists(property,tables,DBResourcePool.DB_TYPE.ORACLE);
    }

    @Override
    protected void exists(Connection connection, String table) throws Exception {
        // Identifiers cannot be bound as parameters, so the processed name is spliced into the SQL
        // text in place of TABLE.
        String tableQuery = DB_TABLE_QUERY.replace("TABLE", new QueryIdentifier(table).getName());
        try (PreparedStatement checkStmt = connection.prepareStatement(tableQuery)){
            // No rows are read; executing without error is treated as proof the table exists, and
            // a missing table surfaces as the driver's exception.
            checkStmt.executeQuery();
        }
    }

}
