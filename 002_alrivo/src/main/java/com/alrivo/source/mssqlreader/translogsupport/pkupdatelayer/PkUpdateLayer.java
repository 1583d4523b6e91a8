/*
 * Passes each record from the linked layer through PrimaryKeyUpdateLayer, which may tag an update
 * with whether a key changed, and hands out the result. hasNext pulls and tags the record and
 * caches it for next, so init must run first to create the calculator.
 */
package com.alrivo.source.mssqlreader.translogsupport.pkupdatelayer;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.source.lib.prop.Property;

public class PkUpdateLayer extends Layer {

    private CDCRecord processedRecord;
    PrimaryKeyUpdateLayer pkUpdateCalculator;

    public PkUpdateLayer(Layer linkedLayer) {
        super(linkedLayer);
    }


    @Override
    public CDCRecord next() {
        return processedRecord;
    }

    @Override
    public boolean hasNext() {
        if(super.hasNext() == false)
            return false;
        CDCRecord record = super.next();
        try {
            processedRecord = pkUpdateCalculator.setPkUpdateFlag(record);
            return true;
        } catch (Exception e) {
            // A failure is routed to onError, and the record is then reported as unavailable.
            onError(e);
        }
        return false;
    }

    @Override
    public void init(Property prop) throws Exception {
        super.init(prop);
        pkUpdateCalculator = new PrimaryKeyUpdateLayer();
    }

    @Override
    public void close() {
        super.close();
    }
}
