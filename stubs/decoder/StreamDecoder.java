/* Stand-in for Glide 3's stream ResourceDecoder (library internal, not rebuilt here). */
package decoder;

import java.io.IOException;

import resource.Resource;

import stream.StreamWrapper;

public interface StreamDecoder {
    Resource decode(int width, int height, StreamWrapper source) throws IOException;

    String getId();
}
