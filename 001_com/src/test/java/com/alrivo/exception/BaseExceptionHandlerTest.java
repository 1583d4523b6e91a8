/*
 * Tests BaseExceptionHandler as made by its builder. An error counts as ignorable when its code,
 * or its message, matches the ignore set, either directly or through the code mapping. Matching is
 * exact and case-insensitive by default, or by substring when the partial flag is on. handle
 * classifies the exception, passes that decision through the overrider, and reports the final
 * result to the callback together with the context object.
 */
package com.alrivo.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BaseExceptionHandlerTest {

	@Test
	void classifiesByCodeOrMessageExactlyOrPartlyAndRunsTheOverriddenCallback() throws Exception {
		List<String> calls = new ArrayList<>();
		ExceptionHandlerCallback<String> callback = new ExceptionHandlerCallback<String>() {
			public void onIgnoredException(String context, Object payload) {
				calls.add("ignored " + context);
			}

			public void onNonIgnoredException(String context, Object payload) {
				calls.add("raised " + context);
			}
		};
		// lets the classification stand, except that a non-ignored exception in context "second" is ignored
		ExceptionDecisionOverriderIntf<String> overrider = new ExceptionDecisionOverriderIntf<String>() {
			public ExceptionEvaluationResult<String> overrideDecision(IgnoredException<String> exp) {
				return exp;
			}

			public ExceptionEvaluationResult<String> overrideDecision(NonIgnoredException<String> exp) {
				// transformException turns the non-ignored result into an ignored one, and only
				// for the context "second".
				return "second".equals(exp.contextObject) ? exp.transformException() : exp;
			}
		};
		Map<String, String> mapping = Map.of("ORA-00001", "DUP", "ORA-00942", "MISSING");
		BaseExceptionHandler<String> exact = new BaseExceptionHandlerBuilder<String>(Set.of("E100", "DUP"), false)
				.withExceptionMapping(mapping).withExceptionHandlerCallback(callback).withExceptionDecisionOverrideProvider(overrider).build();
		// The code is compared with the ignore set without regard to case.
		assertTrue(exact.isIgnorableException(null, "e100", null));
		// With an empty code the message is used; it is a mapping key, its mapped value DUP is in
		// the set, and so it is ignorable.
		assertTrue(exact.isIgnorableException(null, "", "ORA-00001"));
		// ORA-00942 maps to MISSING, which is not in the ignore set.
		assertFalse(exact.isIgnorableException(null, "ORA-00942", "ORA-00942"));
		// In exact mode E1000 is not E100, and a message with text after the code is not itself a
		// mapping key.
		assertFalse(exact.isIgnorableException(null, "E1000", "ORA-00001: unique constraint violated"));

		BaseExceptionHandler<String> partial = new BaseExceptionHandlerBuilder<String>(Set.of("E100", "DUP"), true)
				.withExceptionMapping(mapping).withExceptionHandlerCallback(callback).withExceptionDecisionOverrideProvider(overrider).build();
		// In partial mode a code that merely contains E100 is enough.
		assertTrue(partial.isIgnorableException(null, "X-E100-1", null));
		// The message contains the mapping key ORA-00001, so it is treated as DUP.
		assertTrue(partial.isIgnorableException(null, null, "ORA-00001: unique constraint violated"));
		assertFalse(partial.isIgnorableException(null, null, "ORA-00942: table or view does not exist"));

		// The first call is ignored by its code, the second is raised but turned ignored by the
		// overrider, and the third stays raised.
		partial.handle(new Exception(), "E100", null, "first", null);
		partial.handle(new Exception(), "E200", null, "second", null);
		partial.handle(new Exception(), "E200", null, "third", null);
		assertEquals(List.of("ignored first", "ignored second", "raised third"), calls);

		BaseExceptionHandlerImproperConfigurationException missing = assertThrows(BaseExceptionHandlerImproperConfigurationException.class,
				() -> new BaseExceptionHandlerBuilder<String>(null, false).build());
		// A builder given no ignore set and nothing else fails at build time with a message of
		// three lines.
		assertEquals(3, missing.getMessage().split("\n").length);
	}
}
