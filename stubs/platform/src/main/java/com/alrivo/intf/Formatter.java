/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.intf;

/**
 * Turns events into the bytes a writer writes, with an optional header and footer.
 */
public interface Formatter {
	byte[] format(Object event) throws Exception;

	byte[] addHeader() throws Exception;

	byte[] addFooter() throws Exception;
}
