/*
 * Stateless static helpers with no shared state. v logs the message followed by the value at error
 * level, while logValue, logStatus and logWithStatus all write the same message-plus-number line
 * at debug level. builderOf returns a new StringBuilder holding its three parts.
 */
package logging;

import com.zendaza.argo.Utils.CustomLog;

/**
 * The app's shared log-line helpers: each call logs a message prefix followed by a status code or
 * value under the given tag (through CustomLog), or starts a StringBuilder with the given parts.
 */
public final class HttpLogger {

    private HttpLogger() {
    }

    /**
     * The only method here that logs at error level.
     */
    public static void v(int value, String message, String tag) {
        CustomLog.e(tag, message + value);
    }

    public static void logValue(int value, String message, String tag) {
        CustomLog.d(tag, message + value);
    }

    public static void logStatus(int statusCode, String message, String tag) {
        CustomLog.d(tag, message + statusCode);
    }

    public static void logWithStatus(int statusCode, String message, String tag) {
        CustomLog.d(tag, message + statusCode);
    }

    public static StringBuilder builderOf(String first, Object second, String third) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder;
    }
}
