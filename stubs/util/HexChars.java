/* Stand-in for Okio's hex digit table (library internal, not rebuilt here). */
package util;

public final class HexChars {
    public static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexChars() {
    }
}
