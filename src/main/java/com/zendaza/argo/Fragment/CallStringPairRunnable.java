/*
 * Defers a call that needs two strings on a CallFragment. run() passes first and second, in that
 * order, to invokeShowReceiverChatLayout62 when kind is 0 and to setSenderChatText for any other
 * kind.
 */
package com.zendaza.argo.Fragment;

public final class CallStringPairRunnable implements Runnable {
   public final String first;
   public final CallFragment fragment;
   // selects which target method run() dispatches to
   public final int kind;
   public final String second;

   public CallStringPairRunnable(CallFragment fragment, String first, String second, int kind) {
      this.kind = kind;
      this.fragment = fragment;
      this.first = first;
      this.second = second;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         CallFragment.invokeShowReceiverChatLayout62(this.fragment, this.first, this.second);
         break;
      default:
         CallFragment.setSenderChatText(this.fragment, this.first, this.second);
      }

   }
}
