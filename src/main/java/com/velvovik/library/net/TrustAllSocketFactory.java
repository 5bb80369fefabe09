/*
 * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext, initialised with a
 * TrustAllManager and the default key managers and random source. Both createSocket overrides use
 * this context instead of the superclass's.
 */
package com.velvovik.library.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {
	
	/**
	 * The field initialiser runs after super(truststore) returns and before the rest of the
	 * constructor body, so sslContext exists when init is called below.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
	
	public TrustAllSocketFactory(KeyStore truststore)  
            throws NoSuchAlgorithmException, KeyManagementException, 
            KeyStoreException, UnrecoverableKeyException {  
        super(truststore);  
        TrustAllManager trustAllManager = new TrustAllManager(this);
        sslContext.init(null, new TrustManager[] { trustAllManager }, null);
    }  
	
	@Override
	public Socket createSocket() throws IOException {
		return this.sslContext.getSocketFactory().createSocket();
	}
	
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket. autoClose decides whether closing the TLS
		// socket also closes the underlying one.
		return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
