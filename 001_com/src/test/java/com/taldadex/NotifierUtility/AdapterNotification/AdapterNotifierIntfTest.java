package com.taldadex.NotifierUtility.AdapterNotification;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

import com.alrivo.uuid.UUID;

public class AdapterNotifierIntfTest {

	@Test
	public void aNotifierThatCannotNameItsComponentOnlyLogs() {
		// No component is registered under this id, so the halt notifier's title lookup fails.
		UUID unknown = new UUID(System.currentTimeMillis());
		assertDoesNotThrow(() -> AdapterNotifierIntf.sendNotification(NotificationType.DDL_HALTED, unknown));
		assertDoesNotThrow(() -> AdapterNotifierIntf.sendNotification(NotificationType.INITIAL_CONNECTION_SUCCESS, unknown));
	}
}
