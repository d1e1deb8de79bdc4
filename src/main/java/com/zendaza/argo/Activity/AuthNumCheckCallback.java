/*
 * Handles the HTTP answer to a certification-number check for CertifyPhoneActivity. On success it
 * logs the status code and calls the listener's done. On failure the base handler runs first; then
 * the error code in a JSON body picks a not-matching or an expired message. Once the activity's
 * phoneNumSendCount reaches 3, the message goes into a non-cancelable dialog, and below that it
 * shows as a toast. handleAlertConfirm, which is reached through the static onAlertConfirm, calls
 * finishAffinity.
 */
package com.zendaza.argo.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import helpers.HttpLogger;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class AuthNumCheckCallback extends CallbackHandler {
   /**
    * The activity that supplies strings, the send counter and the dialog's context, and that
    * finishAffinity closes.
    */
   final CertifyPhoneActivity activity;
   final CertifyPhoneActivity.CheckListener listener;

   public AuthNumCheckCallback(final CertifyPhoneActivity activity, Context context, final CertifyPhoneActivity.CheckListener listener) {
      super(context);
      this.activity = activity;
      this.listener = listener;
   }

   /**
    * Finishes this activity and every activity below it in the task that shares its affinity.
    */
   private void handleAlertConfirm(DialogInterface dialog, int which) {
      this.activity.finishAffinity();
   }

   /**
    * A static bridge so that code holding the handler can reach the private confirm action.
    */
   public static void onAlertConfirm(AuthNumCheckCallback handler, DialogInterface dialog, int which) {
      handler.handleAlertConfirm(dialog, which);
   }

   public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
      super.onFailure(statusCode, headers, responseBody, error);
      // A timeout or a lost connection brings no body to read.
      if (responseBody == null) {
         return;
      }

      try {
         // The body is decoded with the platform default charset. A body that is not a JSON object
         // lands in the catch, where only the stack trace is printed.
         JSONObject response = new JSONObject(new String(responseBody));
         CustomLog.e("CertifyPhoneActivity", "ARGOCERTIFY authNum error : " + response);
         if (response.has("error")) {
            String errorCode = response.getString("error");
            // -1 marks an unknown code. The hash test only narrows the choice and equals decides
            // the match, so 0 means not_match_authNum and 1 means expired_authNum.
            byte errorIndex = -1;
            int hash = errorCode.hashCode();
            if (hash != -733352540) {
               if (hash == 166399960 && errorCode.equals("not_match_authNum")) {
                  errorIndex = 0;
               }
            } else if (errorCode.equals("expired_authNum")) {
               errorIndex = 1;
            }

            String message;
            if (errorIndex != 0) {
               if (errorIndex != 1) {
                  // An unknown error code leaves the message null, so the toast branch shows
                  // nothing.
                  message = null;
               } else {
                  message = this.activity.getString(AppResources.string.LN_CERTIFY_NUM_EXPIRED);
               }
            } else {
               message = this.activity.getString(AppResources.string.LN_CERTIFY_NUM_NOT_MATCH);
            }

            // Three or more sends switch from a toast to a dialog. Because setCancelable(false) is
            // set, the positive button is the only way to close it.
            if (this.activity.phoneNumSendCount >= 3) {
               AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
               builder.setCancelable(false);
               builder.setPositiveButton(this.activity.getString(AppResources.string.LN_CONFIRM), new DialogClickListener(0, this));
               builder.setMessage(message);
               builder.create().show();
            } else if (message != null) {
               Utils.showSimpleToast(this.activity.getApplicationContext(), message);
            }
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
      HttpLogger.logCode(statusCode, "ARGOCERTIFY authNum success code : ", "CertifyPhoneActivity");
      // Success is judged by the status alone, and the response body is never read.
      this.listener.done();
   }
}
