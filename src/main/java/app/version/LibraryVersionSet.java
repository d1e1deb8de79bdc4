/*
 * Builds a space-separated list of name/version entries from two sources. One is a fixed set,
 * formatted once in the constructor. The other is a HashSet held inside an ObjectHolder, which may
 * change later and is formatted again on every describe call.
 */
package app.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionSet {
    public final String immutableVersions;
    public final ObjectHolder extraVersions;

    public LibraryVersionSet(Set<LibraryVersion> set, ObjectHolder objectHolder) {
        this.immutableVersions = formatVersions(set);
        this.extraVersions = objectHolder;
    }

    /**
     * Each entry becomes name/version, with one space between entries and none at the end, in the
     * set's iteration order. For example, a/1 and b/2 give "a/1 b/2", and an empty set gives an
     * empty string.
     */
    public static String formatVersions(Set<LibraryVersion> set) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> iterator = set.iterator();
        while (iterator.hasNext()) {
            LibraryVersion next = iterator.next();
            builder.append(next.libraryName);
            builder.append('/');
            builder.append(next.version);
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    public final String describe() {
        String versions = this.immutableVersions;
        ObjectHolder objectHolder = this.extraVersions;
        Set unmodifiableSet;
        synchronized ((HashSet) objectHolder.value) {
            unmodifiableSet = Collections.unmodifiableSet((HashSet) objectHolder.value);
        }
        // With no extra versions, the fixed text is returned unchanged, so no trailing space is
        // added.
        if (unmodifiableSet.isEmpty()) {
            return versions;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(versions);
        builder.append(' ');
        Set unmodifiableSet2;
        synchronized ((HashSet) objectHolder.value) {
            unmodifiableSet2 = Collections.unmodifiableSet((HashSet) objectHolder.value);
        }
        builder.append(formatVersions(unmodifiableSet2));
        return builder.toString();
    }
}
