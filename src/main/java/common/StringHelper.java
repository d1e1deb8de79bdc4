/*
 * Stateless: builderOf returns a new StringBuilder with the three parts appended, for the caller
 * to keep appending; a null part appends "null".
 */
package common;

/**
 * The app's string helper: starts a StringBuilder holding the given parts in order.
 */
public final class StringHelper {

    private StringHelper() {
    }

    public static StringBuilder builderOf(String first, Object second, String third) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder;
    }
}
