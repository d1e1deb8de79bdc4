/*
 * Hands a stored HashMap to one of two static CallFragment methods when run: kind 0 calls
 * postHistoryInserted and any other kind calls onMatchingHistoryUpdated. Both receive the same map
 * reference held in the final field.
 */
package com.zendaza.argo.Fragment;

import java.util.HashMap;

public final class CallMapRunnable implements Runnable {
   public final CallFragment fragment;
   // selects which target method run() dispatches to
   public final int kind;
   public final HashMap map;

   public CallMapRunnable(CallFragment fragment, HashMap map, int kind) {
      this.kind = kind;
      this.fragment = fragment;
      this.map = map;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         CallFragment.postHistoryInserted(this.fragment, this.map);
         break;
      default:
         CallFragment.onMatchingHistoryUpdated(this.fragment, this.map);
      }
   }
}
