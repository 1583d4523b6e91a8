/*
 * Accepts TYPE_TIMESTAMP or plain TIMESTAMP, ignoring case, as timestamp column types.
 */
package com.taldadex.handler;

public class SpannerHandler implements DatabaseHandlerIntf {
	@Override
	public boolean isTimestamp(String colType) {
		return HandlerConstants.TYPE_TIMESTAMP.equalsIgnoreCase(colType) ||
				HandlerConstants.TIMESTAMP.equalsIgnoreCase(colType);
	}
}
