/*
 * DATETIME or DATETIME2 in any letter case counts as a timestamp, but TIMESTAMP does not.
 */
package com.taldadex.handler;

public class MSSQLHandler implements DatabaseHandlerIntf {
	@Override
	public boolean isTimestamp(String colType) {
		return HandlerConstants.DATETIME.equalsIgnoreCase(colType) || HandlerConstants.DATETIME2.equalsIgnoreCase(colType);
	}

}
