/*
 * Receives the recommended video host info as JSON and parses it with Gson into
 * RecommendVideoHostInfo. The object is put into DataCash under CASH_KEY_RECOMMEND_VIDEO_HOST_INFO
 * and written back out as JSON under the "RecommendVideoHostInfo" preference. Unlike the sync
 * callbacks, it records no sync date and makes no category check. Its only continuation is the
 * optional DoneListener, which runs after any successful HTTP response.
 */
package com.zendaza.argo.Base;

import android.content.Context;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Model.RecommendVideoHostInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

/**
 * Fetches recommended video host info into the memory cache and preferences as JSON, then notifies
 * the optional listener.
 */
class RecommendHostInfoCallback extends CallbackHandler {
   /**
    * May be null; onSuccess checks it before calling done.
    */
   final BaseActivity.DoneListener listener;
   final BaseActivity outer;

   public RecommendHostInfoCallback(final BaseActivity activity, Context context, BaseActivity.DoneListener listener) {
      super(context);
      this.outer = activity;
      this.listener = listener;
   }

   private void showRetryToast() {
      Utils.showSimpleToast(this.outer, AppResources.string.LN_RETRY);
   }

   @Override
   public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
      super.onFailure(statusCode, headers, body, error);
      // Shows a retry toast on the handler's thread; the listener is not called on failure.
      this.outer.mBaseHandler.post(this::showRetryToast);
   }

   @Override
   public void onSuccess(int statusCode, Header[] headers, byte[] body) {
      try {
         String response = new String(body);
         CustomLog.d(TAG, "ARRCVIDEO lookupRecommendVideoHostInfo : " + response);
         RecommendVideoHostInfo info = (new com.google.gson.Gson()).fromJson(response, RecommendVideoHostInfo.class);
         DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_INFO, info);
         // The stored string is re-serialized from the parsed object rather than the raw response,
         // so fields Gson does not map are dropped.
         Utils.putSharedPrefString("RecommendVideoHostInfo", (new com.google.gson.Gson()).toJson(info));
      } catch (Exception e) {
         CustomLog.d(TAG, "CALL CATCH : " + e.toString());
         e.printStackTrace();
      }

      // Called after both success and a caught parse error; the listener may be null.
      if (null != this.listener) {
         this.listener.done();
      }

   }

   /**
    * Static helper that shows the retry toast immediately instead of posting it.
    */
   static void invokeRetryToast(RecommendHostInfoCallback owner) {
      owner.showRetryToast();
   }
}
