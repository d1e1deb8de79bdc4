/*
 * Stand-in for google-api-client's GoogleIdTokenVerifier (Google sign-in is not rebuilt here; it
 * shadows the served class of the same name, whose check fetches Google's public certificates).
 * It does the same checks against the stand-in issuer's key (stubs.signin.GoogleIdTokens): the
 * RS256 signature, the issuer, the audience (when one is set) and the expiry. Only the members the
 * app calls.
 */
package com.google.api.client.googleapis.auth.oauth2;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.Collections;

import stubs.signin.GoogleIdTokens;

public class GoogleIdTokenVerifier {
    private static final long ACCEPTABLE_SKEW_SECONDS = 300;

    private final HttpTransport transport;
    private final JsonFactory jsonFactory;
    private final Collection<String> audience;

    protected GoogleIdTokenVerifier(Builder builder) {
        this.transport = builder.transport;
        this.jsonFactory = builder.jsonFactory;
        this.audience = builder.audience;
    }

    /**
     * The library's verifier uses this transport to fetch Google's certificates; here it is only
     * handed back by this getter, since verify reads the key locally.
     */
    public final HttpTransport getTransport() {
        return transport;
    }

    public GoogleIdToken verify(String idTokenString) throws GeneralSecurityException, IOException {
        GoogleIdToken idToken = GoogleIdToken.parse(jsonFactory, idTokenString);
        return verify(idToken) ? idToken : null;
    }

    public boolean verify(GoogleIdToken idToken) throws GeneralSecurityException, IOException {
        return idToken.verifySignature(GoogleIdTokens.publicKey())
                && idToken.verifyIssuer(GoogleIdTokens.ISSUER)
                && (audience == null || idToken.verifyAudience(audience))
                && idToken.verifyTime(System.currentTimeMillis(), ACCEPTABLE_SKEW_SECONDS);
    }

    public static class Builder {
        final HttpTransport transport;
        final JsonFactory jsonFactory;
        Collection<String> audience;

        public Builder(HttpTransport transport, JsonFactory jsonFactory) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
        }

        public Builder setAudience(Collection<String> audience) {
            this.audience = audience == null ? null : Collections.unmodifiableCollection(audience);
            return this;
        }

        public GoogleIdTokenVerifier build() {
            return new GoogleIdTokenVerifier(this);
        }
    }
}
