// Stand-in for the Facebook SDK's LoginLogger holder (Facebook sign-in is not rebuilt here).
package fblogin;

import android.app.Activity;

public final class LoginManagerFactory {
    private static AppEventsLogger sLogger;

    private LoginManagerFactory() {
    }

    public static synchronized AppEventsLogger create(Activity activity) {
        if (activity == null) {
            return null;
        }
        if (sLogger == null) {
            sLogger = new AppEventsLogger(activity.getApplicationContext());
        }
        return sLogger;
    }
}
