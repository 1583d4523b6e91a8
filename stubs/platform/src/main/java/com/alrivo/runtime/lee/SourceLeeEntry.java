/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.lee;

import java.io.Serializable;

/**
 * Latency entry a source stamps on an event: where and when it was born.
 */
public class SourceLeeEntry implements Serializable {
	private static final long serialVersionUID = 1L;
}
