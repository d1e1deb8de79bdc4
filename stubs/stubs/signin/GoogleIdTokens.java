/*
 * Stand-in for Google's id-token issuer and its public keys (Google sign-in is not rebuilt here).
 * The stand-in sign-in issues an RS256-signed id token for the local test account (subject = its
 * id) with a key pair made for this process; the stand-in GoogleIdTokenVerifier checks tokens
 * against that key. No Google key is held or fetched.
 */
package stubs.signin;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

/**
 * Tokens are signed with one RSA key that is made lazily and held for the life of the process, so
 * a token stops verifying after a restart. Unlike Google's tokens, the header carries no key id,
 * and email_verified is always true whenever an email is set.
 */
public final class GoogleIdTokens {
    public static final String ISSUER = "https://accounts.google.com";

    private static KeyPair sKeyPair;

    private GoogleIdTokens() {
    }

    private static synchronized KeyPair keyPair() throws GeneralSecurityException {
        if (sKeyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            sKeyPair = generator.generateKeyPair();
        }
        return sKeyPair;
    }

    public static PublicKey publicKey() throws GeneralSecurityException {
        return keyPair().getPublic();
    }

    /** An id token for the account, for the given audience (server client id), valid one hour. */
    public static String issue(TestAccounts.Account account, String audience) throws Exception {
        JsonWebSignature.Header header = new JsonWebSignature.Header();
        header.setAlgorithm("RS256");
        header.setType("JWT");
        long now = System.currentTimeMillis() / 1000;
        GoogleIdToken.Payload payload = new GoogleIdToken.Payload();
        payload.setIssuer(ISSUER);
        payload.setAudience(audience);
        payload.setSubject(account.id);
        payload.setIssuedAtTimeSeconds(now);
        payload.setExpirationTimeSeconds(now + 3600);
        if (account.email != null) {
            payload.setEmail(account.email);
            payload.setEmailVerified(Boolean.TRUE);
        }
        payload.set("name", account.name);
        return JsonWebSignature.signUsingRsaSha256(keyPair().getPrivate(), GsonFactory.getDefaultInstance(), header, payload);
    }
}
