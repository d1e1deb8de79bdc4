/*
 * Defers a single-string action on a CallFragment: kind 0 passes text to showReceivedGift and any
 * other value to invokeCallSendGiftApi68. The text reference is fixed when the runnable is built.
 */
package com.zendaza.argo.Fragment;

public final class CallStringRunnable implements Runnable {
   public final CallFragment fragment;
   // selects which target method run() dispatches to
   public final int kind;
   public final String text;

   public CallStringRunnable(CallFragment fragment, String text, int kind) {
      this.kind = kind;
      this.fragment = fragment;
      this.text = text;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         CallFragment.showReceivedGift(this.fragment, this.text);
         break;
      default:
         CallFragment.invokeCallSendGiftApi68(this.fragment, this.text);
      }
   }
}
