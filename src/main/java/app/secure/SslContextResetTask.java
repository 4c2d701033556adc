package app.secure;

/**
 * A {@link java.lang.Runnable} task which resets the shared SSL context, so
 * that the next secure connection creates a new one.
 */
public final class SslContextResetTask implements Runnable {

	@Override
	public final void run() {
		try {
			// Invalidate the SSL context; the next secure connection
			// rebuilds it and its trust store.
			synchronized (SecureConnection.sslLock) {
				// Sockets already created keep the old context; only connections made after this
				// build a new one.
				SecureConnection.sslContext = null;
			}
		} catch (Exception e) {
			// Ignored
		}
	}

}
