/*
 * Checks certificates by forwarding every call to the platform's default X509 trust manager. The
 * default comes from a TrustManagerFactory initialised with a null KeyStore, which uses the system
 * trust store. Client checks, server checks and the accepted-issuer list all come from that
 * manager.
 */
package com.velvovik.library.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
    final TrustAllSocketFactory factory;
    private final X509TrustManager defaultTrustManager;
    
    TrustAllManager(TrustAllSocketFactory factory) {
        this.factory = factory;
        this.defaultTrustManager = loadDefaultTrustManager();
    }
    
    /**
     * Returns the first X509TrustManager the factory offers. If the factory fails, or offers none,
     * it throws IllegalStateException, so the constructor cannot produce an instance without one.
     */
    private static X509TrustManager loadDefaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager available");
    }
    
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }
    
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the default manager rejects the chain, which makes the
        // TLS handshake fail.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }
    
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
