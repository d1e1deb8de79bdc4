/*
 * Forwards back presses delivered to this callback to the activity's onBackPressedCompat.
 */
package com.zendaza.argo.Base;

import androidx.activity.OnBackPressedCallback;

/**
 * Routes the system back gesture to the activity's compat back handler while this callback is
 * enabled.
 */
class CompatBackCallback extends OnBackPressedCallback {
    final BaseActivity activity;

    /**
     * isEnabledAtStart sets the initial enabled state; while disabled, the callback receives no
     * back presses.
     */
    public CompatBackCallback(BaseActivity activity, boolean isEnabledAtStart) {
        super(isEnabledAtStart);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        this.activity.onBackPressedCompat();
    }
}
