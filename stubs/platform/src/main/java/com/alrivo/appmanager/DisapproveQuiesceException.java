/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.appmanager;

/**
 * A component refuses a quiesce request; names the component that refused.
 */
public class DisapproveQuiesceException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String source;

	public DisapproveQuiesceException(String message, String source) {
		super(message);
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
