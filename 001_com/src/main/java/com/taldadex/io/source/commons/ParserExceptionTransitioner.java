/*
 * Registers detailers for the source-side exceptions. This package's IllegalArgumentException and
 * InvalidRecordException each get their own detailer, and AdapterException is mapped to
 * DummyExceptionDetailer. One instance is created at class load and shared through getInstance,
 * while the protected constructor limits creation to subclasses and this package.
 */
package com.taldadex.io.source.commons;

import com.taldadex.io.source.commons.exception.detailer.IllegalArgumentExceptionDetailer;
import com.taldadex.io.source.commons.exception.detailer.InvalidRecordExceptionDetailer;
import com.taldadex.io.source.commons.exception.exceptions.InvalidRecordException;
import com.alrivo.common.exc.AdapterException;
import com.alrivo.errorhandling.detailer.DummyExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.transitioner.BaseExceptionTransitioner;

import java.util.Map;

public class ParserExceptionTransitioner extends BaseExceptionTransitioner {

	private static final BaseExceptionTransitioner instance = new ParserExceptionTransitioner();
	
	public static BaseExceptionTransitioner getInstance() {
		return instance;
	}
	
	protected ParserExceptionTransitioner() {
	}
	
	@Override
	public void initExceptionDetailerMap(Map<String, ExceptionDetailerIntf> exceptionDetailerMap) {
		// Called first so the three puts below override any inherited entry with the same class
		// name.
		super.initExceptionDetailerMap(exceptionDetailerMap);
		
		// The fully qualified name keeps this key apart from java.lang.IllegalArgumentException
		// and from the JMS and target variants.
		exceptionDetailerMap.put(com.taldadex.io.source.commons.exception.exceptions.IllegalArgumentException.class.getName(), IllegalArgumentExceptionDetailer.getInstance());
		exceptionDetailerMap.put(InvalidRecordException.class.getName(), InvalidRecordExceptionDetailer.getInstance());
		exceptionDetailerMap.put(AdapterException.class.getName(), DummyExceptionDetailer.getInstance());
	}

}
