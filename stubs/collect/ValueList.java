// Stand-in for a Guava multimap builder's value list (library internal under an invented name).
package collect;

import java.util.ArrayList;

public class ValueList extends ArrayList<Object> {
    public static ValueList create() {
        return new ValueList();
    }
}
