/*
 * Handles a request to switch to a direct call: it prompts the user, then either sends a localized
 * reject message over chat or schedules a launch of DirectCallActivity. The call details come from
 * the map cached in DataCash under CASH_KEY_CHANGE_DIRECT_CALL, which must be present before the
 * reject, accept or change paths run. changeDirectCall records a start time and posts message 1001
 * with a delay. cancelDirectCall reads that time to withdraw a launch that is still pending. One
 * static listener receives cancel and reject notices, and fragment 12 is refreshed for the
 * affected user.
 */
package com.zendaza.argo.Manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.main.DirectCallActivity;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.PaymentCallDialog;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import java.util.HashMap;
import java.util.Locale;

import androidx.appcompat.app.AlertDialog;

public class DirectCallBridgeManger {


    /**
     * Only the exact string "0" counts as a payment call; any other value, including null, does
     * not, because equals is called on the literal.
     */
    public static boolean isRecvPaymentCall(String subMsgType) {
        return "0".equals(subMsgType);
    }

    public static void showChangeCallDialog(BaseActivity activity, String userCallNumber, String subMsgType) {

        // A host receiving a payment call gets the payment dialog. Every other case gets a plain
        // confirm or cancel alert.
        if (isRecvPaymentCall(subMsgType) && ArgoConstants.amIHost()) {
            new PaymentCallDialog(activity,
                    () -> acceptAndChangeDirectCall(activity),
                    () -> rejectDirectCallFromPrompt(activity)).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The alert cannot be cancelled, so the user has to pick confirm or cancel, which
            // either switches the call or sends a reject.
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.LN_CONFIRM),
                    (dialog, which) -> confirmChangeDirectCall(activity, dialog, which));
            builder.setNegativeButton(activity.getString(R.string.LN_CANCEL),
                    (dialog, which) -> rejectDirectCallFromDialog(activity, dialog, which));
            builder.setMessage(activity.getString(R.string.LN_CALL_DISCON_N_CALL));

