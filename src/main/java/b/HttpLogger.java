/*
 * Static-only logging helper whose private constructor blocks instances. v passes the tag to
 * CustomLog.e, with the int appended to the message by string concatenation, so 200 with "code : "
 * is logged as "code : 200".
 */
package b;

import com.zendaza.argo.Utils.CustomLog;

/**
 * The app's log-line helper: logs a message prefix followed by a value under the given tag
 * (through CustomLog).
 */
public final class HttpLogger {

    private HttpLogger() {
    }

    public static void v(int value, String message, String tag) {
        CustomLog.e(tag, message + value);
    }
}
