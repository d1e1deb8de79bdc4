/*
 * Turns a tap on a gift item into a gift send for the current peer. onItemSelected first requires
 * the data channel to allow the GIFT level, then reads the item's price from its title and checks
 * the token balance. Too few tokens lead to a purchase alert whose confirm opens PurchaseDialog
 * while the pager is flagged as paused. Enough tokens send through callSendGiftAPI, either
 * directly or after a confirm dialog. The static helpers wrap the dialog callbacks, and the pause
 * flag is cleared when PurchaseDialog is dismissed.
 */
package com.zendaza.argo.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.zendaza.argo.Adapter.WizardTabAdapter;
import com.zendaza.argo.Dialog.PurchaseDialog;
import com.zendaza.argo.Model.FilterItemElement;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.PeerConnectionClient;

import java.util.ArrayList;

// Gift tab item clicks: checks the data channel and the token balance, then sends the gift,
// asking for confirmation unless the user chose not to be asked again.
class GiftItemClickListener implements WizardTabAdapter.OnItemClickListener {
    /**
     * Items shown in the gift tab; a click position indexes this list and each entry is read as a
     * FilterItemElement.
     */
    final ArrayList contentList;
    final CallFragment callFragment;

    public GiftItemClickListener(CallFragment callFragment, ArrayList contentList) {
        this.callFragment = callFragment;
        this.contentList = contentList;
    }
    public static void showPurchaseDialog(GiftItemClickListener self, DialogInterface dialog, int which) {
        self.showPurchaseDialogNow(dialog, which);
    }

    public static void clearPurchasePause(CallPagerFragment parentFragment, DialogInterface dialog) {
        clearPurchasePauseNow(parentFragment, dialog);
    }

    public static void saveChoiceAndDismiss(CheckBox checkBox, DialogInterface dialog, int which) {
        saveChoiceAndDismissNow(checkBox, "doNotShowAgainGiftTokenAlert", dialog, which);
    }

    private static void clearPurchasePauseNow(CallPagerFragment parentFragment, DialogInterface dialog) {
        if (parentFragment != null) {
            parentFragment.bPauseWithPurchaseDialog = false;
        }
    }

    private void showPurchaseDialogNow(DialogInterface dialog, int which) {
        CallPagerFragment pagerFragment = (CallPagerFragment) callFragment.getParentFragment();
        if (pagerFragment != null) {
            // The flag is set here and cleared by the dismiss listener, so it stays true only
            // while the dialog is open; a null parent is skipped on both sides.
            pagerFragment.bPauseWithPurchaseDialog = true;
        }

        callFragment.mPurchaseDialog = new PurchaseDialog(callFragment.getContext());
        callFragment.mPurchaseDialog.show();
        callFragment.mPurchaseDialog.setOnDismissListener(dismissed -> clearPurchasePause(pagerFragment, dismissed));
    }

    /**
     * Stores true under the key only when the box is checked; an unchecked box never writes false,
     * so an earlier choice is kept.
     */
    private static void saveChoiceAndDismissNow(CheckBox checkBox, String key, DialogInterface dialog, int which) {
        if (checkBox.isChecked()) {
            Utils.putSharedPrefBoolean(key, Boolean.TRUE);
        }
        dialog.dismiss();
    }

    @Override
    public void onDownloadeRequest(View view, int resId, String type) {
        CustomLog.v("WIZARD_TEST", resId + " , " + type);
    }

    @Override
    public void onItemSelected(View view, int pos, String itemContent) {
        CustomLog.v("CallFragment", "content : "+itemContent);
        // Captured at click time, so a gift confirmed later in the dialog still goes to this peer
        // even if currentCallNumber changes meanwhile.
        final String currentCallNumber = callFragment.currentCallNumber;

        if (callFragment.peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.GIFT) == false) {
            callFragment.dataChannelNotAvailable();
            return;
        }

        FilterItemElement content = (FilterItemElement) contentList.get(pos);
        // The title must be a plain integer such as "10"; anything else makes parseInt throw
        // NumberFormatException out of this handler.
        int amount = Integer.parseInt(content.getTitle());

        boolean isPurchased = Utils.checkToken(callFragment.getContext(), amount);

        if (!isPurchased) {
            Utils.createPurchaseAlert(callFragment.getContext(),
                    (dialog, which) -> showPurchaseDialog(this, dialog, which), null);

        }
        else {
            boolean bShow = true;
            // doNotShowAgain 체크를 한적이 있으면
            // 다이얼로그 표시를 안한다.
            if (Utils.containSharedPrefKey("doNotShowAgainGiftTokenAlert")) {
                // With no stored key the dialog is shown; a stored true hides it and the gift is
                // sent at once.
                bShow = !Utils.getSharedPrefBoolean("doNotShowAgainGiftTokenAlert");
            }

            if (bShow == false) {
                callFragment.callSendGiftAPI(itemContent, currentCallNumber);
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(callFragment.getContext());
                View layout = callFragment.getLayoutInflater().inflate(R.layout.dialog_check_alert, null);
                CheckBox checkBox = (CheckBox) layout.findViewById(R.id.dialog_checkbox);
                builder.setMessage(callFragment.getString(R.string.LN_CALL_GIFT_GUIDE));
                builder.setView(layout);
                builder.setPositiveButton(callFragment.getString(R.string.LN_CALL_GIFT_SEND), (dialog,which) -> {
                    if (checkBox.isChecked()) {
                        Utils.putSharedPrefBoolean("doNotShowAgainGiftTokenAlert",true);
                    }
                    callFragment.callSendGiftAPI(itemContent, currentCallNumber);
                });
                // Cancel only records the checkbox choice and dismisses; no gift is sent.
                builder.setNegativeButton(callFragment.getString(R.string.LN_CANCEL),
                        (dialog, which) -> saveChoiceAndDismiss(checkBox, dialog, which));
                Dialog dialog = builder.create();
                // The dialog is added to the fragment's mMatchDialogs list before it is shown.
                callFragment.mMatchDialogs.add(dialog);
                dialog.show();
            }
        }
    }
}
