/* Stand-in for Tink's EngineWrapper (library internal, not rebuilt here). */
package crypto;

import java.security.GeneralSecurityException;
import java.security.Provider;

public interface EngineWrapper {
    Object getInstance(String algorithm, Provider provider) throws GeneralSecurityException;
}
