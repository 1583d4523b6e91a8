/*
 * Binds MSSqlJNIInterface to native methods; initJNI must load the MSSQLNative library before
 * init, getNextRecords or close is called.
 */
package com.alrivo.source.mssqlreader.translogsupport;

public class MSSqlJNIImplementation implements MSSqlJNIInterface {

	@Override
	public native void init(String[] inputArray, String[] metaArray) throws Exception;		 

	@Override
	public native byte[] getNextRecords(String connectionName) throws Exception;


	@Override
	public native void close(String connectionname) throws Exception;


	@Override
	public void initJNI() {
		System.loadLibrary("MSSQLNative");
	}

}
