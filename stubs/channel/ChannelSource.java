/* Stand-in for a FileChannel opener (library internal, not rebuilt here). */
package channel;

import java.io.IOException;
import java.nio.channels.FileChannel;

public interface ChannelSource {
    FileChannel openChannel() throws IOException;
}
