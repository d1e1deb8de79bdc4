/* Stand-in for the Facebook SDK's FacebookSdk settings (not rebuilt here): application context, logging behaviors, request-code base. */
package sdk;

import android.content.Context;

import java.util.HashSet;

public final class ContextHolder {
    /** the logging behaviors switched on */
    public static final HashSet behaviors = new HashSet();
    /** base of the SDK's activity request codes */
    public static volatile int requestCodeOffset = 0x7000;

    private static Context sContext;

    private ContextHolder() {
    }

    public static void setApplicationContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (sContext == null) {
            throw new IllegalStateException("The SDK has not been initialized");
        }
        return sContext;
    }
}
