/*
 * Attaches table metadata to each CDC record passing through this pipeline layer. init obtains the
 * provider from createProvider, which returns null here and is for subclasses, and stores it in
 * Property under "MetaProvider" before super.init runs. hasNext pulls the upstream record,
 * resolves tableRef through getTableStructure, which loads and caches on a miss, and keeps the
 * record for next(). hasNext must therefore run before each next. A failure is logged, wrapped in
 * a LayerException carrying the record, passed to onError and reported as false.
 */
package com.alrivo.cdcProcess.layer.metaprovider;

import com.taldadex.io.source.commons.exception.exceptions.LayerException;
import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Add the Table object to the CDCRecord
 */
public class MetadataLayer extends Layer {
	private Logger logger;
	private MetaCacheProviderIntf metaProvider;
	private CDCRecord processedRecord;

	public MetadataLayer() {
		super();
	}

	public MetadataLayer(Layer layer) {
		super(layer);
	}

	@Override
	public void init(Property prop) throws Exception {
		UUID compUUID = (UUID) prop.getObject("ComponentUUID", null);
		metaProvider = createProvider(compUUID, prop);
		prop.getMap().put("MetaProvider", metaProvider);
		super.init(prop);

		String loggerName = prop.getString("LoggerName", MetadataLayer.class.getName());
		logger = LogManager.getLogger(loggerName);
	}

	protected MetacacheProvider createProvider(UUID compUUID, Property prop) throws TransactionManagerException, SQLException, MetaDataRepositoryException {
		return null;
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

		processedRecord = super.next();
		try{
            // Records without an identifier or without a name pass through with tableRef
            // untouched.
            if(processedRecord.fullyQualifiedIdentifier != null) {
                if (processedRecord.fullyQualifiedIdentifier.getName() != null) {
                    processedRecord.tableRef = metaProvider.getTableStructure(processedRecord.fullyQualifiedIdentifier);
                }
            }

			return true;
		}
		catch(Exception e)
		{
			logger.error("Exception while parsing {"+processedRecord.toStringDetails()+"} and error message {"+e.getMessage()+"}" , e);
			Exception e1 = new LayerException(e, processedRecord);
			onError(e1);
			return false;
		}
	}
}
