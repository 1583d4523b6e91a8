/*
 * Marks UPDATE records with whether any key column value changed. For a table with key columns and
 * a non-null event, it compares the before and after value of each key column and stores "true" or
 * "false" under PK_UPDATE in the event metadata. Every other record passes through unchanged.
 */
package com.alrivo.source.mssqlreader.translogsupport.pkupdatelayer;

import com.alrivo.cdcProcess.CDCRecord;

import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrimaryKeyUpdateLayer {

    Logger logger = LogManager.getLogger(PrimaryKeyUpdateLayer.class);

    /**
     * Matches the operation name case-insensitively and returns the same record object, modified
     * in place.
     */
    public CDCRecord setPkUpdateFlag(CDCRecord record) {
        if (record.operationName.equalsIgnoreCase("UPDATE")) {
            if (!record.tableRef.getHaskeyCols())
                return record;
            boolean isPkUpdate = false;
            if (record.event != null) {
                isPkUpdate = getPkUpdateFlag(record);
                record.event.metadata.put("PK_UPDATE", Boolean.toString(isPkUpdate));
            }
            if (logger.isDebugEnabled())
                logger.debug("PK update flag is : " + isPkUpdate + " for record : " + record.toStringDetails());
        }
        return record;
    }

    private boolean getPkUpdateFlag(CDCRecord record) {

        // Holds key column indexes into the before and data arrays.
        HashSet<Integer> keyColIndexSet = record.tableRef.getKeyColumnSet();
        boolean isPkUpdate = false;
        for (Integer key : keyColIndexSet) {
            // A key with null on either side counts as unchanged, and the first unequal pair ends
            // the loop. Example: before 5 and after 7 gives true.
            if (record.event.before[key] != null && record.event.data[key] != null) {
                if (!record.event.before[key].equals(record.event.data[key])) {
                    isPkUpdate = true;
                    break;
                }
            }
        }
        if (logger.isDebugEnabled())
            logger.debug("Calculated Pk update flag: " + isPkUpdate);
        return isPkUpdate;
    }

}
