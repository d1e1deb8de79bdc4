/* Stand-in for Kotlin's CharSequence.trim (library internal, not rebuilt here). */
package text;

public final class TextUtil {
    private TextUtil() {
    }

    public static CharSequence trim(String value) {
        // Trims every char up to U+0020, unlike Kotlin, which trims Unicode whitespace such as the
        // no-break space.
        return value.trim();
    }
}