            // 프로필 이름 표시
            UserInfo userInfo = DBHelper.getInstance().getUser(userCallNumber);
            // If the caller is not in the local DB, the alert simply has no title.
            if (userInfo != null) {
                builder.setTitle(userInfo.getUserName());
            }
            builder.create().show();
        }
    }

    static void rejectDirectCallFromPrompt(BaseActivity activity) {
        sendRejectDirectCallMessage(activity);
    }

    static void rejectDirectCallFromDialog(BaseActivity activity, DialogInterface dialog, int which) {
        sendRejectDirectCallMessage(activity);
    }

    public static void sendRejectDirectCallMessage(BaseActivity activity) {
        // This assumes the change request map is already cached; the cast and the get calls that
        // follow rely on it being there.
        HashMap<String, Object> changeDirectCall = (HashMap<String, Object>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_CHANGE_DIRECT_CALL);
        String userCallNumber = (String) changeDirectCall.get("userCallNumber");
        String roomId = (String) changeDirectCall.get("roomId");
        String languageCode = (String) changeDirectCall.get("languageCode");
        UserInfo userInfo = DBHelper.getInstance().getUser(userCallNumber);
        // The locale comes from the stored user's language code when the user is known, otherwise
        // from the code carried in the request.
        Locale safeLocale = Utils.safeLocale(userInfo != null ? userInfo.getLanguageCode() : languageCode);
        Resources resource = Utils.getLocalizedResources(activity, safeLocale);
        String msg = resource.getString(R.string.LN_FRIEND_DIRECTCALL_CANCEL);
        // The reject text is built from resources localized to the caller's language rather than
        // the device's.
        ChatXMPP.getInstance().sendDirectCallMsg(userCallNumber, ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_REJECT.ordinal(), roomId, msg, 1);
    }

    /**
     * A single slot: adding a listener replaces the previous one, and removing it clears the slot.
     */
    public static DirectCallActivity.DirectCallListener directCallListener;

    public static void addDirectListener(DirectCallActivity.DirectCallListener directCallActivity) {
        directCallListener = directCallActivity;

    }

    public static void removeDirectListener() {
        directCallListener = null;
    }

    public static void cancelDirectCall(BaseActivity activity, String userCallNumber, String type) {
        if (DataCash.getInstance().isDataInserted("DirectCallStartTime")) {
            long time = (Long) (DataCash.getInstance().getAndRemove("DirectCallStartTime"));
            // The cast applies to the millisecond difference, and the division then truncates to
            // whole seconds. For example, 2,700 ms becomes 2 s, which is under 3, so the pending
            // message 1001 is removed.
            int diffTime = (int) (System.currentTimeMillis() - time) / 1000;
            CustomLog.e(MainActivity.CHAT_TAG, "TYPE CANCEL diffTime : " + diffTime);
            if (diffTime < 3) {
                activity.mBaseHandler.removeMessages(1001);
            }
        }

        if (MainActivity.getThis() != null) {
            HashMap<String, Object> payload = new HashMap<>();
            payload.put("userCallNumber", userCallNumber);
            MainActivity.getThis().sendMessageToFragment(12, FragmentMessage.REFRESH, payload);
            // When a listener exists, it handles the cancel and the method returns before the type
            // is cached.
            if (directCallListener != null) {
                directCallListener.onCancel(type);
                return;
            }
        }

        // This is reached when MainActivity is absent or no listener is set; the cancel type is
        // then left in DataCash under "DirectCallCancel".
        DataCash.getInstance().put("DirectCallCancel", type);

    }

    public static void rejectDirectCall(String userCallNumber) {
        if (directCallListener != null) {
            // The listener is told before fragment 12 is refreshed, and each step is skipped
            // independently if its target is missing.
            directCallListener.onReject();
        }

        if (MainActivity.getThis() != null) {
            HashMap<String, Object> payload = new HashMap<>();
            payload.put("userCallNumber", userCallNumber);
            MainActivity.getThis().sendMessageToFragment(12, FragmentMessage.REFRESH, payload);
        }
    }

    static void confirmChangeDirectCall(BaseActivity activity, DialogInterface dialog, int which) {
        if (MainActivity.getThis() != null) {
            // Fragment 14 is told about the call change before the launch is scheduled.
            MainActivity.getThis().sendMessageToFragment(14, FragmentMessage.CHANGE_CALL, null);
        }
        changeDirectCall(activity);
    }

    static void acceptAndChangeDirectCall(BaseActivity activity) {
        HashMap<String, Object> changeDirectCall = (HashMap<String, Object>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_CHANGE_DIRECT_CALL);
        // Marks the cached request as accepted, so the launched activity receives alreadyAccept
        // "1" and does not get null.
        changeDirectCall.put("alreadyAccept", "1");
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_CHANGE_DIRECT_CALL, changeDirectCall);
        if (MainActivity.getThis() != null) {
            MainActivity.getThis().sendMessageToFragment(14, FragmentMessage.CHANGE_CALL, null);
        }
        changeDirectCall(activity);
    }

    public static void changeDirectCall(BaseActivity activity) {
        HashMap<String, Object> changeDirectCall = (HashMap<String, Object>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_CHANGE_DIRECT_CALL);
        Intent intent = new Intent(activity, DirectCallActivity.class);
        intent.putExtra("type", "Reciever");
        intent.putExtra("userCallNumber", (String) changeDirectCall.get("userCallNumber"));
        intent.putExtra("languageCode", (String) changeDirectCall.get("languageCode"));
        intent.putExtra("roomId", (String) changeDirectCall.get("roomId"));
        intent.putExtra("free", (String) changeDirectCall.get("free"));
        intent.putExtra("alreadyAccept", (String) changeDirectCall.get("alreadyAccept"));
        // The start time must be stored before posting so that cancelDirectCall can measure how
        // long ago the launch was scheduled.
        DataCash.getInstance().put("DirectCallStartTime", System.currentTimeMillis());

        Message quickMsg = new Message();
        quickMsg.what = 1001;
        quickMsg.obj = intent;
        // The intent travels as the message object under code 1001, the same code that
        // cancelDirectCall removes. The 500 ms delay leaves a window in which it can be withdrawn.
        activity.mBaseHandler.sendMessageDelayed(quickMsg, 500);

    }
}
