/*
 * Handles the response to a lookup of the signed-in user's info and turns it into a yes/no result
 * for a CheckListener. onSuccess parses the body into UserInfo and hands it to the activity's
 * procMyInfo. If procMyInfo reports success, a MY_INFO sync date is saved through DbExecutor, the
 * category check is requested and the listener gets true. onFailure shows a toast chosen by status
 * code. On a 404 it sends the activity back to login or logs out. Other codes run the optional
 * failure action and may finish the activity.
 */
package com.zendaza.argo.Base;

import android.content.Context;

import logging.HttpLogger;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Activity.LoginActivity;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Utils;

class CheckFlow extends CallbackHandler {
   /**
    * Captured at construction: finishOnError and failureAction apply only to non-404 failures,
    * showPopup goes straight to procMyInfo, and outer is the activity whose helper, strings and
    * navigation are used.
    */
   final boolean finishOnError;
   final BaseActivity.CheckListener listener;
   final boolean showPopup;
   final Runnable failureAction;
   final BaseActivity outer;

   public CheckFlow(BaseActivity activity, Context context, BaseActivity.CheckListener listener, boolean showPopup, Runnable failureAction, boolean finishOnError) {
      super(context);
      this.outer = activity;
      this.listener = listener;
      this.showPopup = showPopup;
      this.failureAction = failureAction;
      this.finishOnError = finishOnError;
   }

   private Boolean saveSyncDate() {
      this.outer.helper.insertSyncDate(DBHelper.SYNC_CATEGORY.MY_INFO.name());
      return true;
   }

   /**
    * The result is ignored, so once the category request is made the listener always receives
    * true, whatever saveSyncDate returned.
    */
   private void finishSync(BaseActivity.CheckListener checkListener, Boolean result) {
      this.outer.checkCategoryRequest(DBHelper.SYNC_CATEGORY.MY_INFO.name());
      checkListener.check(true);
   }

   /**
    * On success the sync date is saved before finishSync reports; on failure the listener gets
    * false at once and nothing is saved.
    */
   private void handleMyInfoResult(BaseActivity.CheckListener checkListener, boolean success) {
      if (success) {
         DbExecutor.query(this::saveSyncDate, result -> this.finishSync(checkListener, result));
      } else {
         checkListener.check(success);
      }

   }

   @Override
   public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
      super.onFailure(statusCode, headers, body, error);
      HttpLogger.v(statusCode, "ARLAUNCHDETAIL cmd1_2_lookupMyInfo onFailure : ", TAG);
      // A 404 shows the login-info toast and returns without running failureAction or finishing;
      // an activity that is neither LoginActivity nor MainActivity gets only the toast.
      if (statusCode == 404) {
         Utils.showSimpleToast(this.outer, this.outer.getString(AppResources.string.LN_LOGIN_INFO_CORRECT));
         BaseActivity activity = this.outer;
         if (activity instanceof LoginActivity) {
            ((LoginActivity)activity).changeLoginFragment();
            return;
         }

         if (activity instanceof MainActivity) {
            ((MainActivity)activity).logout(false);
            return;
         }
      } else {
         if (statusCode == 403) {
            Utils.showSimpleToast(this.outer, this.outer.getString(AppResources.string.LN_FRIEND_STOP_USER));
         } else if (statusCode == 500) {
            Utils.showSimpleToast(this.outer, this.outer.getString(AppResources.string.LN_RETRY));
         }

         Runnable onFailure = this.failureAction;
         if (onFailure != null) {
            onFailure.run();
         }

         if (this.finishOnError) {
            this.outer.finish();
         }
      }

   }

   @Override
   public void onSuccess(int statusCode, Header[] headers, byte[] body) {
      String response = new String(body);
      CustomLog.d(TAG, "ARLAUNCHDETAIL cmd1_2_lookupMyInfo onSuccess : " + response);

      try {
         UserInfo info = (UserInfo)Utils.parseJsonData(response, UserInfo.class);
         // A body that does not parse gives a null result, handled below as a failed lookup; an
         // exception returns without calling the listener.
         if (info != null) {
            BaseActivity.CheckListener checkListener = this.listener;
            // The lambda keeps the listener captured at construction, so the result of procMyInfo
            // decides between saving the sync date and reporting false.
            this.outer.procMyInfo(info, success -> this.handleMyInfoResult(checkListener, success), this.showPopup);
            return;
         }
      } catch (Exception e) {
         CustomLog.e(TAG, "Exception : " + e.toString());
         return;
      }
      // Reached only when parsing gives null; the success code, for example 200, is passed on, so
      // onFailure takes its last branch, shows no toast, runs failureAction and finishes if
      // finishOnError is set.
      onFailure(statusCode, headers, body, null);

   }

   /**
    * Static forwarders that run the private steps on an explicitly given instance.
    */
   static Object invokeInsertMyInfoSyncDate(CheckFlow owner) {
      return owner.saveSyncDate();
   }

   static void invokeCheckResult(CheckFlow owner, BaseActivity.CheckListener checkListener, boolean success) {
      owner.handleMyInfoResult(checkListener, success);
   }

   static void invokeCheckCompleted(CheckFlow owner, BaseActivity.CheckListener checkListener, Boolean result) {
      owner.finishSync(checkListener, result);
   }
}
