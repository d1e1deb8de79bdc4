// Stand-in for AndroidX Credentials' GetCredentialResponse (sign-in services are not rebuilt here).
package credentials;

/**
 * Holds no credential, unlike GetCredentialResponse.
 */
public class CredentialOutcome {
}
