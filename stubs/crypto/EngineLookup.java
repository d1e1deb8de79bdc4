// Stand-in for Tink's EngineWrapper as a lookup by algorithm (library internal under an invented name).
package crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public interface EngineLookup {
    Object createEngine(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
