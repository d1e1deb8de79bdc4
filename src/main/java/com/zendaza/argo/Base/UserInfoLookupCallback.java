/*
 * Handles the lookup of a single user by call number. If the returned status is neither LEAVE nor
 * SUSPEND, the user is saved on DbExecutor, with a friend row added when a request subtype was
 * given. A returned call number for which ArgoConstants.isArgoTeam holds is stored in preferences
 * and MY_TEAM_CALL_NUMBER, and the profile image download then starts with the caller's
 * DoneListener. LEAVE or SUSPEND users, and 404 responses that report not_found_user, are purged
 * through FriendCleaner instead. The listener is passed on only on the active-user path.
 */
package com.zendaza.argo.Base;

import android.content.Context;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Manager.FriendCleaner;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Utils;

/**
 * Looks up one user's info, then stores the user and optionally a friend row, or purges users who
 * left or are suspended.
 */
class UserInfoLookupCallback extends CallbackHandler {
   final String userCallNumber;
   /**
    * When null, only the user row is written; any value other than RECV lets a toast appear for
    * purged users.
    */
   final ArgoConstants.FriendRequestSubType requestSubType;
   final BaseActivity.DoneListener listener;
   final BaseActivity outer;

   public UserInfoLookupCallback(BaseActivity activity, Context context, String userCallNumber, ArgoConstants.FriendRequestSubType requestSubType, BaseActivity.DoneListener listener) {
      super(context);
      this.outer = activity;
      this.userCallNumber = userCallNumber;
      this.requestSubType = requestSubType;
      this.listener = listener;
   }

   /**
    * Does nothing when no DBHelper instance exists; a friend row is written only when a subtype
    * was given.
    */
   private static void saveUser(UserInfo info, ArgoConstants.FriendRequestSubType subType, String callNumber) {
      DBHelper dbHelper = DBHelper.getInstance();
      if (dbHelper != null) {
         dbHelper.checkInsertUser(info);
         if (subType != null) {
            FriendItem item = new FriendItem();
            // New friend rows start with status code "NONE"; the relation comes from the subtype
            // instead.
            item.setFriendStatusCode("NONE");
            item.setFriendUserCallNumber(callNumber);
            item.setFriendUser(info);
            // The relation status is stored as the enum ordinal, so reordering
            // FriendRequestSubType changes what stored rows mean.
            item.setRelationStatus(subType.ordinal());
            item.setModDateGMT(info.getModDateGMT());
            dbHelper.insertFriend(item);
         }
      }

   }

   @Override
   public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
      super.onFailure(statusCode, headers, body, error);
      if (statusCode == 404) {
         // Only a 404 whose parsed error code is "not_found_user" purges the number; other 404s
         // are only passed to the base handler.
         if ("not_found_user".equals(FriendCleaner.parseError(body)[0])) {
            // Purged with status "LEAVE", the same status a successful lookup reports for a user
            // who left.
            FriendCleaner.purgeGone(this.userCallNumber, "LEAVE", false);
         }
      }

   }

   @Override
   public void onSuccess(int statusCode, Header[] headers, byte[] body) {
      String response = new String(body);
      CustomLog.d(TAG, "lookupUserInfo CALL : " + response);

      try {
         UserInfo info = (UserInfo)Utils.parseJsonData(response, UserInfo.class);
         String userStatus = info.getUserStatus();
         // A null status falls into this branch, so the user is treated as active.
         if (!"LEAVE".equals(userStatus) && !"SUSPEND".equals(userStatus)) {
            // The team check uses the call number from the response, not the one that was
            // requested.
            if (ArgoConstants.isArgoTeam(info.getUserCallNumber())) {
               Utils.putSharedPrefString(this.outer.getString(AppResources.string.team_name), info.getUserCallNumber());
               ArgoConstants.MY_TEAM_CALL_NUMBER = info.getUserCallNumber();
               CustomLog.d("ARGO", "MY_TEAM_CALL_NUMBER : " + ArgoConstants.MY_TEAM_CALL_NUMBER);
            }

            // Copied to locals so the background task captures plain values rather than this
            // handler.
            ArgoConstants.FriendRequestSubType subType = this.requestSubType;
            String callNumber = this.userCallNumber;
            DbExecutor.execute(() -> saveUser(info, subType, callNumber));
            // The profile image download is started without waiting for the database write to
            // finish.
            this.outer.userProfileImgDownload(this.userCallNumber, this.listener);
         } else {
            // Uses the requested call number with the status from the response, so SUSPEND, for
            // example, is passed through as is.
            FriendCleaner.purgeGone(this.userCallNumber, userStatus, false);
            // Received requests get no toast; for others the message depends on whether the user
            // is suspended or has left.
            if (this.requestSubType != ArgoConstants.FriendRequestSubType.RECV) {
               Utils.showSimpleToast(this.outer.getApplicationContext(), "SUSPEND".equals(userStatus) ? AppResources.string.LN_FRIEND_STOP_USER : AppResources.string.LN_FRIEND_LEAVE_USER);
            }
         }
      } catch (Exception e) {
         // A parse failure is only printed; nothing is saved or purged, and the listener is not
         // called.
         e.printStackTrace();
      }

   }

   /**
    * Static wrapper that runs saveUser on the caller's thread, unlike onSuccess, which hands it to
    * DbExecutor.
    */
   static void insertFriendLocally(UserInfo info, ArgoConstants.FriendRequestSubType subType, String callNumber) {
      saveUser(info, subType, callNumber);
   }
}
