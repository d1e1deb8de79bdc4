/*
 * unescape copies the text one character at a time. At each '&' it looks ahead to the next ';',
 * and when decode knows the name between them it writes that character and jumps past the ';'.
 * decode returns null for any name it cannot read, which keeps the original text.
 */
package helpers;

/**
 * The app's text helper: turns the HTML character references in a translated text back into
 * plain characters (named &amp;, &lt;, &gt;, &quot;, &apos; and numeric &#NN; / &#xHH;).
 * Anything else, including an unknown reference, stays as it is.
 */
public final class DialogActionListener {

    private DialogActionListener() {
    }

    public static String unescape(String text) {
        // Null, and any text without '&', comes back as the same object.
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i) : -1;
            // The name must be 1 to 9 characters long: "&#65;" gives "A", while "&;" or a ';'
            // further away is copied as text.
            if (end > i + 1 && end - i <= 10) {
                String name = text.substring(i + 1, end);
                String value = decode(name);
                if (value != null) {
                    out.append(value);
                    i = end + 1;
                    continue;
                }
            }
            // An '&' that was not decoded is copied alone and the scan goes on from the next
            // character, so "&foo;" stays as it is.
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String decode(String name) {
        switch (name) {
            case "amp": return "&";
            case "lt": return "<";
            case "gt": return ">";
            case "quot": return "\"";
            case "apos": return "'";
            default: break;
        }
        if (name.length() > 1 && name.charAt(0) == '#') {
            try {
                // "#x41" is read as hex and "#65" as decimal; an empty or non-numeric part such as
                // "#x" throws and gives null.
                int code = (name.charAt(1) == 'x' || name.charAt(1) == 'X')
                        ? Integer.parseInt(name.substring(2), 16)
                        : Integer.parseInt(name.substring(1));
                // Negative or too large values fail this check; code points above U+FFFF become
                // two chars.
                if (Character.isValidCodePoint(code)) {
                    return new String(Character.toChars(code));
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
