/*
 * Layer that runs each record from the linked layer through a CDDLHandler, which turns DDL records
 * into type-evolution events or drops them and passes other records on unchanged. hasNext does the
 * pull and processing and caches the outcome, and next only returns that cache, so each next must
 * follow a successful hasNext. init reads the manager, metacache callback and identifier metadata
 * from the properties by key.
 */
package com.alrivo.source.mssqlreader.translogsupport.cddllayer;

import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.ddl.lib.TypeEvolutionManager;
import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.mssqlreader.translogsupport.metalayer.MSSqlMetacacheProvider;

/**
 * CDdlLayer is a Layer that passes DDL records through the
 * CDDLHandler for type evolution
 */

public class CDdlLayer extends Layer{

    private CDCRecord processedRecord;
    private CDDLHandler cddlHandler;

    public CDdlLayer(Layer linkedLayer) {
        super(linkedLayer);
    }

    @Override
    public CDCRecord next() {
        return processedRecord;
    }

    @Override
    public boolean hasNext() {
        // A false result does not mean the source is exhausted: a dropped DDL or an error also
        // returns false after consuming a record, so callers should poll again.
        if (!super.hasNext()) return false;
        CDCRecord record = super.next();
        try {
            processedRecord = (CDCRecord) cddlHandler.onDDL(record);
        } catch (Exception e) {
            // Hands the exception to the base layer's onError and reports no record.
            onError(e);
            return false;
        }
        return processedRecord != null;
    }

    @Override
    public void init(Property prop) throws Exception {
        super.init(prop);
        cddlHandler = new CDDLHandler();

        //Add TypeEvolutionManager to cddlHandler Class
        TypeEvolutionManager typeEvolutionManager = (TypeEvolutionManager) prop.getObject("TypeEvolutionManager",null);
        cddlHandler.setTypeEvolutionManager(typeEvolutionManager);

        //Add MSSqlMetacacheProvider callback to cddlHandler Class
        MSSqlMetacacheProvider callback = (MSSqlMetacacheProvider) prop.getObject("MSSqlMetacacheProvider",null);
        cddlHandler.setMSSqlMetacacheProviderCallback(callback);

        //Add Meta cache to cddlHandler Class
        IdentifierMetadata metadata = (IdentifierMetadata) prop.getObject("Mssql_Metadata", null);
        cddlHandler.setMetaCacheProvider(metadata);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void publishMonitorEvents(MonitorEventsCollection events) {
        // Handler metrics are published before the base layer's events.
        if(cddlHandler!=null)
            cddlHandler.publishMonitorMetrics(events);
        super.publishMonitorEvents(events);
    }
}
