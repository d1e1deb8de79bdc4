/* Stand-in for EmojiCompat's FontRequestMetadataLoader (obfuscated AndroidX internal, not rebuilt here): d = lock, f = executor. */
package androidx.emoji2.text;

import java.util.concurrent.Executor;

public class q_2 implements j_2 {
    public final Object d = new Object();
    public Executor f;

    @Override
    public void a(l_2 callback) {
        // This always fails and fetches nothing, while the real loader requests the font.
        callback.callback.onFailed(new RuntimeException("EmojiCompat font provider not available on this device."));
    }
}
