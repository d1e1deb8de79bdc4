/*
 * Full-screen prompt with a register button and a later button. Each button dismisses the dialog
 * and then, if a listener is set, calls onRegister or onLater. The buttons are wired in the
 * constructor, so setListener can be called at any time before a click. The static methods route
 * outside clicks to the same two handlers.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.R;

public class ProfileRecommendDialog extends BaseDialog {

    private Listener listener;

    public interface Listener {
        void onRegister();
        void onLater();
    }

    public ProfileRecommendDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_profile_recommend);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        findViewById(R.id.btn_profile_recommend_register).setOnClickListener(view -> onRegisterClick(view));
        findViewById(R.id.btn_profile_recommend_later).setOnClickListener(view -> onLaterClick(view));
    }

    /**
     * Dismisses before notifying, so the listener runs with the dialog already closed; with no
     * listener the click only closes it.
     */
    private void onRegisterClick(View view) {
        dismiss();
        if(listener != null) {
            listener.onRegister();
        }
    }

    private void onLaterClick(View view) {
        dismiss();
        if(listener != null) {
            listener.onLater();
        }
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    static void onPrimaryButtonClick(ProfileRecommendDialog dialog, View view) {
        dialog.onRegisterClick(view);
    }

    static void onSecondaryButtonClick(ProfileRecommendDialog dialog, View view) {
        dialog.onLaterClick(view);
    }
}
