/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.metaRepository;

import com.alrivo.runtime.components.EntityType;
import com.alrivo.runtime.meta.MetaInfo;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CDC metadata kept in the metadata repository: the types made for a source's tables are named
 * "namespace.source_table" (see TypeGenerator.getTypeName).
 */
public class GenericCDCMetadataAPI extends GenericCDCMetadataAPIBase {
	private static final Logger logger = LogManager.getLogger(GenericCDCMetadataAPI.class);
	private static final GenericCDCMetadataAPIBase instance = new GenericCDCMetadataAPI();

	public static GenericCDCMetadataAPIBase getInstance() {
		return instance;
	}

	private GenericCDCMetadataAPI() {
	}

	@Override
	public void dropCDCMetadata(String componentName) throws MetaDataRepositoryException {
		String prefix = (componentName + "_").toLowerCase();
		MetadataRepository repository = MetadataRepository.getINSTANCE();
		for (MetaInfo.MetaObject obj : repository.getAllMetaObjects()) {
			if (obj.type == EntityType.TYPE && obj.getFullName().toLowerCase().startsWith(prefix)) {
				repository.removeMetaObject(obj.uuid);
				logger.info("Dropped type " + obj.getFullName() + " of " + componentName);
			}
		}
	}
}
