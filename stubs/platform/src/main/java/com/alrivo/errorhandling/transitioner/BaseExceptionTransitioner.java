/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.errorhandling.transitioner;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.errorhandling.detailer.DummyExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the detailer registered for an exception's class name (or the nearest superclass that has
 * one) and builds the message from it. Subclasses register their detailers in
 * initExceptionDetailerMap, which runs once, on first use.
 */
public class BaseExceptionTransitioner implements ExceptionTransitionerIntf {
	private Map<String, ExceptionDetailerIntf> exceptionDetailerMap;

	protected BaseExceptionTransitioner() {
	}

	public void initExceptionDetailerMap(Map<String, ExceptionDetailerIntf> exceptionDetailerMap) {
		exceptionDetailerMap.put(AdapterException.class.getName(), DummyExceptionDetailer.getInstance());
	}

	private synchronized Map<String, ExceptionDetailerIntf> detailers() {
		if (exceptionDetailerMap == null) {
			Map<String, ExceptionDetailerIntf> map = new HashMap<>();
			initExceptionDetailerMap(map);
			exceptionDetailerMap = map;
		}
		return exceptionDetailerMap;
	}

	@Override
	public ExceptionDetailerIntf getExceptionDetailer(Throwable t) {
		Map<String, ExceptionDetailerIntf> map = detailers();
		for (Class<?> c = t.getClass(); c != null; c = c.getSuperclass()) {
			ExceptionDetailerIntf detailer = map.get(c.getName());
			if (detailer != null)
				return detailer;
		}
		return DummyExceptionDetailer.getInstance();
	}

	@Override
	public String getDetailedMessage(Throwable t) {
		ExceptionDetailerIntf detailer = getExceptionDetailer(t);
		StringBuilder msg = new StringBuilder(String.valueOf(detailer.getErrorMessage(t)));
		String[] actions = detailer.getSuggestedActions(t);
		if (actions != null) {
			for (String action : actions) {
				if (action != null && !action.isEmpty())
					msg.append("\nSuggested action: ").append(action);
			}
		}
		return msg.toString();
	}
}
