/*
 * Wraps android.util.Log for each level. Every method forwards the tag, the message and the
 * optional throwable only when LOG_ENABLE is true. The flag starts false and nothing in this class
 * changes it, so as written every call does nothing, though callers still build their message
 * strings.
 */
package com.zendaza.argo.Utils;

import android.util.Log;

public final class CustomLog {

 	/**
 	 * The flag is private and not final, and this class has no setter for it.
 	 */
 	private static boolean LOG_ENABLE = false;

    public static void d(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (LOG_ENABLE) {
            Log.d(tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (LOG_ENABLE) {
            Log.e(tag, msg, t);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable t) {
        if (LOG_ENABLE) {
            Log.i(tag, msg, t);
        }
    }

    public static void v(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable t) {
        if (LOG_ENABLE) {
            Log.v(tag, msg, t);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (LOG_ENABLE) {
            Log.w(tag, msg, t);
        }
    }
}
