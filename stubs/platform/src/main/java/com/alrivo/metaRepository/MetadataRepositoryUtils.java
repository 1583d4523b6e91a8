/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.metaRepository;

import com.alrivo.runtime.meta.MetaInfo;

/**
 * Queries over the metadata repository.
 */
public class MetadataRepositoryUtils {

	/** The application whose objects include the given one; null when none does. */
	public static MetaInfo.Flow getAppMetaObjectBelongsTo(MetaInfo.MetaObject obj) throws MetaDataRepositoryException {
		if (obj == null)
			return null;
		for (MetaInfo.MetaObject candidate : MetadataRepository.getINSTANCE().getAllMetaObjects()) {
			if (candidate instanceof MetaInfo.Flow && ((MetaInfo.Flow) candidate).objects.contains(obj.uuid))
				return (MetaInfo.Flow) candidate;
		}
		return null;
	}
}
