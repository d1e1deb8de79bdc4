/*
 * Handles the prohibited-words lookup response by reading the "words" string from the JSON body,
 * saving it under the pref_prohibited_words key and in ArgoConstants.PROHIBITED_WORDS_LIST, and
 * then recording the PROHIBITED_WORDS sync date. Every successful HTTP response ends with
 * checkCategoryRequest for that category, while a failed request only posts a retry toast.
 */
package com.zendaza.argo.Base;

import android.content.Context;
import android.util.Log;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import org.json.JSONObject;

/**
 * Fetches the prohibited-words list, stores it in preferences and the in-memory constant, and
 * records the sync date so the category counts as synced.
 */
class ProhibitedWordsCallback extends CallbackHandler {
   final BaseActivity outer;

   public ProhibitedWordsCallback(final BaseActivity activity, Context context) {
      super(context);
      this.outer = activity;
   }

   private void showRetryToast() {
      Utils.showSimpleToast(this.outer, AppResources.string.LN_RETRY);
   }

   @Override
   public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
      super.onFailure(statusCode, headers, body, error);
      // Posted to the activity's handler so the toast is shown on the handler's thread.
      this.outer.mBaseHandler.post(this::showRetryToast);
   }

   @Override
   public void onSuccess(int statusCode, Header[] headers, byte[] body) {
      try {
         String response = new String(body);
         CustomLog.d(TAG, "ARLAUNCHDETAIL cmd2_8_lookupProhibitedWords : " + response);
         // getString throws if the "words" key is missing, which skips storing and the sync date
         // and leaves the previously stored list as it was.
         String words = new JSONObject(response).getString("words");
         // The preference key is a string resource, so it is resolved through the activity.
         Utils.putSharedPrefString(this.outer.getString(AppResources.string.pref_prohibited_words), words);
         ArgoConstants.PROHIBITED_WORDS_LIST = words;
         Log.d(TAG, "PROHIBITED_WORDS_LIST: " + ArgoConstants.PROHIBITED_WORDS_LIST);
         // Reached only if parsing and storing succeeded, so a failed response leaves the sync
         // date unchanged.
         this.outer.helper.insertSyncDate(DBHelper.SYNC_CATEGORY.PROHIBITED_WORDS.name());
      } catch (Exception e) {
         CustomLog.d(TAG, "CALL CATCH : " + e.toString());
         e.printStackTrace();
      }

      // Runs after both success and a caught exception, so the category check always proceeds once
      // a response arrives.
      this.outer.checkCategoryRequest(DBHelper.SYNC_CATEGORY.PROHIBITED_WORDS.name());
   }

   /**
    * Static entry point that calls the private toast method directly instead of posting it to
    * mBaseHandler.
    */
   static void invokeRetryToast(ProhibitedWordsCallback owner) {
      owner.showRetryToast();
   }
}
