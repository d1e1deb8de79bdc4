/*
 * Obtains a registration token from FirebaseInstanceId in doInBackground and stores it in the
 * activity's gcmRegId field and in preferences. It also posts userDeviceInfoSave for
 * MY_CALL_NUMBER to the activity's handler. Any exception is printed and swallowed, and the task
 * still returns true.
 */
package com.zendaza.argo.Base;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zendaza.argo.Utils.RxAsyncTask;
import com.zendaza.argo.Utils.Utils;

import com.google.firebase.FirebaseApp;

/**
 * Fetches the push registration token off the main thread and stores it with the app version.
 */
class PushTokenTask extends RxAsyncTask<Void, Boolean> {
   final BaseActivity outer;

   public PushTokenTask(final BaseActivity activity) {
      this.outer = activity;
   }

   private void saveDeviceInfo() {
      this.outer.userDeviceInfoSave(ArgoConstants.MY_CALL_NUMBER);
   }

   @Override
   public void onError(Throwable error) {
      super.onError(error);
   }

   @Override
   public Boolean doInBackground(Void... params) {
      try {
         providers.FirebaseIdKey instanceIdStore = FirebaseInstanceId.j;
         // If this call throws, none of the posting or preference writes below happen.
         this.outer.gcmRegId = FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).f();
         // Saving device info is posted to the activity's handler instead of running on the
         // background thread.
         this.outer.mBaseHandler.post(this::saveDeviceInfo);
         Utils.putSharedPrefString("gcmRegId", this.outer.gcmRegId);
         // The stored version is fixed at 432 here.
         Utils.putSharedPrefInt("appVersion", 432);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return true;
   }

   /**
    * Runs saveDeviceInfo directly on the caller's thread instead of posting it to the handler.
    */
   static void invokeUserDeviceInfoSave(PushTokenTask owner) {
      owner.saveDeviceInfo();
   }
}
