// Stand-in for a Guava multimap builder's backing map (library internal under an invented name): key to value list,
// in insertion order.
package collect;

import java.util.Collection;
import java.util.LinkedHashMap;

public class MultiMap extends LinkedHashMap<Object, Collection<Object>> {
    public static MultiMap create() {
        return new MultiMap();
    }
}
