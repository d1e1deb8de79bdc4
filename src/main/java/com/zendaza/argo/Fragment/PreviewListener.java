/*
 * Implements five callback interfaces for a PreviewFragment on one class. done() and onConfirm()
 * both switch on kind but test different values: done() treats only 0 specially, onConfirm() only
 * 2. The error, first-frame and frame callbacks ignore kind and always call the same handler.
 */
package com.zendaza.argo.Fragment;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Dialog.CustomRadioDialog;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

public final class PreviewListener implements BaseActivity.DoneListener, CustomRadioDialog.CustomRadioDialogListener, GPUImageRenderer.FrameListener, GPUImage.OnErrorListener, GPUImageRenderer.OnFirstCameraFrameListener {
   public final PreviewFragment fragment;
   // selects which target method done() and onConfirm() dispatch to
   public final int kind;

   public PreviewListener(PreviewFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public void done() {
      switch(this.kind) {
      case 0:
         PreviewFragment.switchCameraFromButton(this.fragment);
         break;
      // Every kind but 0, including 2, refreshes the token view when used as a DoneListener.
      default:
         PreviewFragment.refreshTokenViewAfterMyInfo(this.fragment);
      }
   }

   @Override
   public void onConfirm(CustomRadioDialog.ValuePair pair, boolean checked) {
      // Kinds 0 and 1, if used as radio listeners, reach the age handler, since only 2 selects
      // gender.
      switch(this.kind) {
      case 2:
         PreviewFragment.onGenderFilterValueChosen(this.fragment, pair, checked);
         break;
      default:
         PreviewFragment.onAgeFilterValueChosen(this.fragment, pair, checked);
      }
   }

   @Override
   public void onError(Throwable error) {
      PreviewFragment.showMemoryErrorAndExit(this.fragment, error);
   }

   @Override
   public void onFirstCameraFrame(Camera camera) {
      PreviewFragment.onFirstCameraFrameReady(this.fragment, camera);
   }

   @Override
   public void onFrame(Bitmap bitmap) {
      PreviewFragment.scheduleRetryOnNullFrame(this.fragment, bitmap);
   }
}
