/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime;

/**
 * Requests that change the state of an application.
 */
public enum ActionType {
	IL_QUIESCE
}
