/*
 * A column type counts as a timestamp only when it equals "TimeStamp", ignoring case.
 */
package com.taldadex.handler;

public class DatabaseHandler implements DatabaseHandlerIntf {
	@Override
	public boolean isTimestamp(String colType) {
		return "TimeStamp".equalsIgnoreCase(colType);
	}

}
