/*
 * Opens an HTTPS connection with a newly made TLS context and the given request method. The
 * connection is not yet connected, so the caller can still add headers before connecting.
 */
package com.jalsalia.mp.util;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import com.applog.core.Logger;

public class HttpsUtils {

    /**
     * @param method GET,POST等
     */
    public static HttpsURLConnection openHttpsConnection(String url, String method) throws IOException {
        HttpsURLConnection https = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // The empty key manager array sends no client certificate, and null trust managers let
            // the provider's default ones check the server.
            sc.init(new KeyManager[0], null, new SecureRandom());
            SSLSocketFactory ssf = sc.getSocketFactory();

            https = (HttpsURLConnection) new URL(url).openConnection();
            https.setSSLSocketFactory(ssf);
            https.setRequestMethod(method);
        } catch (KeyManagementException e) {
            // Both exceptions come before openConnection, so after logging the method returns
            // null.
            Logger.error(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e.getMessage());
        }

        return https;
    }
}
