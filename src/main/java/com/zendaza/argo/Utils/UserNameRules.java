package com.zendaza.argo.Utils;

import java.text.Normalizer;

/**
 * Rules for user names containing supplementary characters (emoji).
 */
public final class UserNameRules {

    private static final int VARIATION_SELECTOR_15 = 0xFE0E; // text form
    private static final int VARIATION_SELECTOR_16 = 0xFE0F; // emoji form
    private static final int ZERO_WIDTH_JOINER = 0x200D;

    private UserNameRules() {
    }

    /**
     * Filter used while typing: keep every BMP character, replace
     * supplementary letters and digits by their plain NFKC form, and drop
     * other supplementary characters (emoji) and lone surrogates, plus
     * the leftovers directly after a drop: ZWJ and variation selectors.
     */
    public static String filterInput(String s) {
        // Strings without surrogates are returned unchanged, so BMP-only input costs one scan.
        return s == null || !hasSurrogate(s) ? s : filter(s, false);
    }

    /**
     * Filter used when persisting: everything {@link #filterInput}
     * removes, plus a space after a dropped character is dropped when it
     * would start the name or double a space, and the result is trimmed
     * (so "A 🚀 B" stores as "A B").
     */
    public static String sanitize(String s) {
        // Trimming removes a trailing space left after a dropped character.
        return s == null || !hasSurrogate(s) ? s : filter(s, true).trim();
    }

    /** True if the string contains any surrogate char. */
    private static boolean hasSurrogate(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isSurrogate(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** True when {@link #filterInput} would drop a character;
        supplementary letters or digits that fold to plain text do not
        count. */
    public static boolean hasUnusable(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isSupplementaryCodePoint(cp)) {
                if (toPlain(cp) == null) {
                    return true;
                }
            } else if (Character.isSurrogate((char) cp)) {
                return true; // lone surrogate
            }
        }
        return false;
    }

    /** Replace a supplementary letter or digit by plain text;
        `null` means the character is to be dropped. */
    private static String toPlain(int cp) {
        if (!Character.isLetterOrDigit(cp)) {
            return null;
        }
        // NFKC folds e.g. mathematical letters and digits to plain ones.
        String plain = Normalizer.normalize(new String(Character.toChars(cp)),
                Normalizer.Form.NFKC);
        // A fold that still yields supplementary characters is dropped as well.
        return hasSurrogate(plain) ? null : plain;
    }

    private static boolean isLeftover(int cp, StringBuilder out, boolean collapseSpaces) {
        if (cp == ZERO_WIDTH_JOINER
                || cp == VARIATION_SELECTOR_15 || cp == VARIATION_SELECTOR_16) {
            return true;
        }
        if (collapseSpaces && cp == ' ') {
            // a space right after another space, or at the very start
            return out.length() == 0 || out.charAt(out.length() - 1) == ' ';
        }
        return false;
    }

    private static String filter(String s, boolean collapseSpaces) {
        StringBuilder out = new StringBuilder(s.length());
        boolean skipLeftovers = false;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            boolean drop = false;
            String replacement = null;
            if (Character.isSupplementaryCodePoint(cp)) {
                replacement = toPlain(cp);
                drop = replacement == null;
            } else if (Character.isSurrogate((char) cp)) {
                drop = true; // a lone surrogate is never valid text
            }
            if (drop) {
                // remove joiners left dangling before the dropped character
                while (out.length() > 0
                        && out.charAt(out.length() - 1) == ZERO_WIDTH_JOINER) {
                    out.deleteCharAt(out.length() - 1);
                }
                skipLeftovers = true;
                continue;
            }
            // Leftovers are skipped only right after a drop; skipLeftovers resets at the first
            // kept character.
            if (skipLeftovers && isLeftover(cp, out, collapseSpaces)) {
                continue;
            }
            if (replacement != null) {
                out.append(replacement);
            } else {
                out.appendCodePoint(cp);
            }
            skipLeftovers = false;
        }
        return out.toString();
    }
}
