/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.lee;

/**
 * Marks a writer that acknowledges events in batches.
 */
public interface BatchAcknowledgeable {
}
