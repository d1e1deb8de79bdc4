/*
 * Serves as both a capture callback and a done listener for a CallFragment. onCapture() forwards
 * the captured bitmap to one of four CallFragment handlers chosen by kind. done() ignores kind and
 * always runs the component-initialisation step, so every instance behaves the same when used as a
 * DoneListener.
 */
package com.zendaza.argo.Fragment;

import android.graphics.Bitmap;

import com.zendaza.argo.Base.BaseActivity;

public final class CallCaptureListener implements CallFragment.CaptureData, BaseActivity.DoneListener {
   public final CallFragment fragment;
   // selects which target method onCapture() dispatches to
   public final int kind;

   public CallCaptureListener(CallFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public void done() {
      CallFragment.runInitComponentStep(this.fragment);
   }

   @Override
   public void onCapture(Bitmap bitmap) {
      switch(this.kind) {
      case 0:
         CallFragment.invokeSetUsingBlurResult43(this.fragment, bitmap);
         break;
      case 1:
         CallFragment.invokePerformNsfwDetectResult47(this.fragment, bitmap);
         break;
      case 2:
         CallFragment.onFrameCaptured(this.fragment, bitmap);
         break;
      // Kind 3 and any out-of-range value, negatives included, end here.
      default:
         CallFragment.invokePerformSelfNsfwDetectResult49(this.fragment, bitmap);
      }
   }
}
