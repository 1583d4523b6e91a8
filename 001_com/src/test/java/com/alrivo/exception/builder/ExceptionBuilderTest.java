/*
 * Checks that ExceptionBuilder throws the exception class bound to the error code, with the code's
 * root cause as both message and root cause, the code's suggestions, the given summary and the
 * given cause. When that class has no constructor the builder can call, it throws an
 * AdapterRuntimeException whose message names the class instead.
 */
package com.alrivo.exception.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import com.alrivo.common.exc.AdapterRuntimeException;
import com.alrivo.exception.AdapterHaltableException;
import com.alrivo.exception.TableNotFoundException;
import com.alrivo.exception.ErrorCode.CommonErrorCodes;

class ExceptionBuilderTest {

	/** Has none of the constructors the builder can call. */
	static class UnbuildableException extends AdapterHaltableException {
		/**
		 * An int-only constructor, so no constructor of the shapes the builder looks for exists.
		 */
		UnbuildableException(int code) {
		}
	}

	@Test
	void throwsTheErrorCodesExceptionOrNamesTheClassItCannotBuild() {
		SQLException cause = new SQLException("ORA-00942: table or view does not exist");
		TableNotFoundException ex = assertThrows(TableNotFoundException.class, () -> new ExceptionBuilder()
				.setErrorCode(CommonErrorCodes.TABLE_NOT_FOUND).setSummary("Table HR.EMP not found").setActualException(cause).throwException());
		// The message is the root cause taken from the error code, not the summary passed in.
		assertEquals(CommonErrorCodes.TABLE_NOT_FOUND.getRootCause(), ex.getMessage());
		assertEquals(CommonErrorCodes.TABLE_NOT_FOUND.getRootCause(), ex.getRootCause());
		assertEquals("Table HR.EMP not found", ex.getSummary());
		assertArrayEquals(CommonErrorCodes.TABLE_NOT_FOUND.getSuggestions(), ex.getSuggestedActions());
		assertSame(cause, ex.getCause());

		ExceptionBuilder builder = new ExceptionBuilder() {
			{
				// Sets the protected exceptionClass field directly in an instance initializer,
				// without going through setErrorCode; the raw cast gets past the field's generic
				// type.
				exceptionClass = (Class) UnbuildableException.class;
			}
		};
		AdapterRuntimeException failure = assertThrows(AdapterRuntimeException.class, builder::throwException);
		assertTrue(failure.getMessage().contains(UnbuildableException.class.getName()), failure.getMessage());
	}
}
