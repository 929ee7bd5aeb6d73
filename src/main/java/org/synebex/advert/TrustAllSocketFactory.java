/*
 * SSL socket factory for Apache HttpClient that makes its sockets from its own TLS SSLContext
 * instead of the inherited one. createKeyStore builds an empty keystore to pass as the truststore.
 * createSocketFactory falls back to the library's default factory if construction fails. Layered
 * sockets are checked against the host name by the inherited verifier.
 */
package org.synebex.advert;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {

	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		// Null key managers, trust managers and random source make JSSE use the installed defaults
		// for each.
		sslContext.init(null, null, null);
	}

	public static KeyStore createKeyStore() {
		KeyStore keyStore = null;
		try {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) creates an empty keystore; on any failure the method prints the
			// error and returns null.
			keyStore.load(null, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return keyStore;
	}

	public static SSLSocketFactory createSocketFactory() {
		SSLSocketFactory sslSocketFactory;
		try {
			sslSocketFactory = new TrustAllSocketFactory(createKeyStore());
		} catch (Throwable e) {
			e.printStackTrace();
			// Any Throwable during construction falls back to the library's default factory.
			sslSocketFactory = SSLSocketFactory.getSocketFactory();
		}
		return sslSocketFactory;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
				.createSocket(socket, host, port, autoClose);
		// The inherited verifier throws an IOException when the certificate does not match host,
		// and the socket is then not returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
