/*
 * Connects the generic metadata layer to SQL Server. Its createProvider override builds a new
 * MSSqlMetacacheProvider from the component UUID and properties, so each call prepares new
 * statements on the connection in those properties.
 */
package com.alrivo.source.mssqlreader.translogsupport.metalayer;

import com.alrivo.cdcProcess.Layer;
import com.alrivo.cdcProcess.layer.metaprovider.MetacacheProvider;
import com.alrivo.cdcProcess.layer.metaprovider.MetadataLayer;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.sql.SQLException;

public class MSSqlMetadataLayer extends MetadataLayer
{
    public MSSqlMetadataLayer(Layer layer) {
        super(layer);
    }
    
    @Override
    protected MetacacheProvider createProvider(UUID compUUID, Property prop) throws TransactionManagerException, MetaDataRepositoryException, SQLException {
        return new MSSqlMetacacheProvider(compUUID, prop);
    }
}
