/* Stand-in for Glide 3's ResourceDecoder (library internal, not rebuilt here). */
package decode;

import java.io.IOException;

import resource.Resource;

public interface ResourceDecoder {
    Resource decode(int width, int height, Object source) throws IOException;

    String getId();
}
