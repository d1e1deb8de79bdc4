/*
 * Handles the verification result. It parses the birth year from data[5] and stops under-age users
 * with a dialog that cannot be cancelled. Otherwise it confirms the verified phone number against
 * ArgoConstants.MY_CALL_NUMBER, then updates the user's birth year and gender in the callback
 * passed to confirmAuthNum. The static methods are entry points that let outside listener objects
 * end the app or the activity's task.
 */
package com.zendaza.argo.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Utils.CustomLog;

/**
 * KMC 본인인증 결과 리스너 (IdentifyVerificationActivity 의 WebAppInterface 가 kmcAuth 메시지를 받으면 호출).
 * data: 3. phone number, 5. birth date (yyyyMMdd), 6. sex: male(0), otherwise female
 */
class KmcAuthResultListener extends IdentifyVerificationActivity.WebEventListener {
    final IdentifyVerificationActivity activity;

    KmcAuthResultListener(IdentifyVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuth(String[] data) {
        CustomLog.d("ARGO_IdentifyVerificationActivity", "onAuth : " + data.toString());
        // The year is parsed before the adult check, so data[5] must start with four digits or
        // this throws NumberFormatException before any dialog; "19990101" gives 1999.
        final int birthYear = Integer.parseInt(data[5].substring(0, 4));

        if (!this.activity.isAdult(data[5])) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setCancelable(false);
            builder.setPositiveButton(this.activity.getString(AppResources.string.LN_CONFIRM), new DialogClickListener(1, this));
            builder.setMessage("이 앱은 청소년이용불가 앱으로\n만 19세 미만인 사람은 이용할 수 없습니다.");
            builder.create().show();
            // Returning here skips phone confirmation and the profile update entirely.
            return;
        }

        String phone = data[3];
        // Only the exact string "0" maps to "M"; "1", "2" or any other value gives "F".
        final String gender = data[6].equals("0") ? "M" : "F";

        // updateUserInfo runs only when confirmAuthNum invokes this callback, with
        // ActivityDoneListener(0, this) as its completion listener. birthYear and gender were made
        // final so the callback can capture them.
        this.activity.confirmAuthNum(phone, ArgoConstants.MY_CALL_NUMBER, () -> {
            this.activity.updateUserInfo(birthYear, gender, new ActivityDoneListener(0, this));
        });
    }

    private void finishAffinityOnConfirm(DialogInterface dialog, int which) {
        this.activity.finishAffinity();
    }

    public static void runAppFinish(KmcAuthResultListener listener) {
        listener.activity.appFinish();
    }

    public static void finishAffinityOnConfirm(KmcAuthResultListener listener, DialogInterface dialog, int which) {
        listener.finishAffinityOnConfirm(dialog, which);
    }
}
