/*
 * Rules notice dialog that fills the window and shows a single agree button; tapping it dismisses
 * the dialog and then calls the registered listener's onConfirm.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.BaseDialog;

public class RuleMessageDialog extends BaseDialog {
    public interface ConfirmDialogListener {
        void onConfirm();
        void onCancel();
    }

    private static final String TAG = "ARGO_RULE";

    private ConfirmDialogListener confirmDialogListener;
    ViewGroup mContinueBt;

    public RuleMessageDialog(Context context){
        super(context);
        // The layout is set in the constructor, so the agree button exists as soon as the dialog
        // is built.
        setContentView(AppResources.layout.dialog_rule_message);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        mContinueBt = (ViewGroup) findViewById(AppResources.id.rule_agree);
        mContinueBt.setOnClickListener(v -> handleContinueClick(v));
        mContinueBt.setEnabled(true);
    }

    private void handleContinueClick(View v) {
        dismiss();
        // Called without a null check, so addConfirmDialogListener has to run before the button
        // can be tapped; dismissal happens first.
        confirmDialogListener.onConfirm();
    }

    public void addConfirmDialogListener(ConfirmDialogListener confirmDialogListener){
        this.confirmDialogListener = confirmDialogListener;
    }

    static void onContinueClick(RuleMessageDialog dialog, View v) {
        dialog.handleContinueClick(v);
    }
}
