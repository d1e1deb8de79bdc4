// Stand-in for the Facebook SDK's CrashShieldHandler (Facebook sign-in is not rebuilt here): an
// object that once threw is not called again.
package crashshield;

import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class CrashGuard {
    private static final Set<Object> sCrashing = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

    private CrashGuard() {
    }

    /** True when the object has crashed before (isObjectCrashing). */
    public static boolean isSafe(Object o) {
        return sCrashing.contains(o);
    }

    public static void report(Object o, Throwable e) {
        sCrashing.add(o);
        Log.w("CrashGuard", "crash in " + o.getClass().getName(), e);
    }
}
