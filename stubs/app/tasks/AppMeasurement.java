/* Stand-in for Firebase Analytics' measurement service object (library internal, not rebuilt here). */
package app.tasks;

import android.app.Service;

/**
 * Shared single instance; ensureInitialized throws on null, else flags the logger.
 */
public class AppMeasurement {
    private static AppMeasurement sInstance;

    public final AnalyticsLogger logger = new AnalyticsLogger();

    public static synchronized AppMeasurement obtain(Service service, Object params, Object extra) {
        if (sInstance == null) {
            sInstance = new AppMeasurement();
        }
        return sInstance;
    }

    public static void ensureInitialized(AnalyticsLogger logger) {
        if (logger == null) {
            throw new IllegalStateException("Component not created");
        }
        logger.initialized = true;
    }
}
