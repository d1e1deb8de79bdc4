package com.zendaza.argo.Activity;

/**
 * MainActivity's receiver for connectivity changes and the home / recent-apps keys; the handling is
 * MainActivity$20's.
 */
final class SmackReceiver extends MainActivity$20 {

    SmackReceiver(MainActivity activity) {
        super(activity);
    }
}
