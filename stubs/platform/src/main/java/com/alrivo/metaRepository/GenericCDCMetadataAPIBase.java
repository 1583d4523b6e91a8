/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.metaRepository;

/**
 * Access to the CDC metadata (the table types and their evolution) the platform keeps per source.
 */
public abstract class GenericCDCMetadataAPIBase {

	/** Drops all CDC metadata of the source component with the given full name. */
	public abstract void dropCDCMetadata(String componentName) throws MetaDataRepositoryException;
}
