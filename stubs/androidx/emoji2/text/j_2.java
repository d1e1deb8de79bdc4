/* Stand-in for EmojiCompat's MetadataRepoLoader (obfuscated AndroidX internal, not rebuilt here). */
package androidx.emoji2.text;

public interface j_2 {
    void a(l_2 callback);
}
