/*
 * Runs one of seven parameterless PreviewFragment actions, chosen by kind, against the stored
 * fragment. Kinds 0 through 5 each have their own action, and every other value, negatives
 * included, calls updateTokenViewOnPost. An instance runs the same action each time it is posted.
 */
package com.zendaza.argo.Fragment;

public final class PreviewRunnable implements Runnable {
   public final PreviewFragment fragment;
   // selects which target method run() dispatches to
   public final int kind;

   public PreviewRunnable(PreviewFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         PreviewFragment.retryAwsIntervalNotReached(this.fragment);
         break;
      case 1:
         PreviewFragment.retryAwsJpegBuildFailed(this.fragment);
         break;
      case 2:
         PreviewFragment.applyFoundUserNow(this.fragment);
         break;
      case 3:
         PreviewFragment.hideCoverView(this.fragment);
         break;
      case 4:
         PreviewFragment.openFaceStickerTabWizard(this.fragment);
         break;
      case 5:
         PreviewFragment.resetFaceStickerToOff(this.fragment);
         break;
      default:
         PreviewFragment.updateTokenViewOnPost(this.fragment);
      }
   }
}
