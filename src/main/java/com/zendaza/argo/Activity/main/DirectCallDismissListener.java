/*
 * Passes each dismissal of the dialog it is attached to on to invokeIgnoreDismiss, and keeps no
 * state of its own.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;

/**
 * Forwards dialog dismissal to DirectCallGiftClickListener.
 */
public final class DirectCallDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialog) {
        DirectCallGiftClickListener.invokeIgnoreDismiss(dialog);
    }
}
