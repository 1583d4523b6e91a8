/*
 * Reads the bi-directional marker-table setting and answers whether an event touches one of those
 * tables. When enabled, the constructor also rewrites the shared properties map: it appends the
 * marker tables to Tables and, when FilterTransactionBoundaries is true or absent, sets the flag
 * that CDCProcess uses to turn the source's own boundary filtering off.
 */
package com.alrivo.cdcProcess;

import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.lib.prop.Property;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CDCLoopHandler {
    private static final Logger logger = LogManager.getLogger(CDCLoopHandler.class);
    private boolean isEnabled;
    private Set<String> markerTableSet;

    public CDCLoopHandler(Map<String, Object> properties){
        Property prop = new Property(properties);
        isEnabled = CDCProcess.isBiDirectionalEnabled(prop);
        markerTableSet = new TreeSet<>();
        if (! isEnabled) {
            return;
        }

        String markerTablesSpec = prop.getString("BiDirectionalMarkerTable", null);
        if(null != markerTablesSpec) {
            markerTablesSpec = markerTablesSpec.trim();
            // Example: "S.M1; S.M2" becomes the set {S.M1, S.M2}; trailing empty pieces are
            // dropped by split.
            String[] tables = markerTablesSpec.split(";");
            for (int itr = 0; itr < tables.length; itr++) {
                markerTableSet.add(tables[itr].trim());
            }

            String TablesSpec = prop.getString("Tables", null);
            if(null != TablesSpec) {
                // Appended only when Tables is already set, e.g. "S.T1" becomes "S.T1;S.M1; S.M2".
                TablesSpec = TablesSpec.concat(";" + markerTablesSpec);
                properties.put("Tables", TablesSpec);
            }

            if(prop.getBoolean("FilterTransactionBoundaries", true)) {
                boolean Is_FilterTxnBoundaryValue_Locally_Altered = true;
                properties.put("Is_FilterTxnBoundaryValue_Locally_Altered", Is_FilterTxnBoundaryValue_Locally_Altered);
            }
        }
    }

    public boolean isLoopTxn(WAEvent event) {
        String tableName = (String) event.metadata.get("TableName");
        // Exact, case-sensitive name match; with the feature disabled the set is empty and this
        // always returns false.
        if(markerTableSet.contains(tableName)){
            if(logger.isDebugEnabled()) {
                logger.info("Marker Table - " + tableName + "has been found.");
            }
            return true;
        }
        return false;
    }

    public boolean isEnabled(){
        return isEnabled;
    }

    public Set<String> getMarkerTables(){
        return markerTableSet;
    }
}
