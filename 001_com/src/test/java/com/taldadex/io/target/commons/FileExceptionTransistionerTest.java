/*
 * Checks that the file target's transitioner picks each exception's registered detailer by the
 * exception's class. It formats the message, a newline and "Suggested action:" followed by that
 * detailer's action text from MessageConstants.
 */
package com.taldadex.io.target.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.alrivo.errorhandling.detailer.DummyExceptionDetailer;
import com.alrivo.errorhandling.transitioner.BaseExceptionTransitioner;
import com.taldadex.io.target.commons.exception.detailer.MessageConstants;
import com.taldadex.io.target.commons.exception.detailer.S3FileUploadExceptionDetailer;
import com.taldadex.io.target.commons.exception.exceptions.FileIOException;
import com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException;
import com.taldadex.io.target.commons.exception.exceptions.S3FileUploadRuntimeException;

class FileExceptionTransistionerTest {

	@Test
	void eachTargetExceptionGetsTheActionsOfItsRegisteredDetailer() {
		BaseExceptionTransitioner transitioner = FileExceptionTransistioner.getInstance();
		// A file I/O failure gets the FILE_IO_EXCEPTION action text after its own message.
		assertEquals("cannot open /data/out\nSuggested action: " + MessageConstants.FILE_IO_EXCEPTION, transitioner.getDetailedMessage(new FileIOException("cannot open /data/out")));
		assertEquals("bad policy\nSuggested action: " + MessageConstants.INVALID_ARGUMENT_EXCEPTION, transitioner.getDetailedMessage(new IllegalArgumentException("bad policy")));
		// The S3 upload exception maps to the singleton S3 detailer itself, not to a copy.
		assertSame(S3FileUploadExceptionDetailer.getInstance(), transitioner.getExceptionDetailer(new S3FileUploadRuntimeException("denied")));
		// Keys are full class names: java.lang's IllegalArgumentException is not the target's.
		assertSame(DummyExceptionDetailer.getInstance(), transitioner.getExceptionDetailer(new java.lang.IllegalArgumentException("x")));
	}
}
