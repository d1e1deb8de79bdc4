/*
 * Caps how much can be read from a wrapped stream at 1 MiB plus one byte. Reads, skips and
 * available all draw on one shared remaining counter, and mark and reset save and restore that
 * counter.
 */
package app.messaging;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends FilterInputStream {

    public long remaining;
    /**
     * Holds the counter value saved by mark, and -1 until a mark is set, which makes reset throw
     * "Mark not set".
     */
    public long markPosition;

    public LimitedInputStream(InputStream inputstream) {
        super(inputstream);
        markPosition = -1L;
        // 1 MiB plus one byte
        remaining = 1048577L;
    }

    public final int available() throws IOException {
        return (int) Math.min(in.available(), remaining);
    }

    public final synchronized void mark(int i) {
        in.mark(i);
        markPosition = remaining;
    }

    public final int read() throws IOException {
        // Returns end of stream once the budget is spent, even if the inner stream still has data.
        if (remaining == 0L) {
            return -1;
        }
        int i = in.read();
        if (i != -1) {
            remaining -= 1L;
        }
        return i;
    }

    public final synchronized void reset() throws IOException {
        if (!in.markSupported()) {
            throw new IOException("Mark not supported");
        }
        if (markPosition == -1L) {
            throw new IOException("Mark not set");
        } else {
            in.reset();
            remaining = markPosition;
            return;
        }
    }

    public final long skip(long l) throws IOException {
        l = Math.min(l, remaining);
        l = in.skip(l);
        remaining -= l;
        return l;
    }

    public final int read(byte abyte0[], int i, int j) throws IOException {
        if (remaining == 0L) {
            return -1;
        }
        // Shrinks the request to the remaining budget, so with 10 bytes left a 4096-byte read asks
        // the inner stream for only 10.
        j = (int) Math.min(j, remaining);
        i = in.read(abyte0, i, j);
        if (i != -1) {
            remaining -= i;
        }
        return i;
    }
}
