package com.zendaza.argo.Activity;

import android.os.Looper;

/**
 * The main-looper handler of MainActivity (mHandler); the message handling is MainActivity$1's.
 */
final class MainHandler extends MainActivity$1 {

    MainHandler(MainActivity activity, Looper mainLooper) {
        super(activity, mainLooper);
    }
}
