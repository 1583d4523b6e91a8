/*
 * Provides the SQL Server provider for the static-loading variant of the metadata layer. Its
 * createProvider override returns a new MSSqlMetacacheProvider built from the component UUID and
 * properties, the same provider MSSqlMetadataLayer creates, so both layers share identical table
 * lookup and key handling.
 */
package com.alrivo.source.mssqlreader.translogsupport.metalayer;

import com.alrivo.cdcProcess.Layer;
import com.alrivo.cdcProcess.layer.metaprovider.MetacacheProvider;
import com.alrivo.cdcProcess.layer.metaprovider.StaticLoadingMetadataLayer;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.sql.SQLException;

public class StaticLoadingMSSqlMetadataLayer extends StaticLoadingMetadataLayer
{
    public StaticLoadingMSSqlMetadataLayer(Layer layer) {
        super(layer);
    }
    
    @Override
    protected MetacacheProvider createProvider(UUID compUUID, Property prop) throws TransactionManagerException, MetaDataRepositoryException, SQLException {
        return new MSSqlMetacacheProvider(compUUID, prop);
    }
}
