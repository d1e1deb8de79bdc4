// Stand-in for WorkManager's Logger (AndroidX internal under an invented name): debug lines go to the device log.
package app.logging;

import android.util.Log;

public class LoggerFactory {
    private static final LoggerFactory INSTANCE = new LoggerFactory();

    public static LoggerFactory get() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        // Always logs, while WorkManager drops debug lines below its configured level.
        Log.d(tag, message);
    }
}
