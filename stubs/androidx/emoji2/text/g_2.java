/* Stand-in for EmojiCompat's FontRequestEmojiCompatConfig (obfuscated AndroidX internal, not rebuilt here): b = its metadata loader. */
package androidx.emoji2.text;

public class g_2 {
    public final j_2 b;

    public g_2(j_2 b) {
        this.b = b;
    }
}
