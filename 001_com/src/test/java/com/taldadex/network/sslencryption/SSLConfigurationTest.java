/*
 * Builds a PKCS12 keystore holding one self-signed RSA certificate, then passes only keystore
 * properties to SSLConfiguration. A server and a client built from the returned context complete a
 * TLS handshake and send one byte, showing the single keystore serves as both key and trust
 * material. A wrong password raises AdapterException, and a blank keystore type gives null.
 */
package com.taldadex.network.sslencryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.source.lib.prop.Property;

class SSLConfigurationTest {

	@Test
	void theOneKeystoreServesAsBothKeyAndTrustForAHandshake(@TempDir Path dir) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=localhost");
		long now = System.currentTimeMillis();
		// Self-signed for CN=localhost, the host the client dials, and valid from one minute
		// before now until one hour after.
		Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 60000), new Date(now + 3600000), name, pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		// The key password equals the store password "secret", the one password given in the
		// properties.
		store.setKeyEntry("adapter", pair.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });
		Path file = dir.resolve("adapter.p12");
		try (FileOutputStream out = new FileOutputStream(file.toFile())) {
			store.store(out, "secret".toCharArray());
		}
		Map<String, Object> props = new HashMap<>(Map.of("keystore", file.toString(), "keystoretype", "PKCS12", "keystorepassword", "secret"));

		SSLContext ctx = new SSLConfiguration().getSSLConfig(new Property(props));
		// Port 0 lets the system pick a free port, which is read back for the client.
		try (ServerSocket server = ctx.getServerSocketFactory().createServerSocket(0)) {
			// The server accepts and reads on another thread, since the handshake needs both sides
			// running at once.
			CompletableFuture<Integer> received = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = server.accept()) {
					return socket.getInputStream().read();
				} catch (IOException e) {
					// The supplier cannot throw a checked IOException, so it is wrapped.
					throw new UncheckedIOException(e);
				}
			});
			try (Socket client = ctx.getSocketFactory().createSocket("localhost", server.getLocalPort())) {
				client.getOutputStream().write(7);
				client.getOutputStream().flush();
				// The 20-second bound keeps a failed handshake from blocking the test forever.
				assertEquals(7, received.get(20, TimeUnit.SECONDS));
			}
		}

		props.put("keystorepassword", "wrong");
		assertThrows(AdapterException.class, () -> new SSLConfiguration().getSSLConfig(new Property(props)));
		props.put("keystoretype", " ");
		// A keystore type of only a space gives no context instead of an exception.
		assertNull(new SSLConfiguration().getSSLConfig(new Property(props)));
	}
}
