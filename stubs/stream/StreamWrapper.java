/* Stand-in for Glide 3's ImageVideoWrapper (library internal, not rebuilt here). */
package stream;

import java.io.InputStream;

public class StreamWrapper {
    public final InputStream stream;
    public final Object fileDescriptor;

    public StreamWrapper(InputStream stream, Object fileDescriptor) {
        this.stream = stream;
        this.fileDescriptor = fileDescriptor;
    }
}
