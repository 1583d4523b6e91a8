/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.lee;

/**
 * Which source time a source gives as the birth time of its events.
 */
public enum BirthTimestampType {
	Commit
}
