/*
 * Round-trips CSV bytes through Encrypter under AES, RSA and AES wrapped by RSA. The writing side
 * generates keys into a temporary directory and a separately built reading side decrypts with
 * them. The last test checks how an RSA key pair is stored when no key file name is given.
 */
package com.taldadex.io.target.commons;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alrivo.source.lib.prop.Property;

class EncrypterTest {

	/**
	 * The key location for every policy; each "$DIR" in a policy string is replaced by this path.
	 */
	@TempDir
	Path dir;

	private Encrypter encrypter(String policy) throws Exception {
		return new Encrypter(new Property(Map.of("encryptionpolicy", policy.replace("$DIR", dir.toString()))));
	}

	/**
	 * Encrypts into memory and then decrypts with a new Encrypter built from the reader policy, so
	 * the two sides share only key files on disk and what the stream itself carries.
	 */
	private byte[] roundTrip(Encrypter writer, String readerPolicy, byte[] data) throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Try-with-resources closes the encrypted stream before the bytes are read back, so
		// everything written is in the buffer.
		try (OutputStream os = writer.getEncryptedOutputStream(file)) {
			os.write(data);
		}
		try (InputStream is = encrypter(readerPolicy).getDecryptedInputStream(new ByteArrayInputStream(file.toByteArray()))) {
			return is.readAllBytes();
		}
	}

	/** Keys the writing side generates into the key location are read back by a reading-side policy. */
	@Test
	void encryptsAndDecryptsWithAesRsaAndAesWrappedByRsa() throws Exception {
		byte[] data = "id,name\n1,alpha\n2,beta\n".getBytes(StandardCharsets.UTF_8);
		String aes = "KeyType=AES;KeyFileName=data.aes;KeyLocation=$DIR;Algorithm=AES/ECB/PKCS5Padding;";
		// GENERATE creates data.aes with a 128-bit key in the directory, and the reading policy
		// loads that same file with FILE.
		assertArrayEquals(data, roundTrip(encrypter(aes + "KeyLocationType=GENERATE;KeySize=128"),
				aes + "KeyLocationType=FILE", data));

		String rsa = "KeyType=RSA;KeySize=2048;KeyLocation=$DIR;Algorithm=RSA/ECB/PKCS1Padding;";
		// The writer generates the pair under rsa.pem. The reader loads rsa.key from the same
		// directory as a private key.
		assertArrayEquals(data, roundTrip(encrypter(rsa + "KeyLocationType=GENERATE;KeyFileName=rsa.pem"),
				rsa + "KeyLocationType=FILE;KeyFileName=rsa.key;UsePrivateKey=TRUE", data));

		// The data key, generated and kept wrapped by the RSA key, travels in the stream header; only the
		// RSA slot has a KeySize on the reading side.
		String aesRsa = "KeyType=AES|RSA;KeyLocation=$DIR|$DIR;Algorithm=AES/ECB/PKCS5Padding|RSA/ECB/PKCS1Padding;";
		// Each '|' splits a setting into an AES slot and an RSA slot. The reader's AES slot is
		// READ with an empty file name.
		assertArrayEquals(data, roundTrip(encrypter(aesRsa + "KeyLocationType=GENERATE|FILE;KeyFileName=data.key|rsa.pub;KeySize=128|2048"),
				aesRsa + "KeyLocationType=READ|FILE;KeyFileName=|rsa.key;KeySize=|2048;UsePrivateKey=FALSE|TRUE", data));
	}

	@Test
	void aesCbcStreamDecryptsToWhatWasWritten() throws Exception {
		byte[] data = "id,name\n1,alpha\n2,beta\n".getBytes(StandardCharsets.UTF_8);
		String aes = "KeyType=AES;KeyFileName=data.aes;KeyLocation=$DIR;Algorithm=AES/CBC/PKCS5Padding;";
		// The same round trip as plain AES, but in CBC mode.
		assertArrayEquals(data, roundTrip(encrypter(aes + "KeyLocationType=GENERATE;KeySize=128"),
				aes + "KeyLocationType=FILE", data));
	}

	@Test
	void generatedRsaKeyPairWithoutKeyFileNameIsStoredAsSeparatePubAndKeyFiles() throws Exception {
		// The policy ends at "KeyLocationType=" so each use can append the location type and,
		// where needed, a file name.
		String rsa = "KeyType=RSA;KeySize=2048;KeyLocation=$DIR;Algorithm=RSA/ECB/PKCS1Padding;KeyLocationType=";
		// Opening and closing a stream without writing anything is enough to make the generated
		// key pair land on disk.
		encrypter(rsa + "GENERATE").getEncryptedOutputStream(new ByteArrayOutputStream()).close();
		List<String> names;
		// Files.list holds the directory open, so the stream is closed by try-with-resources.
		try (Stream<Path> files = Files.list(dir)) {
			names = files.map(file -> file.getFileName().toString()).sorted().toList();
		}
		assertEquals(2, names.size());
		String base = names.get(0).substring(0, names.get(0).lastIndexOf('.'));
		// Exactly two files share one base name: the base is the first sorted name cut at its last
		// dot, followed by .key and .pub.
		assertEquals(List.of(base + ".key", base + ".pub"), names);

		byte[] data = "id,name\n1,alpha\n".getBytes(StandardCharsets.UTF_8);
		// The .pub file encrypts and the .key file, loaded as a private key, decrypts.
		assertArrayEquals(data, roundTrip(encrypter(rsa + "FILE;KeyFileName=" + base + ".pub"),
				rsa + "FILE;KeyFileName=" + base + ".key;UsePrivateKey=TRUE", data));
	}
}
