/*
 * Only passes the activity to MainBroadcastReceiver and adds nothing of its own.
 */
package com.zendaza.argo.Activity;

/**
 * MainActivity's receiver for connectivity changes and the home / recent-apps keys; the handling is
 * MainBroadcastReceiver's.
 */
final class SmackReceiver extends MainBroadcastReceiver {

    SmackReceiver(MainActivity activity) {
        super(activity);
    }
}
