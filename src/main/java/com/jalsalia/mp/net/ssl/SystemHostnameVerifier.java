package com.jalsalia.mp.net.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Host name verifier that defers to the platform's standard host name check.
 **/
public class SystemHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        // A missing host name or session is rejected before the platform check is consulted.
        if (s == null || sslSession == null) {
            return false;
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
