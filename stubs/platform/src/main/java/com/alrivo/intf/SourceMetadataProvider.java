/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.intf;

import java.util.Map;

import com.alrivo.runtime.compiler.TypeDefOrName;

/**
 * A source that supplies the types of the tables it reads, keyed by the metadata entry named by
 * getMetadataKey.
 */
public interface SourceMetadataProvider {
	Map<String, TypeDefOrName> getMetadata() throws Exception;

	String getMetadataKey();
}
