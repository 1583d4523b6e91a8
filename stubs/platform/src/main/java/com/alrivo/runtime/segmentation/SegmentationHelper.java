/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.segmentation;

import com.alrivo.metaRepository.MetaDataRepositoryException;

/**
 * Licence check of the features a server may use. The stand-in holds no licence, so every
 * feature is refused.
 */
public class SegmentationHelper {

	public static void checkFeatureAvailability(String feature) throws MetaDataRepositoryException {
		throw new MetaDataRepositoryException("Feature " + feature + " is not available under the current licence");
	}
}
