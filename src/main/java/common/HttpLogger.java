/*
 * Stateless static helpers. p joins four parts by string conversion, with null giving "null". v
 * logs the message followed by the value at error level, and logStatus logs the message followed
 * by the code at debug level.
 */
package common;

import com.zendaza.argo.Utils.CustomLog;

/**
 * The app's log-line helpers: joins message parts, or logs a message prefix followed by a status
 * code under the given tag (through CustomLog).
 */
public final class HttpLogger {

    private HttpLogger() {
    }

    public static String p(String first, Object second, String third, Object fourth) {
        return first + second + third + fourth;
    }

    public static void v(int value, String message, String tag) {
        CustomLog.e(tag, message + value);
    }

    public static void logStatus(int statusCode, String message, String tag) {
        CustomLog.d(tag, message + statusCode);
    }
}
