/*
 * Handles the response to a profile image download for one user call number. A non-null body is
 * written to the user image table through DbExecutor: inserted when no row exists yet, updated
 * when one does. The listener's done() is then called. A failure or a null body calls done()
 * directly with nothing stored.
 */
package com.zendaza.argo.Base;

import android.content.Context;

import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DbExecutor;

import java.util.concurrent.Callable;

class DoneNotifier extends CallbackHandler {
   final BaseActivity.DoneListener listener;
   final String userCallNumber;
   final BaseActivity outer;

   public DoneNotifier(final BaseActivity activity, Context context, String userCallNumber, BaseActivity.DoneListener listener) {
      super(context);
      this.outer = activity;
      this.userCallNumber = userCallNumber;
      this.listener = listener;
   }

   /**
    * The Boolean from the save is ignored, so a false return (no DBHelper instance) reaches done()
    * the same way as a stored image.
    */
   private static void notifyDone(BaseActivity.DoneListener doneListener, Boolean result) {
      doneListener.done();
   }

   @Override
   public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
      super.onFailure(statusCode, headers, body, error);
      this.listener.done();

   }

   @Override
   public void onSuccess(int statusCode, Header[] headers, byte[] body) {
      if (body != null) {
         CustomLog.d(TAG, "userProfileImgDownload CALL, PROFILE_DOWNLOAD_DONE");
         Callable<Boolean> saveImage = () -> {
            DBHelper dbHelper = DBHelper.getInstance();
            if (dbHelper == null) {
               return false;
            } else {
               // -25535: no stored image yet, 25535: an image row already exists
               int insertState = dbHelper.isInserted("UserImgTable", this.userCallNumber);
               // Any other state writes nothing but still returns true.
               if (insertState == DBHelper.NO_DATA) {
                  dbHelper.insertProfileImg(this.userCallNumber, body);
               } else if (insertState == 25535) {
                  dbHelper.updateUserProfileImg(this.userCallNumber, body);
               }

               return true;
            }
         };
         BaseActivity.DoneListener doneListener = this.listener;
         DbExecutor.query(saveImage, result -> notifyDone(doneListener, result));
      } else {
         // A success with no body stores nothing and only signals completion.
         this.listener.done();
      }

   }

   /**
    * Static forwarder to notifyDone for callers outside this class.
    */
   static void invokeDoneListener(BaseActivity.DoneListener doneListener, Boolean result) {
      notifyDone(doneListener, result);
   }
}
