// Stand-in for Tink's EngineWrapper getInstance (library internal under an invented name): a JCE engine by algorithm
// and optional provider.
package crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.NoSuchPaddingException;

public interface EngineSource {
    Object newEngine(String algorithm, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
