/*
 * Two-button confirm dialog whose texts callers fill in through the setters after construction.
 * The constructor inflates dialog_confirm, attaches a CustomConfirmClickListener with tag 0 to the
 * confirm view and one with tag 1 to the cancel view. Confirm dismisses the dialog and then
 * reports onConfirm. Cancel goes through the overridden cancel(), which reports onCancel. Since
 * dismiss() does not run cancel(), confirming never also reports a cancel. The dialog holds at
 * most one ConfirmDialogListener, and both callbacks are skipped while it is null.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.AppResources;

import org.jivesoftware.smack.util.StringUtils;

public class CustomConfirmDialog extends BaseDialog {
    private ConfirmDialogListener confirmDialogListener;

    public CustomConfirmDialog(Context context) {
        super(context);
        this.setContentView(AppResources.layout.dialog_confirm);
        this.findViewById(AppResources.id.dialog_confirm).setOnClickListener(new CustomConfirmClickListener(this, 0));
        this.findViewById(AppResources.id.dialog_cancel).setOnClickListener(new CustomConfirmClickListener(this, 1));
    }

    public static void dispatchConfirmClick(CustomConfirmDialog dialog, View view) {
        dialog.handleConfirm(view);
    }

    public static void dispatchCancelClick(CustomConfirmDialog dialog, View view) {
        dialog.handleCancel(view);
    }

    private void handleCancel(View view) {
        this.cancel();
    }

    private void handleConfirm(View view) {
        this.dismiss();
        if (confirmDialogListener != null) {
            confirmDialogListener.onConfirm();
        }

    }

    /**
     * Replaces any earlier listener; passing null turns off both callbacks.
     */
    public void addConfirmDialogListener(ConfirmDialogListener listener) {
        this.confirmDialogListener = listener;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (confirmDialogListener != null) {
            confirmDialogListener.onCancel();
        }

    }

    public interface ConfirmDialogListener {
        void onCancel();

        void onConfirm();
    }

    public void setCancelText(String message) {
        TextView confirmViewDialog = this.findViewById(AppResources.id.dialog_cancel);
        // A null or empty message keeps the cancel label that the layout already has.
        if (StringUtils.isNotEmpty(message)) {
            confirmViewDialog.setText(message);
        }

    }

    public void setConfirmText(String message) {
        TextView confirmViewDialog = this.findViewById(AppResources.id.dialog_confirm);
        // There is no emptiness check here, so an empty string leaves the confirm button with no
        // label.
        confirmViewDialog.setText(message);
    }

    public void setContentText(String message) {
        TextView contentViewDialog = this.findViewById(AppResources.id.dialog_content);
        if (StringUtils.isNotEmpty(message)) {
            contentViewDialog.setText(message);
        } else {
            // A null or empty message sets the content view to GONE, so no blank gap is left.
            contentViewDialog.setVisibility(8);
        }

    }

    public void setTitleText(String message) {
        TextView titleViewDialog = this.findViewById(AppResources.id.dialog_title);
        if (StringUtils.isNotEmpty(message)) {
            // When the title is empty, it is removed from the layout in the same way as the
            // content text.
            titleViewDialog.setText(message);
        } else {
            titleViewDialog.setVisibility(8);
        }

    }

    public void showCancelButton(boolean isVisible) {
        if (isVisible) {
            // VISIBLE (0) shows the cancel button. GONE (8) removes it from the layout, leaving
            // only confirm.
            this.findViewById(AppResources.id.dialog_cancel).setVisibility(0);
        } else {
            this.findViewById(AppResources.id.dialog_cancel).setVisibility(8);
        }

    }
}
