/*
 * Contract for deciding whether a database column type name denotes a timestamp.
 */
package com.taldadex.handler;

public interface DatabaseHandlerIntf {
	boolean isTimestamp(String colType);
}
