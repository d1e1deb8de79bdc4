package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;

/**
 * Forwards dialog dismissal to DirectCallActivity$9.
 */
public final class DirectCallDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialog) {
        DirectCallActivity$9.invokeIgnoreDismiss(dialog);
    }
}
