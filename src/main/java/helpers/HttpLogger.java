/*
 * Stateless: logCode logs the message with the status code appended, at debug level.
 */
package helpers;

import com.zendaza.argo.Utils.CustomLog;

/**
 * The app's log-line helper: logs a message prefix followed by a status code under the given tag
 * (through CustomLog).
 */
public final class HttpLogger {

    private HttpLogger() {
    }

    public static void logCode(int statusCode, String message, String tag) {
        CustomLog.d(tag, message + statusCode);
    }
}
