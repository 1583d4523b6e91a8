/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.ser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

import com.alrivo.recovery.ImmutableStemma;

/**
 * Turns platform objects into bytes (here with Java serialization).
 */
public class KryoSingleton {
	private KryoSingleton() {
	}

	/** The bytes of the object; withClassInfo is accepted for the callers, the class is always written. */
	public static byte[] write(Object object, boolean withClassInfo) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot serialize " + object.getClass().getName(), e);
		}
		return bytes.toByteArray();
	}

	public static byte[] writeImmutableStemma(ImmutableStemma stemma) {
		return write(stemma, false);
	}
}
