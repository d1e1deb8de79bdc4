/*
 * Dialog built on the dialog_call_end layout, with a single OK button that closes it. The
 * constructor sets the layout, so findViewById calls made later in onCreate can find the button.
 * onCreate then sets the window background, makes the dialog cancelable and wires the OK button.
 */
package com.zendaza.argo.Dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.AppResources;

public class CallEndDialog extends BaseDialog {
    Activity mActivity;

    public CallEndDialog(Context context) {
        super(context);
        this.setContentView(AppResources.layout.dialog_call_end);
        // mActivity stays null when the context is not an Activity, for example an application
        // context.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    public static void onOkClick(CallEndDialog dialog, View view) {
        dialog.handleOkClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(17170445);
        // Lets the dialog be cancelled as well as closed through the OK button.
        this.setCancelable(true);
        this.initComponent();
    }

    private void initComponent() {
        View confirmView = this.findViewById(AppResources.id.dialog_call_end_ok_btn);
        // The router with tag 0 calls onOkClick, which only dismisses the dialog.
        confirmView.setOnClickListener(new DialogClickRouter(this, 0));
    }

    private void handleOkClick(View view) {
        this.dismiss();
    }
}
