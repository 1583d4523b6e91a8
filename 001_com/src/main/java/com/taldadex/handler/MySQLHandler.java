/*
 * TIMESTAMP and DATETIME column types, in any letter case, both count as timestamps.
 */
package com.taldadex.handler;

public class MySQLHandler implements DatabaseHandlerIntf {
	@Override
	public boolean isTimestamp(String colType) {
		return HandlerConstants.TIMESTAMP.equalsIgnoreCase(colType)|| HandlerConstants.DATETIME.equalsIgnoreCase(colType);
	}

}
