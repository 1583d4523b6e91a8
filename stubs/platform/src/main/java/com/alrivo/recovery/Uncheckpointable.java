/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

/**
 * Marks a component whose state is not kept in checkpoints.
 */
public interface Uncheckpointable {
}
