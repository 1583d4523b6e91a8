/*
 * Removes DDL records from a linked layer's record stream. As in CDdlLayer, hasNext pulls one
 * record and caches it for next. A DDL record is consumed and makes hasNext return false, and next
 * returns whatever hasNext last cached.
 */
package com.alrivo.source.mssqlreader.translogsupport.cddllayer;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.source.lib.prop.Property;

/**
 * IgnoreCDdlLayer is a Layer which drops DDL records and
 * passes all other records on
 */

public class IgnoreCDdlLayer extends Layer {

    private CDCRecord processedRecord;

    public IgnoreCDdlLayer(Layer linkedLayer) {
        super(linkedLayer);
    }

    @Override
    public CDCRecord next() {
        return processedRecord;
    }

    @Override
    public boolean hasNext() {
        if (!super.hasNext())
            return false;
        CDCRecord record = super.next();
        try {
            // The operation name is compared in any letter case; records with a null operation
            // name pass through.
            if (record.operationName != null && record.operationName.equalsIgnoreCase("DDL"))
            {
                String ddlCommand = (String)record.metadata.get("DDLCmd");
                logger.debug("Ignoring DDL "+ddlCommand+" and event will not be propagated.");
                return false;
            }
            processedRecord = record;
        } catch (Exception e) {
            // Errors go to the base layer's onError and yield no record.
            onError(e);
            return false;
        }
        return true;
    }

    @Override
    public void init(Property prop) throws Exception
    {
        super.init(prop);
    }

    @Override
    public void close() {
        super.close();
    }
}
