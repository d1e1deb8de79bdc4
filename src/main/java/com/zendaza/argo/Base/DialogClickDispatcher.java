/*
 * Routes a dialog button press to one of seventeen static handlers spread across BaseActivity, two
 * dialogs, four fragments and Utils, so a single listener class stands in for many. The selector
 * is fixed at construction. Each handler receives only the dialog and the pressed button, with no
 * reference to the screen that showed the dialog.
 */
package com.zendaza.argo.Base;

import android.content.DialogInterface;

import com.zendaza.argo.Dialog.PurchaseDialog;
import com.zendaza.argo.Dialog.UserStateControlDialog;
import com.zendaza.argo.Fragment.CallFragment;
import com.zendaza.argo.Fragment.ChatRoomFragment;
import com.zendaza.argo.Fragment.HistoryFragment;
import com.zendaza.argo.Fragment.VideoFragment;
import com.zendaza.argo.Utils.Utils;

/**
 * Holds no state other than kind, so its behaviour depends only on that number.
 */
public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Numbers are positional. Inserting or renumbering a case changes which handler every
        // existing caller with that number reaches.
        switch (kind) {
            case 0:
                BaseActivity.onCameraChangeCancelled(dialog, which);
                break;
            case 1:
                BaseActivity.onHostDirectCallDialogIgnored(dialog, which);
                break;
            case 2:
                PurchaseDialog.onDialogButtonClick(dialog, which);
                break;
            case 3:
                UserStateControlDialog.onDeleteCancelClick(dialog, which);
                break;
            case 4:
                UserStateControlDialog.onCutoutCancelClick(dialog, which);
                break;
            case 5:
                CallFragment.onMessageDialogConfirm(dialog, which);
                break;
            case 6:
                CallFragment.invokeInitBlurOptionDialog17(dialog, which);
                break;
            case 7:
                CallFragment.invokeDataChannelUnavailableDialog(dialog, which);
                break;
            case 8:
                CallFragment.invokeShowRequestPrivateChatCancel41(dialog, which);
                break;
            case 9:
                CallFragment.onDialogCancelClick(dialog, which);
                break;
            case 10:
                CallFragment.onPrivateChatDialogConfirm(dialog, which);
                break;
            case 11:
                CallFragment.onPrivateChatDialogClick(dialog, which);
                break;
            case 12:
                CallFragment.invokeOnMessageDialog34(dialog, which);
                break;
            case 13:
                ChatRoomFragment.ignoreDialogClick(dialog, which);
                break;
            case 14:
                HistoryFragment.onUseTokenCancelled(dialog, which);
                break;
            case 15:
                VideoFragment.onCancelClick(dialog, which);
                break;
            // Any kind from 16 up, or any negative kind, ends at the simple-alert handler. A
            // mistyped kind therefore runs that handler instead of failing.
            default:
                Utils.onSimpleAlertClick(dialog, which);
                break;
        }
    }
}
