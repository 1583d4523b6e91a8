/*
 * Maps the JMS package's own IllegalArgumentException to its detailer, on top of the entries the
 * inherited transitioner registers. A single shared instance is built when the class loads and is
 * handed out by getInstance.
 */
package com.taldadex.io.jms.commons.exception;

import com.taldadex.io.jms.commons.exception.detailer.IllegalArgumentExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.errorhandling.transitioner.BaseExceptionTransitioner;

import java.util.Map;

public class JMSExceptionTransitioner extends BaseExceptionTransitioner {
	
	private static final BaseExceptionTransitioner instance = new JMSExceptionTransitioner();
	
	public static BaseExceptionTransitioner getInstance() {
		return instance;
	}
	
	protected JMSExceptionTransitioner() {
	}
	
	@Override
	public void initExceptionDetailerMap(Map<String, ExceptionDetailerIntf> exceptionDetailerMap) {
		// This runs first, so the put below replaces any inherited entry under the same key.
		super.initExceptionDetailerMap(exceptionDetailerMap);
		
		exceptionDetailerMap.put(com.taldadex.io.jms.commons.exception.exceptions.IllegalArgumentException.class.getName(), IllegalArgumentExceptionDetailer.getInstance());
	}

}
