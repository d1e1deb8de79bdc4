/*
 * A billing callback base that holds the PurchaseDialog it updates and exposes static UI steps
 * that act on that dialog. The dialog's context is cast to Activity for the billing superclass, so
 * the dialog must have been built with an Activity context.
 */
package com.zendaza.argo.Dialog;

import android.app.Activity;

import com.zendaza.argo.Utils.Billing.MyBillingImpl;

/**
 * The billing callbacks of PurchaseDialog, bound to the dialog they update. PurchaseTaskRunnable
 * runs their UI steps on the UI thread: 0 help after a consume error, 1 help after an error,
 * 2 the refresh after product data arrived.
 */
public abstract class PurchaseDialogCallback extends MyBillingImpl {
    final PurchaseDialog dialog;

    public PurchaseDialogCallback(PurchaseDialog dialog) {
        super((Activity) dialog.mContext);
        this.dialog = dialog;
    }

    static void runFirstUiTask(PurchaseDialogCallback callback) {
        callback.dialog.showHelpDialog();
    }

    static void runSecondUiTask(PurchaseDialogCallback callback) {
        callback.dialog.showHelpDialog();
    }

    static void runThirdUiTask(PurchaseDialogCallback callback) {
        PurchaseDialog dialog = callback.dialog;
        // A dialog that has already closed is not rebuilt.
        if (dialog.isShowing()) {
            dialog.initComponent();
            // The loading dialog is dismissed only after initComponent has rebuilt the content,
            // and only while it is still showing.
            if (dialog.mLoadingDialog.isShowing()) {
                dialog.mLoadingDialog.dismiss();
            }
        }
    }
}
