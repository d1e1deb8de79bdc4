// Stand-in for the Facebook SDK's com.facebook.FacebookSdk settings (Facebook sign-in is not rebuilt
// here): the application context, default audience, logging behaviours and request code offset.
package fbsdk;

import android.content.Context;

import java.util.HashSet;

public final class ContextHolder {
    /** Logging behaviours (none enabled). */
    public static final HashSet permissions = new HashSet();
    public static final HashSet behaviors = permissions;
    /** The SDK's default callback request code offset. */
    public static volatile int requestCodeOffset = 0xface;

    private static volatile Context sContext;

    private ContextHolder() {
    }

    public static void setApplicationContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // Falls back to the running application and may return null, where the SDK throws when it
        // is not initialized.
        if (sContext == null) {
            try {
                // The running application, as the platform knows it.
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) {
                    sContext = (Context) app;
                }
            } catch (Exception e) {
                // left unset
            }
        }
        return sContext;
    }

    /** Audience code 3 = FRIENDS, the SDK's default. */
    public static int getDefaultAudience() {
        return 3;
    }
}
