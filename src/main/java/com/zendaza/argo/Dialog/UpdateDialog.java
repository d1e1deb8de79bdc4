/*
 * Blocking update prompt: a full-window, non-cancelable dialog showing a fixed version label and
 * two buttons whose actions the caller supplies through setOnUpdateClick and setOnExitClick.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.BaseDialog;

public class UpdateDialog extends BaseDialog {

    private final View updateButton;
    private final View exitButton;

    public UpdateDialog(Context context) {
        super(context);

        setContentView(AppResources.layout.dialog_update);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Back and outside taps do not close it.
        setCancelable(false);

        ((TextView) findViewById(AppResources.id.update_version_value)).setText("4.3.2aA");

        // The buttons have no click action until the setters below assign one.
        updateButton = findViewById(AppResources.id.update_button);
        exitButton = findViewById(AppResources.id.update_exit);
    }

    public void setOnExitClick(View.OnClickListener onClickListener) {
        exitButton.setOnClickListener(onClickListener);
    }

    public void setOnUpdateClick(View.OnClickListener onClickListener) {
        updateButton.setOnClickListener(onClickListener);
    }
}
