package com.zendaza.argo.Activity;

/**
 * Response handler of the profile-change check started by MainActivity; the handling is MainActivity$15's.
 */
final class ProfileChangesCallback extends MainActivity$15 {

    ProfileChangesCallback(MainActivity activity, MainActivity context) {
        super(activity, context);
    }
}
