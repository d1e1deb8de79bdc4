// Stand-in for EmojiCompat's DefaultEmojiCompatConfig background loader (AndroidX internal under an invented name).
package app.emoji;

public class EmojiLoader {
    public final Object context;

    public EmojiLoader(Object context) {
        this.context = context;
    }
}
