/*
 * Hostname verifier that passes each check to the platform default HttpsURLConnection verifier and
 * returns its result for the given hostname and session.
 */
package com.zendaza.argo.Async;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class SessionHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(final String hostname, final SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
