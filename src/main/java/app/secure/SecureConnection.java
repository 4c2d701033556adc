package app.secure;

import common.CommandArguments;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * A connection to a server, either in clear text or secured with TLS.
 */
public final class SecureConnection {

	// Lock required to ensure only one master context used.
	public static final Object sslLock = new Object();
	// Master SSL context
	public static SSLContext sslContext = null;

	/**
	 * Null until a connection is made; the TLS constructor sets both streams only once the server
	 * name is trusted.
	 */
	public InputStream input;
	public OutputStream output;
	// The underlying socket used to communicate
	public Socket socket;
	public boolean closed;
	// Whether the last IO performed was a write
	public boolean lastWasWrite;

	/**
	 * Creates a clear-text socket connecting to a given server.
	 * @param server The address to connect with
	 * @param port The port to connect with
	 * @throws IOException if there was an error communicating with the server
	 */
	public SecureConnection(final InetAddress server, final int port)
			throws IOException {
		// The delegated constructor applies the 10 s read timeout before connecting; connect
		// itself waits at most 500 ms.
		this(new Socket());
		socket.connect(new InetSocketAddress(server, port), 500);
		input = socket.getInputStream();
		output = socket.getOutputStream();
	}

	/**
	 * Connect securely (uses TLS) to the given server.
	 * The SSL context is created once from the trusted certificate and the
	 * client key store, and then shared by all connections.
	 * The certificate presented by the server must carry one of the trusted
	 * names.
	 * @param server The address of the server to connect to
	 * @param port The port to connect with
	 * @param commandCertificate The trusted certificate stream
	 * @param clientCertificate The client key store stream
	 * @param keyStorePass The password for {@code clientCertificate} stream
	 * @param names The trusted server certificate names
	 * @throws IOException if there was an error communicating with the server
	 * @throws KeyManagementException if there was an error obtaining keys
	 * @throws KeyStoreException if there was an issue with a keystore
	 * @throws NoSuchAlgorithmException if there was a key exchange issue
	 * @throws UnrecoverableKeyException if there was a key exchange issue
	 * @throws CertificateException if there was an issue reading a certificate
	 * @throws SecurityException if the server certificate is not trusted
	 */
	public SecureConnection(final InetAddress server, final int port,
			final ByteArrayInputStream commandCertificate,
			final ByteArrayInputStream clientCertificate,
			final char[] keyStorePass, final String[] names)
					throws IOException, KeyManagementException,
					KeyStoreException, NoSuchAlgorithmException,
					UnrecoverableKeyException, CertificateException {
		// A null socket skips the timeout setup; the socket field stays null unless the server
		// name is trusted.
		this(null);
		SSLContext ctx;
		// One lock guards creation and reset, so concurrent callers build one context; the local
		// copy survives a later reset.
		synchronized (sslLock) {
			// Create SSL Context only if necessary.
			if ((ctx = sslContext) == null) {
				// Add items to the trust store
				X509Certificate trustCertificate = null;
				try {
					final CertificateFactory cFactory =
							CertificateFactory.getInstance("X.509");
					trustCertificate = (X509Certificate) cFactory.
							generateCertificate(commandCertificate);
				} catch (Exception e) {
					// Certificate could not be read
				}
				final TrustManagerFactory tmFactory =
						TrustManagerFactory.getInstance(
								TrustManagerFactory.getDefaultAlgorithm());
				final KeyStore ksTrust =
						KeyStore.getInstance(KeyStore.getDefaultType());
				// A key store must be loaded before entries are added; null creates it empty.
				ksTrust.load(null);
				ksTrust.setCertificateEntry("caCert", trustCertificate);
				tmFactory.init(ksTrust);

				// Add the client certificate/keystore
				final KeyStore keyst = KeyStore.getInstance("PKCS12");
				// The same password opens the PKCS12 store and, below, recovers its private keys.
				keyst.load(clientCertificate, keyStorePass);
				final KeyManagerFactory kmFactory =
						KeyManagerFactory.getInstance(
								KeyManagerFactory.getDefaultAlgorithm());
				kmFactory.init(keyst, keyStorePass);

				// Now we can create the new SSL Context
				ctx = SSLContext.getInstance("TLS");
				// A null random source makes the context use the default SecureRandom.
				ctx.init(kmFactory.getKeyManagers(), tmFactory.
						getTrustManagers(), null);

				// Published only after every step succeeded; any exception above leaves it null so
				// the next connection tries again.
				sslContext = ctx;
			}
		}

		// Already connected; getSession() runs the handshake, and if it fails getPeerCertificates
		// throws SSLPeerUnverifiedException.
		final SSLSocket sslSock = (SSLSocket) ctx.getSocketFactory().
				createSocket(server, port);

		// Verify the server certificate, ensure it's issued to one of the
		// names provided.
		final Certificate[] serverCerts = sslSock.getSession().
				getPeerCertificates();
		// Index 0 is the server's own certificate; the rest lead toward the issuer.
		final X509Certificate serverCert = (X509Certificate) serverCerts[0];
		// Verify endpoint
		boolean trusted = false;
		try {
			final String name = CommandArguments.getCertificateName(serverCert);
			if (name != null) {
				// Exact, case-sensitive match; an empty names array never trusts, and a null entry
				// before a match throws and so counts as untrusted.
				for (String n : names) {
					if (n.equals(name)) {
						trusted = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			// Name could not be checked: not trusted
		}

		if (trusted) {
			this.socket = sslSock;
			input = sslSock.getInputStream();
			output = socket.getOutputStream();
			return;
		}

		// If we get here, the certificate was probably issued to a different
		// endpoint or we couldn't verify the certificate's subject name, so
		// we don't trust it.
		throw new SecurityException("Untrusted Server");
	}

	/**
	 * Construct a connection to the given socket.
	 * @param socket The socket the connection will use to communicate
	 */
	public SecureConnection(final Socket socket) {
		this.socket = socket;
		this.closed = false;
		this.lastWasWrite = false;

		try {
			if (socket != null) {
				// Reads blocked over 10 s throw SocketTimeoutException, which read() reports by
				// returning true.
				socket.setSoTimeout(10000);
			}
		} catch (RuntimeException | SocketException e) {
			// Cannot set timeout
		}
	}

	/**
	 * Close the connection, regardless of whether any data is in input stream.
	 */
	public final void close() {
		// Test-and-set under the lock so only the first of concurrent calls, finalize included,
		// closes the socket.
		synchronized (this) {
			if (closed) {
				return;
			} else {
				closed = true;
			}
		}

		// After a write, wait briefly for the peer before closing
		if (lastWasWrite) {
			try {
				// Waits at most 1 s for one byte or end of stream from the peer; any byte read is
				// discarded.
				socket.setSoTimeout(1000);
				input.read();
			} catch (RuntimeException | IOException e) {
				// Timeout or peer closed
			}
		}

		// Now shut down.
		try {
			socket.close();
		} catch (RuntimeException | IOException e) {
			// Already closed or can't close
		}
	}

	/**
	 * Read {@code length} bytes from the connection into {@code dst}.
	 * Will block until an exception occurs, or until {@code length} bytes are
	 * received.
	 * @param dst The destination buffer for the read data
	 * @param length The number of bytes to read
	 * @return {@code true} if an I/O error occurred
	 */
	public final boolean read(final byte[] dst, final int length) {
		lastWasWrite = false;
		try {
			int done = 0;
			// A length of zero or less returns false without reading; a dst shorter than length
			// throws, reported as true.
			int toRead = length;
			int bytesRead;
			// Read until length bytes read or EOI
			while (toRead > 0) {
				// Read into the destination buffer
				bytesRead = input.read(dst, done, toRead);
				if (bytesRead > 0) {
					done += bytesRead;
					toRead -= bytesRead;
				} else if (bytesRead < 0) {
					// Peer closed socket
					return true;
				}
			}
		} catch (RuntimeException | IOException e) {
			// Read failed
			return true;
		}

		return false;
	}

	/**
	 * Write the first {@code length} bytes of {@code src} to the connection.
	 * @param src The data to write
	 * @param length The number of bytes to write
	 * @return {@code true} if an I/O error occurred
	 */
	public final boolean write(final byte[] src, final int length) {
		// Set before writing, so a later close() waits for the peer even if this write failed.
		lastWasWrite = true;
		try {
			output.write(src, 0, length);
		} catch (RuntimeException | IOException e) {
			return true;
		}
		return false;
	}

	// Always call superclass' finalize method
	@Override
	public final void finalize() throws Throwable {
		close();
		super.finalize();
	}

}
