// Stand-in for EmojiCompat's DefaultEmojiCompatConfig.create (AndroidX internal under an invented name): no
// downloadable-font provider is installed here, so there is no config.
package app.support;

import android.content.Context;

public final class EmojiConfigFactory {
    private EmojiConfigFactory() {
    }

    public static androidx.emoji2.text.g_2 create(Context context) {
        return null;
    }
}
