/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.kafka;

import java.io.Serializable;

/**
 * Offset of a message in a partitioned stream.
 */
public abstract class Offset implements Serializable, Comparable<Offset> {
	private static final long serialVersionUID = 1L;
}
