// Stand-in for AndroidX core's ViewCompat view-property animator map (AndroidX internal under an invented name).
package compat;

import java.util.WeakHashMap;

public final class ViewCompat {
    public static final WeakHashMap weakMap = new WeakHashMap();

    private ViewCompat() {
    }
}
