/*
 * Handles a click on a gift in the call's gift panel through a chain of checks: a peer connection
 * must exist, the data channel must allow the GIFT level, and the token balance must cover the
 * price read from the item's title. Users who ticked the "do not show again" box get the gift sent
 * at once; everyone else sees a confirm dialog. The static methods let the dialog click classes
 * reach the private steps, and all the steps share the preference key
 * doNotShowAgainGiftTokenAlert. Sending always goes through activity.callSendGiftAPI with the
 * selected item's content string.
 */
package com.zendaza.argo.Activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.zendaza.argo.Adapter.WizardTabAdapter;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Dialog.PurchaseDialog;
import com.zendaza.argo.Model.FilterItemElement;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.PeerConnectionClient;

import java.util.ArrayList;

/**
 * Gift panel click handling: checks channel availability and token balance, then confirms unless
 * the user opted out.
 */
class DirectCallGiftClickListener implements WizardTabAdapter.OnItemClickListener {
    final DirectCallActivity activity;
    /**
     * A raw list whose items are cast to FilterItemElement. The item at each adapter position
     * supplies that gift's price as the decimal text of its title.
     */
    final ArrayList contentList;

    public DirectCallGiftClickListener(DirectCallActivity directCallActivity, ArrayList arrayList) {
        this.activity = directCallActivity;
        this.contentList = arrayList;
    }

    public static void invokeIgnoreDismiss(DialogInterface dialog) {
        ignoreDismiss(dialog);
    }

    /**
     * Static bridge for the confirm button, passing the fixed preference key together with the
     * gift token.
     */
    public static void sendGiftAndRemember(DirectCallGiftClickListener listener, CheckBox checkBox, String token, DialogInterface dialog, int which) {
        // The same preference key must be used here, in rememberAndDismiss and in onItemSelected,
        // or the opt-out never takes effect.
        listener.sendGiftAndRememberChoice(checkBox, "doNotShowAgainGiftTokenAlert", token, dialog, which);
    }

    /**
     * Static bridge used by the purchase alert to open the purchase dialog.
     */
    public static void showPurchaseDialog(DirectCallGiftClickListener listener, DialogInterface dialog, int which) {
        listener.openPurchaseDialog(dialog, which);
    }

    /**
     * Static bridge for the cancel button, saving the checkbox choice under the same key before
     * dismissing.
     */
    public static void dismissAndRemember(CheckBox checkBox, DialogInterface dialog, int which) {
        rememberAndDismiss(checkBox, "doNotShowAgainGiftTokenAlert", dialog, which);
    }

    private void openPurchaseDialog(DialogInterface dialog, int which) {
        // The new dialog is stored on the activity, replacing any earlier reference.
        this.activity.mPurchaseDialog = new PurchaseDialog(this.activity);
        this.activity.mPurchaseDialog.show();
        this.activity.mPurchaseDialog.setOnDismissListener(new DirectCallDismissListener());
    }

    private void sendGiftAndRememberChoice(CheckBox checkBox, String prefKey, String token, DialogInterface dialog, int which) {
        // The opt-out is saved only when ticked; unticking never clears an earlier opt-out.
        if (checkBox.isChecked()) {
            Utils.putSharedPrefBoolean(prefKey, Boolean.valueOf(true));
        }
        // The gift is sent whatever the checkbox state; the checkbox only controls whether the
        // dialog appears next time.
        activity.callSendGiftAPI(token);
    }

    private static void rememberAndDismiss(CheckBox checkBox, String prefKey, DialogInterface dialog, int which) {
        if (checkBox.isChecked()) {
            Utils.putSharedPrefBoolean(prefKey, Boolean.valueOf(true));
        }
        // The dialog is dismissed only after the preference has been written.
        dialog.dismiss();
    }

    @Override
    public void onDownloadeRequest(View view, int position, String url) {
        CustomLog.v("WIZARD_TEST", position + " , " + url);
    }

    @Override
    public void onItemSelected(View view, int position, String content) {
        CustomLog.v("DIRECTCALL", "content : " + content);
        // No peer connection means no data channel, so the click does nothing.
        if (this.activity.peerConnectionClient == null) {
            return;
        } else if (this.activity.peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.GIFT) != true) {
            this.activity.dataChannelNotAvailable();
        } else if (Utils.checkToken(this.activity, Integer.parseInt(((FilterItemElement) this.contentList.get(position)).getTitle())) != true) {
            // With too few tokens the purchase alert is shown and nothing is sent.
            Utils.createPurchaseAlert(this.activity, new DialogClickRouter(0, this), null);
        } else {
            // A missing key counts as not opted out.
            boolean isChecked = Utils.containSharedPrefKey("doNotShowAgainGiftTokenAlert").booleanValue() ? Utils.getSharedPrefBoolean("doNotShowAgainGiftTokenAlert").booleanValue() : false;
            if (isChecked) {
                this.activity.callSendGiftAPI(content);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            // Inflated with a null root, so the layout's own parameters come from the dialog when
            // setView attaches it.
            View checkBoxLayout = this.activity.getLayoutInflater().inflate(AppResources.layout.dialog_check_alert, null);
            CheckBox checkBox = (CheckBox) checkBoxLayout.findViewById(AppResources.id.dialog_checkbox);
            builder.setMessage(this.activity.getString(AppResources.string.LN_CALL_GIFT_GUIDE));
            builder.setView(checkBoxLayout);
            // The handler receives the checkbox and content so that confirming can save the choice
            // and then send this gift.
            builder.setPositiveButton(this.activity.getString(AppResources.string.LN_CALL_GIFT_SEND), new DialogClickHandler(this, checkBox, content));
            // Cancel still saves the checkbox choice before dismissing.
            builder.setNegativeButton(this.activity.getString(AppResources.string.LN_CANCEL), new DialogClickRouter(1, checkBox));
            builder.create().show();
        }
    }

    private static void ignoreDismiss(DialogInterface dialog) {
    }
}
