/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.anno;

/**
 * Role of an adapter in an application.
 */
public enum AdapterType {
	source
}
