/*
 * Carries a CallFragment, a Bitmap and a selector so bitmap work can be posted and later handed to
 * one of four static CallFragment methods. Kinds 0 to 2 pick specific handlers, and every other
 * value, negatives included, goes to handleCapturedBitmap with the same stored bitmap.
 */
package com.zendaza.argo.Fragment;

import android.graphics.Bitmap;

public final class CallBitmapRunnable implements Runnable {
   public final Bitmap bitmap;
   public final CallFragment fragment;
   // selects which target method run() dispatches to
   public final int kind;

   public CallBitmapRunnable(CallFragment fragment, Bitmap bitmap, int kind) {
      this.kind = kind;
      this.fragment = fragment;
      this.bitmap = bitmap;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         CallFragment.invokeSelfNsfwDetectResult(this.fragment, this.bitmap);
         break;
      case 1:
         CallFragment.onNsfwDetectBitmap(this.fragment, this.bitmap);
         break;
      case 2:
         CallFragment.invokeDetectFaceResult50(this.fragment, this.bitmap);
         break;
      default:
         CallFragment.handleCapturedBitmap(this.fragment, this.bitmap);
      }
   }
}
