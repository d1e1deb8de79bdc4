/*
 * Holds a MainActivity and hands an L4.b_2 error received through handleResult to its static
 * onConsentLoadError method.
 */
package com.zendaza.argo.Activity;

public final class MainResultHandler
{
    public final MainActivity activity;

    public MainResultHandler(final MainActivity loginActivity) {
        this.activity = loginActivity;
    }

    public final void handleResult(final L4.b_2 error) {
        MainActivity.onConsentLoadError(this.activity, error);
    }
}
