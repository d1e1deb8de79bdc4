/*
 * Non-cancelable promotion prompt whose message is filled through setText. The cancel button runs
 * the done listener and closes the dialog. The ok button closes it and opens PurchaseActivity. The
 * launch goes through the Activity captured at construction, so with a plain Context the ok button
 * only closes the dialog. The buttons are wired in onCreate, while the static entry points call
 * the handlers directly.
 */
package com.zendaza.argo.Dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendaza.argo.Activity.main.PurchaseActivity;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.R;

public class PromotionDialog extends BaseDialog {
    BaseActivity.DoneListener doneListener;
    Activity mActivity;

    public PromotionDialog(Context context, BaseActivity.DoneListener doneListener ) {
        super(context);

        setContentView(R.layout.dialog_promotion);

        if(context instanceof Activity) {
            mActivity = (Activity) context;
        }

        this.doneListener = doneListener;

    }

    /*
     * init component
     */
    private void initComponent(){
        findViewById(R.id.dialog_promotion_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClick(view);
            }
        });
        findViewById(R.id.dialog_promotion_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkClick(view);
            }
        });
    }

    /**
     * Only cancel calls the done listener, and it does so before dismissing; ok never calls it.
     */
    private void onCancelClick(View view){
        if(doneListener != null) {
            doneListener.done();
        }
        dismiss();
    }

    /**
     * Dismisses first, then starts PurchaseActivity for a result with request code 2030, so the
     * result returns to the captured Activity.
     */
    private void onOkClick(View view){
        dismiss();
        if(mActivity != null) {
            // Go to point page.
            Intent intent = new Intent(getContext(), PurchaseActivity.class);
            // FLAG_ACTIVITY_NO_USER_ACTION keeps the launching Activity from receiving
            // onUserLeaveHint for this switch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            mActivity.startActivityForResult(intent, 2030);
        }
    }

    // Entry points of PromotionClickListener: kind 0 is ok, any other kind cancel.
    static void onPrimaryButtonClick(PromotionDialog dialog, View view) {
        dialog.onOkClick(view);
    }

    static void onSecondaryButtonClick(PromotionDialog dialog, View view) {
        dialog.onCancelClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent background lets the layout's own shape show. Back presses cannot close
        // the dialog.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);

        initComponent();
    }

    /**
     * Replaces the message text, looking the view up again on each call.
     */
    public void setText(String text){
        ((TextView) findViewById(R.id.dialog_promotion_msg_tv)).setText(text);
    }
}
