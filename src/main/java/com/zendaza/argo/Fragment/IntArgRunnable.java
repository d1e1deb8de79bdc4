/*
 * Passes an int to one of four static methods in different classes when run; target is stored as
 * Object and cast per kind to CameraLoader, CallFragment, HistoryFragment or VideoPagerFragment.
 * The constructor takes index before kind and target, unlike the other runnables here.
 */
package com.zendaza.argo.Fragment;

public final class IntArgRunnable implements Runnable {
   public final int index;
   // selects which target method run() dispatches to
   public final int kind;
   public final Object target;

   public IntArgRunnable(int index, int kind, Object target) {
      this.kind = kind;
      this.target = target;
      this.index = index;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         PreviewFragment.CameraLoader.openCameraOnThread((PreviewFragment.CameraLoader)this.target, this.index);
         break;
      case 1:
         CallFragment.invokeOnPrivateChatResult76((CallFragment)this.target, this.index);
         break;
      case 2:
         HistoryFragment.removeHistoryUserAt((HistoryFragment)this.target, this.index);
         break;
      default:
         VideoPagerFragment.setPagerItem((VideoPagerFragment)this.target, this.index);
      }
   }
}
