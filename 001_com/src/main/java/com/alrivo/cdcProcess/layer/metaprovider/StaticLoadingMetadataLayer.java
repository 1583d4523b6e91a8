/*
 * Attaches table metadata to each record, like MetadataLayer, but only from the provider's
 * prebuilt cache. init fills that cache through initializeTableCache unless a "RestartPosition" is
 * set. hasNext resolves tableRef with getStaticTableStructure, so a table missing from the cache
 * throws. That exception goes straight to onError without being logged or wrapped, and iteration
 * reports false. Unlike MetadataLayer, a record's identifier is passed on even when its name is
 * null.
 */
package com.alrivo.cdcProcess.layer.metaprovider;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Gives Metadata only for the tables present in static cache
 */
public class StaticLoadingMetadataLayer extends Layer{
    private Logger logger;
    private MetaCacheProviderIntf metaProvider;
    private CDCRecord processedRecord;

    public StaticLoadingMetadataLayer() {
        super();
    }

    public StaticLoadingMetadataLayer(Layer layer) {
        super(layer);
    }

    @Override
    public void init(Property prop) throws Exception {
        UUID compUUID = (UUID) prop.getObject("ComponentUUID", null);
        metaProvider = createProvider(compUUID, prop);
        prop.getMap().put("MetaProvider", metaProvider);
        super.init(prop);

        String loggerName = prop.getString("LoggerName", StaticLoadingMetadataLayer.class.getName());
        logger = LogManager.getLogger(loggerName);
        Object restartPosition = prop.getObject("RestartPosition",null);
        // On restart the cache is left empty, so tables must reach it through other means, such as
        // addTableType, before their records arrive.
        if (restartPosition == null) {
            initializeTableCache();
        } else {
            logger.info("The initialization of the table metadata is ignored due to restart");
        }
    }

    protected MetacacheProvider createProvider(UUID compUUID, Property prop) throws Exception {
        return null;
    }

    protected void initializeTableCache() throws Exception {
        metaProvider.initializeTableCache();
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public CDCRecord next() {
        return processedRecord;
    }

    @Override
    public boolean hasNext() {
        if (!super.hasNext())
        {
            return false;
        }

        // next() returns this stored record, so next must follow a true hasNext.
        processedRecord = super.next();
        try{
            if(processedRecord.fullyQualifiedIdentifier != null) {
                processedRecord.tableRef = metaProvider.getStaticTableStructure(processedRecord.fullyQualifiedIdentifier);
            }

            return true;
        }
        catch(Exception exp)
        {
            onError(exp);
            return false;
        }
    }
}
