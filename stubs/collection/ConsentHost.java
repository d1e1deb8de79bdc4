/* Stand-in for Glide 3's LruCache (library internal, not rebuilt here): entries in access order, the eldest dropped past the size. */
package collection;

import java.util.LinkedHashMap;

public class ConsentHost {
    public final LinkedHashMap<Object, Object> entries = new LinkedHashMap<>(100, 0.75f, true);
    private final int maxSize;

    public ConsentHost(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized Object put(Object key, Object value) {
        Object old = entries.put(key, value);
        // The size limit counts entries and eviction calls no hook, unlike Glide's cache, which
        // weighs items by getSize and calls onItemEvicted.
        while (entries.size() > maxSize) {
            entries.remove(entries.keySet().iterator().next());
        }
        return old;
    }
}
