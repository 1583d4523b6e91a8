/*
 * Contract for removing every stored metadata entry of one source component; a repository
 * exception reports failure.
 */
package com.taldadex.ddl.lib;

import com.alrivo.metaRepository.MetaDataRepositoryException;

public interface IDropCDCMetadataPersistence {
    void dropAllTypesOfSourceComponent(String srcComponentName)
            throws MetaDataRepositoryException;
}
