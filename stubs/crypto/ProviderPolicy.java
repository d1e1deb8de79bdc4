/* Stand-in for Tink's EngineFactory policy (library internal, not rebuilt here). */
package crypto;

import java.security.GeneralSecurityException;

public interface ProviderPolicy {
    Object getInstance(String algorithm) throws GeneralSecurityException;
}
