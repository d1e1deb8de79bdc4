/* Stand-in for Glide 3's file-descriptor ResourceDecoder (library internal, not rebuilt here). */
package decoder;

import java.io.IOException;

import resource.DecodedResource;

public interface SourceDecoder {
    DecodedResource decode(int width, int height, Object source) throws IOException;

    String getId();
}
