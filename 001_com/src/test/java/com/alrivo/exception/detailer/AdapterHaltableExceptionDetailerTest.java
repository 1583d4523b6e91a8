/*
 * Checks the singleton detailer. For a throwable whose cause chain holds a haltable exception, it
 * formats that exception's summary and root cause and returns its suggestions. For any other
 * throwable it uses the throwable's own message as the summary, its toString as the cause, and
 * gives an empty suggestion array.
 */
package com.alrivo.exception.detailer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.IOException;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;
import com.alrivo.exception.TableNotFoundException;

class AdapterHaltableExceptionDetailerTest {

	@Test
	void detailsComeFromTheHaltableExceptionInTheChainOrFromTheThrowableItself() {
		ExceptionDetailerIntf detailer = AdapterHaltableExceptionDetailer.getInstance();
		TableNotFoundException haltable = new TableNotFoundException("HR.EMP missing");
		haltable.setSummary("Table Not Found");
		haltable.setRootCause("HR.EMP missing");
		haltable.setSuggestions(new String[] { "Check the Tables property" });
		// The haltable exception sits one level down the cause chain, so the detailer has to look
		// past the outer exception.
		RuntimeException wrapped = new RuntimeException("writer failed", haltable);
		assertEquals("Summary: Table Not Found\nCause: HR.EMP missing", detailer.getErrorMessage(wrapped));
		assertArrayEquals(new String[] { "Check the Tables property" }, detailer.getSuggestedActions(wrapped));

		IllegalStateException plain = new IllegalStateException("disk full", new IOException("No space left on device"));
		// Makes the test fail instead of hang if searching a chain that holds no haltable
		// exception does not finish.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			// The cause line is the outer exception's toString, not the message of the IOException
			// below it.
			assertEquals("Summary: disk full\nCause: " + plain, detailer.getErrorMessage(plain));
			assertArrayEquals(new String[0], detailer.getSuggestedActions(plain));
		});
	}
}
