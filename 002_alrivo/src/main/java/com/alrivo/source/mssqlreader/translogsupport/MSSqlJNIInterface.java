/*
 * Declares native log-reader calls: load library, initialise, fetch next records as bytes per
 * connection name, close.
 */
package com.alrivo.source.mssqlreader.translogsupport;

public interface MSSqlJNIInterface {

	 public void init(String [] inputArray, String [] metaArray) throws Exception;
	 
	 public byte[] getNextRecords(String connectionname) throws Exception;
	 
	 public void close(String connectionname) throws Exception;

	public void initJNI();
}
