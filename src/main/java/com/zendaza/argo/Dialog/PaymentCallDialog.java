/*
 * Shows a full-screen, non-cancelable prompt with two buttons. The connect button runs the ok
 * listener and the reject button runs the cancel listener, and each then dismisses the dialog. The
 * constructor only sets the layout and stores the listeners. The buttons are wired in onCreate, so
 * on-screen clicks work only once the dialog has been created. The static bridges call the same
 * two handlers on a given dialog instance.
 */
package com.zendaza.argo.Dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.R;

public class PaymentCallDialog extends BaseDialog {
    BaseActivity.DoneListener okListener;
    BaseActivity.DoneListener cancelListener;
    /**
     * Holds the context only when it is an Activity; for any other Context it stays null.
     */
    Activity mActivity;

    public PaymentCallDialog(Context context, BaseActivity.DoneListener okListener, BaseActivity.DoneListener cancelListener) {
        super(context);

        setContentView(R.layout.dialog_payment_call);

        if(context instanceof Activity) {
            mActivity = (Activity) context;
        }

        this.okListener = okListener;
        this.cancelListener = cancelListener;

    }

    /*
     * init component
     */
    private void initComponent(){
        findViewById(R.id.btn_directcall_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRejectClick(view);
            }
        });
        findViewById(R.id.btn_directcall_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConnectClick(view);
            }
        });
    }

    /** Bridges of PaymentCallClickListener: the primary button connects, the secondary one rejects. */
    static void onPrimaryButtonClick(PaymentCallDialog dialog, View view) {
        dialog.onConnectClick(view);
    }

    static void onSecondaryButtonClick(PaymentCallDialog dialog, View view) {
        dialog.onRejectClick(view);
    }

    /**
     * Either listener may be null. The listener runs first, and the dialog is dismissed whether or
     * not a listener was set.
     */
    private void onRejectClick(View view){
        if(cancelListener != null) {
            cancelListener.done();
        }
        dismiss();
    }

    private void onConnectClick(View view){
        if(okListener != null) {
            okListener.done();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent background lets the layout draw its own shape, and MATCH_PARENT in both
        // directions makes the window fill the screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Back presses and outside touches do not close the dialog, so only the two buttons end
        // it.
        setCancelable(false);

        initComponent();
    }
}
