/*
 * Registers and unregisters one broadcast receiver on one activity. It tracks whether the receiver
 * is currently registered, so repeated register or unregister calls do nothing extra. Both
 * operations lock on the class object, so every instance shares one lock.
 */
package com.zendaza.argo.Utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class BroadcastReceiverMgr {

    private final static String TAG = "BroadcastReceiverMgr";
    private Activity mActivity;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mFilter;
    private boolean mIsRegister;

    /**
     * All three arguments are required; a null one throws RuntimeException at construction.
     */
    public BroadcastReceiverMgr(Activity activity, BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        mIsRegister = false;
        if (activity == null) {
            throw new RuntimeException("[BroadcastReceiverMgr] activity is null");
        }
        if (broadcastReceiver == null) {
            throw new RuntimeException("[BroadcastReceiverMgr] broadcastReceiver is null");
        }
        if (filter == null) {
            throw new RuntimeException("[BroadcastReceiverMgr] filter is null");
        }
        mActivity = activity;
        mBroadcastReceiver = broadcastReceiver;
        mFilter = filter;
    }

    public boolean isRegister() {
        return mIsRegister;
    }

    public void register() {
        synchronized (BroadcastReceiverMgr.class) {
            // Registration is skipped when the activity is finishing or destroyed, or when the
            // receiver is already registered.
            if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed() && mIsRegister == false) {
                mIsRegister = true;
                // On Android S and newer, the receiver is registered with an explicit export
                // flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mActivity.registerReceiver(mBroadcastReceiver, mFilter, Context.RECEIVER_EXPORTED);
                } else {
                    mActivity.registerReceiver(mBroadcastReceiver, mFilter);
                }
            }
        } // end of synchronized
    } // end of method

    public void unregister() {

        synchronized (BroadcastReceiverMgr.class) {
            Context activity = mActivity;
            if (activity != null && mIsRegister == true) {
                // The flag is cleared before unregistering, so even if the call throws
                // IllegalArgumentException, the manager counts as unregistered and register can
                // run again.
                mIsRegister = false;
                try {
                    activity.unregisterReceiver(mBroadcastReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

        } // end of synchronized
    }
}
