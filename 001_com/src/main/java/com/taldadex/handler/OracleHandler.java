/*
 * TIMESTAMP and DATE, ignoring case, are both treated as timestamp column types.
 */
package com.taldadex.handler;

public class OracleHandler implements DatabaseHandlerIntf {
	@Override
	public boolean isTimestamp(String colType) {
		return HandlerConstants.TIMESTAMP.equalsIgnoreCase(colType)
				|| HandlerConstants.DATE.equalsIgnoreCase(colType);
	}

}
