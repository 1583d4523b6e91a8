/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.containers;

import java.io.Serializable;

import com.alrivo.recovery.ImmutableStemma;

/**
 * Container the platform wraps around an event when it moves it with its position.
 */
public class WAEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	public Object data;
	public ImmutableStemma position;
}
