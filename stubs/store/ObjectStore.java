// Stand-in for a library-internal key-value store (origin not identified; not rebuilt here).
package store;

import java.util.HashMap;

public class ObjectStore extends HashMap<Object, Object> {
}
