/*
 * Removes all stored CDC metadata for a named source component through the shared metadata
 * repository API, logging before and after the drop. A repository exception propagates to the
 * caller, and in that case the completion message is not logged.
 */
package com.taldadex.ddl.lib;

import com.alrivo.metaRepository.GenericCDCMetadataAPI;
import com.alrivo.metaRepository.GenericCDCMetadataAPIBase;
import com.alrivo.metaRepository.MetaDataRepositoryException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DropCDCMetadataPersistenceImpl implements IDropCDCMetadataPersistence {
    private static final Logger logger = LogManager.getLogger(DropCDCMetadataPersistenceImpl.class);
    
    /**
     * Looks the API instance up on each call rather than keeping it in a field.
     */
    private GenericCDCMetadataAPIBase persistenceAPI() {
        return GenericCDCMetadataAPI.getInstance();
    }

    @Override
    public void dropAllTypesOfSourceComponent(String srcComponentName)
            throws MetaDataRepositoryException {
        logger.info("Dropping Table Evolution entries for Source Component - " + srcComponentName);
        GenericCDCMetadataAPIBase api = this.persistenceAPI();
        api.dropCDCMetadata(srcComponentName);
        logger.info("Dropping Table Evolution entries for Source Component - " + srcComponentName + " is completed.");
        
    }

}
