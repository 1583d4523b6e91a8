/*
 * Registers detailers for target-side halt, argument, connection, archive, file I/O, format, S3
 * and configuration failures, thirteen entries in all. Keys are fully qualified class names from
 * getName. Every entry is put after the inherited map is filled, so any key shared with the
 * inherited set now points to these detailers. A single instance is built at class load and shared
 * through getInstance.
 */
package com.taldadex.io.target.commons;

import com.taldadex.io.target.commons.exception.detailer.CloudConnectionExceptionDetailer;
import com.taldadex.io.target.commons.exception.detailer.FLMArchiveExceptionDetailer;
import com.taldadex.io.target.commons.exception.detailer.FileIOExceptionDetailer;
import com.taldadex.io.target.commons.exception.detailer.FileIORuntimeExceptionDetailer;
import com.taldadex.io.target.commons.exception.detailer.FormatExceptionDetailer;
import com.taldadex.io.target.commons.exception.detailer.IllegalArgumentExceptionDetailer;
import com.taldadex.io.target.commons.exception.detailer.ImproperConfigurationExceptionDetailer;
import com.taldadex.io.target.commons.exception.detailer.S3FileIORuntimeExceptionDetailer;
import com.taldadex.io.target.commons.exception.detailer.S3FileUploadDeniedExceptionDetailer;
import com.taldadex.io.target.commons.exception.detailer.S3FileUploadExceptionDetailer;
import com.taldadex.io.target.commons.exception.detailer.S3KMSRuntimeExceptionDetailer;
import com.taldadex.io.target.commons.exception.detailer.S3ObjectLockUploadExceptionDetailer;
import com.taldadex.io.target.commons.exception.exceptions.CloudConnectionException;
import com.taldadex.io.target.commons.exception.exceptions.FLMArchiveException;
import com.taldadex.io.target.commons.exception.exceptions.FileIOException;
import com.taldadex.io.target.commons.exception.exceptions.FileIORuntimeException;
import com.taldadex.io.target.commons.exception.exceptions.FormatException;
import com.taldadex.io.target.commons.exception.exceptions.S3FileIORuntimeException;
import com.taldadex.io.target.commons.exception.exceptions.S3FileUploadDeniedRuntimeException;
import com.taldadex.io.target.commons.exception.exceptions.S3FileUploadRuntimeException;
import com.taldadex.io.target.commons.exception.exceptions.S3KMSRuntimeException;
import com.taldadex.io.target.commons.exception.exceptions.S3ObjectLockUploadRuntimeException;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.transitioner.BaseExceptionTransitioner;
import com.alrivo.exception.AdapterHaltableException;
import com.alrivo.exception.ImproperConfigurationException;
import com.alrivo.exception.detailer.AdapterHaltableExceptionDetailer;

import java.util.Map;

public class FileExceptionTransistioner extends BaseExceptionTransitioner {

	/**
	 * Built during class initialisation, which the JVM runs once, so every call to getInstance
	 * returns this same object.
	 */
	private static final BaseExceptionTransitioner instance = new FileExceptionTransistioner();
	
	public static BaseExceptionTransitioner getInstance() {
		return instance;
	}
	
	/**
	 * Protected, so new instances come only from this package or from subclasses; other callers
	 * use getInstance.
	 */
	protected FileExceptionTransistioner() {
	}
	
	@Override
	public void initExceptionDetailerMap(Map<String, ExceptionDetailerIntf> exceptionDetailerMap) {
		super.initExceptionDetailerMap(exceptionDetailerMap);
		
		/* Exception Transitions to act on/Properly emit error messages during halts */
		exceptionDetailerMap.put(AdapterHaltableException.class.getName(), AdapterHaltableExceptionDetailer.getInstance());
		
		// Fully qualified because this package's IllegalArgumentException shares its simple name
		// with java.lang.IllegalArgumentException and with the JMS and source variants, and each
		// of these has a distinct key.
		exceptionDetailerMap.put(com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException.class.getName(), IllegalArgumentExceptionDetailer.getInstance());
		
		exceptionDetailerMap.put(CloudConnectionException.class.getName(), CloudConnectionExceptionDetailer.getInstance());
		exceptionDetailerMap.put(FLMArchiveException.class.getName(), FLMArchiveExceptionDetailer.getInstance());
		// Checked and runtime file I/O failures have distinct class names, so each gets its own
		// key and its own detailer.
		exceptionDetailerMap.put(FileIOException.class.getName(), FileIOExceptionDetailer.getInstance());
		exceptionDetailerMap.put(FileIORuntimeException.class.getName(), FileIORuntimeExceptionDetailer.getInstance());
		exceptionDetailerMap.put(FormatException.class.getName(), FormatExceptionDetailer.getInstance());
		// Detailer names here drop the "Runtime" part of the exception names:
		// S3FileUploadRuntimeException maps to S3FileUploadExceptionDetailer, and the object lock
		// and upload denied entries follow the same pattern.
		exceptionDetailerMap.put(S3FileUploadRuntimeException.class.getName(), S3FileUploadExceptionDetailer.getInstance());
		exceptionDetailerMap.put(S3ObjectLockUploadRuntimeException.class.getName(), S3ObjectLockUploadExceptionDetailer.getInstance());
		exceptionDetailerMap.put(S3FileUploadDeniedRuntimeException.class.getName(), S3FileUploadDeniedExceptionDetailer.getInstance());
		// Unlike the three entries above, the KMS and S3 file I/O detailers keep "Runtime" in
		// their names.
		exceptionDetailerMap.put(S3KMSRuntimeException.class.getName(), S3KMSRuntimeExceptionDetailer.getInstance());
		exceptionDetailerMap.put(S3FileIORuntimeException.class.getName(), S3FileIORuntimeExceptionDetailer.getInstance());
		
		// Configuration errors use this package's detailer, although the exception class comes
		// from com.alrivo.exception.
		exceptionDetailerMap.put(ImproperConfigurationException.class.getName(), ImproperConfigurationExceptionDetailer.getInstance());
	}

}
