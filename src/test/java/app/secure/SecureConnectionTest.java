/*
 * Tests SecureConnection over loopback sockets, and CommandArguments.getCertificateName on real
 * certificates. Key stores are made once per class by running the JDK's keytool into a temp
 * directory. Each server thread accepts one connection and echoes its bytes. The cases cover a
 * clear-text round trip and close, and TLS with client certificates where the server must carry
 * one of the expected names. They also cover clearing the static cached SSLContext with
 * SslContextResetTask, so the next connection builds a new one.
 */
package app.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.BeforeClass;
import org.junit.Test;

import common.CommandArguments;

public class SecureConnectionTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	/**
	 * One password serves every store and key; it must match the -storepass given to keytool.
	 */
	private static final char[] PASSWORD = "secret".toCharArray();
	private static File dir;
	private static KeyStore server;
	private static KeyStore client;

	// Makes a self-signed key pair in its own PKCS12 store with the JDK's keytool.
	private static KeyStore keyStore(String alias, String dname) throws Exception {
		File file = new File(dir, alias + ".p12");
		// EC keys valid for two days, with dname as the subject; inheritIO shows keytool's output
		// in the test log.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", alias, "-keyalg", "EC", "-dname", dname, "-validity", "2", "-storetype", "PKCS12",
				"-keystore", file.getPath(), "-storepass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, PASSWORD);
		}
		return store;
	}

	private static X509Certificate certificate(KeyStore store) throws Exception {
		return (X509Certificate) store.getCertificate(store.aliases().nextElement());
	}

	@BeforeClass
	public static void makeKeys() throws Exception {
		dir = Files.createTempDirectory("keys").toFile();
		server = keyStore("server", "CN=transfer.test, OU=Servers");
		client = keyStore("client", "CN=client");
		// The cached context is static, so it is cleared before any case runs; the reset test
		// expects it to be set only after a TLS connection.
		SecureConnection.sslContext = null;
	}

	// Echoes the bytes of one connection back to it on a daemon thread.
	private static void echoOnce(ServerSocket listener) {
		Thread thread = new Thread(() -> {
			try (Socket peer = listener.accept()) {
				InputStream in = peer.getInputStream();
				OutputStream out = peer.getOutputStream();
				// Echoes until the client half-closes. Exceptions, such as a failed TLS handshake,
				// just end the thread, which is a daemon so that a blocked accept never holds the
				// JVM open.
				for (int b; (b = in.read()) != -1;) out.write(b);
			} catch (Exception ignore) {}
		});
		thread.setDaemon(true);
		thread.start();
	}

	// A TLS server with the server key that asks for the client's certificate.
	private static SSLServerSocket tlsServer() throws Exception {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(server, PASSWORD);
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null);
		trusted.setCertificateEntry("client", certificate(client));
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		// Port 0 picks a free port, and backlog 1 suits the single connection. Client certificates
		// are required, and the 10 second timeout bounds accept.
		SSLServerSocket listener = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1, LOOPBACK);
		listener.setNeedClientAuth(true);
		listener.setSoTimeout(10000);
		echoOnce(listener);
		return listener;
	}

	private static SecureConnection connectTls(int port, String... names) throws Exception {
		// Trusts the server certificate's DER bytes and presents the raw client.p12 file with the
		// shared password. Any of the given names is accepted.
		return new SecureConnection(LOOPBACK, port, new ByteArrayInputStream(certificate(server).getEncoded()),
				new ByteArrayInputStream(Files.readAllBytes(new File(dir, "client.p12").toPath())), PASSWORD, names);
	}

	private static void roundTrip(SecureConnection connection) {
		byte[] sent = "hello".getBytes();
		byte[] received = new byte[5];
		// write and read return false on success; a true read means the peer closed, as the
		// clear-text case shows.
		assertFalse(connection.write(sent, 5));
		assertFalse(connection.read(received, 5));
		assertArrayEquals(sent, received);
	}

	@Test
	public void clearTextWritesReadsAndCloses() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, LOOPBACK)) {
			echoOnce(listener);
			SecureConnection connection = new SecureConnection(LOOPBACK, listener.getLocalPort());
			roundTrip(connection);
			// Half-closing output lets the echo see end of stream and close its side.
			connection.socket.shutdownOutput();
			// The echo ends once it reads the end of stream, so the next read finds the peer closed.
			assertTrue(connection.read(new byte[1], 1));
			connection.close();
			assertTrue(connection.socket.isClosed());
		}
	}

	@Test
	public void tlsTrustsOnlyTheNamedServer() throws Exception {
		try (SSLServerSocket listener = tlsServer()) {
			// Any one listed name suffices: the server's CN is transfer.test.
			SecureConnection connection = connectTls(listener.getLocalPort(), "other", "transfer.test");
			roundTrip(connection);
			connection.close();
		}
		try (SSLServerSocket listener = tlsServer()) {
			// With only "other" listed, the constructor throws SecurityException, so fail is never
			// reached.
			connectTls(listener.getLocalPort(), "other");
			fail("connected to an untrusted server");
		} catch (SecurityException e) {
			assertEquals("Untrusted Server", e.getMessage());
		}
	}

	@Test
	public void resetMakesTheNextConnectionBuildANewContext() throws Exception {
		try (SSLServerSocket listener = tlsServer()) {
			connectTls(listener.getLocalPort(), "transfer.test").close();
		}
		SSLContext first = SecureConnection.sslContext;
		assertNotNull(first);
		// The reset task nulls the static context; assertNotSame then shows the next connection
		// built a fresh one.
		new SslContextResetTask().run();
		assertNull(SecureConnection.sslContext);
		try (SSLServerSocket listener = tlsServer()) {
			roundTrip(connectTls(listener.getLocalPort(), "transfer.test"));
		}
		assertNotNull(SecureConnection.sslContext);
		assertNotSame(first, SecureConnection.sslContext);
	}

	@Test
	public void certificateNameIsTheSubjectsFirstCommonName() throws Exception {
		assertEquals("transfer.test", CommandArguments.getCertificateName(certificate(server)));
		// The DN lists OU first and then two CNs; the first CN, with its escaped comma, wins. A
		// subject without any CN gives null.
		assertEquals("a, b", CommandArguments.getCertificateName(certificate(keyStore("escaped", "OU=Unit, CN=a\\, b, CN=outer"))));
		assertNull(CommandArguments.getCertificateName(certificate(keyStore("nameless", "OU=Unit, O=Org"))));
	}

}
