/* Stand-in for EmojiCompat's loader callback that shuts its executor down when done (obfuscated AndroidX internal, not rebuilt here). */
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

import app.support.EmojiLoadCallback;

public class l_2 {
    public final EmojiLoadCallback callback;
    public final ThreadPoolExecutor executor;

    public l_2(EmojiLoadCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }
}
