/*
 * Stateless: of returns a new StringBuilder holding first then second; a null part appends "null".
 */
package text;

/**
 * The app's string helper: starts a StringBuilder holding the given parts in order.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    public static StringBuilder of(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }
}
