// Stand-in for the Facebook SDK's AppEventsLogger.activateApp (Facebook app events are not rebuilt
// here): records that app events were activated.
package analytics;

import android.app.Application;
import android.util.Log;

public final class EventLogger {
    private static volatile boolean sActivated;

    private EventLogger() {
    }

    /**
     * Both arguments are ignored, while the Facebook SDK sends an activation event.
     */
    public static void activate(Application application, String applicationId) {
        sActivated = true;
        Log.d("AppEvents", "activateApp");
    }

    public static boolean isActivated() {
        return sActivated;
    }
}
