/* Stand-in for Glide 3's Key (library internal, not rebuilt here). */
package decode;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public interface CacheKey {
    void updateDigest(MessageDigest messageDigest) throws UnsupportedEncodingException;
}
