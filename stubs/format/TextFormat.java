/* Stand-in for an OkHttp/Kotlin String.format helper (library internal, not rebuilt here). */
package format;

import java.util.Locale;

public final class TextFormat {
    private TextFormat() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
