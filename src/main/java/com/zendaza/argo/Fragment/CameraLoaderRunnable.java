/*
 * Wraps a PreviewFragment.CameraLoader and a selector so camera steps can be posted as Runnables.
 * run() calls one of five static CameraLoader methods with the stored loader; kinds 0 to 3 have
 * their own step and every other value, negatives included, calls restartCameraAfterSwitch.
 */
package com.zendaza.argo.Fragment;

public final class CameraLoaderRunnable implements Runnable {
   // selects which target method run() dispatches to
   public final int kind;
   public final PreviewFragment.CameraLoader loader;

   public CameraLoaderRunnable(PreviewFragment.CameraLoader loader, int kind) {
      this.kind = kind;
      this.loader = loader;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         PreviewFragment.CameraLoader.reportCameraNotOpened(this.loader);
         break;
      case 1:
         PreviewFragment.CameraLoader.reportCameraSetupFailed(this.loader);
         break;
      case 2:
         PreviewFragment.CameraLoader.freeOpenedCamera(this.loader);
         break;
      case 3:
         PreviewFragment.CameraLoader.releaseCameraForSwitch(this.loader);
         break;
      default:
         PreviewFragment.CameraLoader.restartCameraAfterSwitch(this.loader);
      }
   }
}
