/*
 * Adds no behavior: the constructor passes the activity and looper to MainMessageHandler, so
 * messages are handled on that looper's thread.
 */
package com.zendaza.argo.Activity;

import android.os.Looper;

/**
 * The main-looper handler of MainActivity (mHandler); the message handling is MainMessageHandler's.
 */
final class MainHandler extends MainMessageHandler {

    MainHandler(MainActivity activity, Looper mainLooper) {
        super(activity, mainLooper);
    }
}
