/*
 * Adds no state or behaviour; which of the two constructors is called decides the role it plays.
 * Both constructors only hand their arguments to MainPurgeCallback.
 */
package com.zendaza.argo.Activity;

import com.zendaza.argo.Fragment.CallPagerFragment;

/**
 * MainActivity's DB callback / purge gate: with a String (a sender's call number) it opens that chat once
 * the sender is known, with a CallPagerFragment it lets the like purge go on only while the app is idle.
 * Both roles are MainPurgeCallback's.
 */
final class UserSaveCallback extends MainPurgeCallback {

    /**
     * The String form carries the sender's call number.
     */
    UserSaveCallback(MainActivity activity, String senderLower) {
        super(activity, senderLower);
    }

    /**
     * The fragment form is used for the purge gate.
     */
    UserSaveCallback(MainActivity activity, CallPagerFragment fragment) {
        super(activity, fragment);
    }
}
