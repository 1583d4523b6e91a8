/*
 * Static entry point that drops a source component's evolution metadata, creating a fresh
 * persistence object for each call.
 */
package com.taldadex.ddl.lib;

import com.alrivo.metaRepository.MetaDataRepositoryException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DropTypeEvolutionManager {

    private static final Logger logger = LogManager.getLogger(DropTypeEvolutionManager.class);

    public static void dropEvolutionEntries(String srcComponentName) {
        IDropCDCMetadataPersistence metadataAPI = new DropCDCMetadataPersistenceImpl();
        try {
            metadataAPI.dropAllTypesOfSourceComponent(srcComponentName);
        } catch (MetaDataRepositoryException exMetaDataRepositoryException) {
            logger.error("Error occured while dropping Evolution entries for Source Component - "
                    + srcComponentName, exMetaDataRepositoryException);
        }
   
    }
}
