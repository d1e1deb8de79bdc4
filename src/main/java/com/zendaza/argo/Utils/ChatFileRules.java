/*
 * Validates chat file ids with one static check that accepts an id only when it is a single short
 * name built from plain ASCII characters. The class cannot be instantiated.
 */
package com.zendaza.argo.Utils;

/**
 * Rules for the file ids (fileUUID) that chat file messages carry. The id becomes a path segment
 * of the download URL ("/file/{id}") and the name of the saved file, so it must be one plain name.
 */
public final class ChatFileRules {

    // A UUID is 36 characters; the limit leaves room for other server-made ids.
    private static final int MAX_FILE_ID_LENGTH = 128;

    private ChatFileRules() {
    }

    /**
     * True when id is non-empty, at most MAX_FILE_ID_LENGTH long, made only of ASCII letters,
     * digits, '-', '_' and '.', and does not start with '.' (which rules out "." and "..").
     */
    public static boolean isValidFileId(String id) {
        // The length check comes first, so the character loop never covers more than 128
        // characters. A null or empty id fails here.
        if (id == null || id.isEmpty() || id.length() > MAX_FILE_ID_LENGTH) {
            return false;
        }
        // Only a leading dot is refused, so "a.b" passes while ".", ".." and ".hidden" fail.
        if (id.charAt(0) == '.') {
            return false;
        }
        // Any character outside the allowed set, such as '/', '\\', a space or a non-ASCII letter,
        // rejects the whole id at once.
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.';
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
