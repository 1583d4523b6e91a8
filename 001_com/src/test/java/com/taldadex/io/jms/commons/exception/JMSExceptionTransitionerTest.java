/*
 * Checks that the JMS exception transitioner formats an argument error as its message, a newline
 * and "Suggested action:", using the actions set on the exception if any were given.
 */
package com.taldadex.io.jms.commons.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alrivo.errorhandling.transitioner.BaseExceptionTransitioner;
import com.taldadex.io.jms.commons.exception.exceptions.IllegalArgumentException;

class JMSExceptionTransitionerTest {

	@Test
	void jmsArgumentErrorsShowTheirOwnActionsOrTheGenericOne() {
		BaseExceptionTransitioner transitioner = JMSExceptionTransitioner.getInstance();
		assertEquals("no topic\nSuggested action: Set Topic", transitioner.getDetailedMessage(new IllegalArgumentException("no topic").setSuggestedActions("Set Topic")));
		// With no actions set on the exception, the generic property action is used instead.
		assertEquals("no queue\nSuggested action: Please provide valid argument for property", transitioner.getDetailedMessage(new IllegalArgumentException("no queue")));
	}
}
