/*
 * Verifies marker tables in an Oracle container database. It queries column metadata across
 * containers for a matching container, owner and table name, using the base checker's connection
 * flow. One shared instance and one parser serve every call to check.
 */
package com.taldadex.tableCheck;

import com.taldadex.specialNameHandler.OracleParser;
import com.taldadex.specialNameHandler.Parser;
import com.alrivo.pool.DBResourcePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Set;

/**
 * Provide implementation to verify the availability of Marker table in
 * Oracle pluggable database
 * 
 */
public class OraclePDBTableChecker extends BaseTableChecker {

    private static final OraclePDBTableChecker instance = new OraclePDBTableChecker();
    private static Parser prs = new OracleParser();
    /**
     * The three values go into LIKE predicates, so a % or _ in a name part acts as a wildcard. A
     * table is present if at least one column row matches all three parts.
     */
    private static final String PDB_TABLE_QUERY = "SELECT DISTINCT(a.table_name),a.owner,b.name,a.con_id,b.name||'.'||a.owner||'.'||a.table_name AS KEYID from CDB_TAB_COLUMNS a,V$containers b  where a.con_id=b.con_id and (a.table_name like ? and a.owner like ? and b.name like ?) ORDER BY a.table_name";

    public static void check(Map<String, Object> property, Set<String> tables) throws Exception {
        instance.exists(property, tables, DBResourcePool.DB_TYPE.ORACLE);
    }

    @Override
    protected void exists(Connection connection, String table) throws Exception {
        try (PreparedStatement checkStmt = connection.prepareStatement(PDB_TABLE_QUERY)){

            // table is expected as container.owner.table
            String[] tableParts = prs.split(table,'.');
            // Parts bind in reverse order: for 'C.O.T', T goes to table_name, O to owner and C to
            // the container name. A name with fewer than three parts throws here, and the base
            // class reports that as a missing table.
            checkStmt.setString(1,tableParts[2]);
            checkStmt.setString(2,tableParts[1]);
            checkStmt.setString(3,tableParts[0]);
            try (ResultSet rs = checkStmt.executeQuery()){
                // An empty result is signalled with a bare exception, which the base class turns
                // into the marker-table-not-found error.
                if (!rs.next()){
                    throw new Exception();
                }
            }
        }

    }
}
