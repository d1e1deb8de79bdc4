/*
 * Keeps the MainActivity and, when a is called, passes it with the received L4.b_2 value to the
 * static MainActivity.onConsentLoadError. It holds no other state.
 */
package com.zendaza.argo.Activity;

/**
 * Listener for the end of the ads-consent form (shown, not required, or failed); the error is null when
 * nothing failed. Either way MainActivity goes on to the notification permission.
 */
final class MainConsentDismissListener implements L4.c_2 {
    private final MainActivity activity;

    MainConsentDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(L4.b_2 formError) {
        MainActivity.onConsentLoadError(this.activity, formError);
    }
}
