/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.components;

/**
 * Kinds of objects kept in the metadata repository.
 */
public enum EntityType {
	TYPE, SOURCE
}
