/*
 * Checks X509 certificate chains by handing each check to the platform's default trust manager.
 * systemTrustManager builds that manager from a new TrustManagerFactory on every check, using the
 * default algorithm and the platform key store. Any failure during the lookup is raised as a
 * CertificateException, so callers of the check methods see that one exception type.
 */
package com.jalsalia.mp.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that checks certificate chains against the platform's trusted CA store.
 **/
public class SystemX509TrustManager implements X509TrustManager {

    /**
     * Shared zero-length array returned by getAcceptedIssuers, so no array is allocated per call.
     */
    private static final X509Certificate[] EMPTY_CERTIFICATES = new X509Certificate[0];

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        // Builds a new platform trust manager for this one check; a rejected chain propagates its
        // CertificateException to the caller.
        systemTrustManager().checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        systemTrustManager().checkServerTrusted(x509Certificates, s);
    }

    /** No issuers are advertised for client certificates. */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return EMPTY_CERTIFICATES;
    }

    /** Looks up the platform's default X509 trust manager. */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted CA store; the
            // cast selects the KeyStore overload of init.
            factory.init((KeyStore) null);
            // The first X509TrustManager the factory offers is used; any other kind of trust
            // manager is skipped.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Factory and key store errors are wrapped so the check methods keep their declared
            // exception type.
            throw new CertificateException(e);
        }
        // Reached when the factory offers no X509TrustManager, so the check fails.
        throw new CertificateException("No system X509TrustManager available");
    }
}
