/*
 * Binds a target object, a boolean flag and a selector into a Runnable that forwards the flag to
 * one of four static methods, casting target to the type that method needs.
 */
package com.zendaza.argo.Fragment;

import com.zendaza.argo.Manager.SanctionCenter;

public final class CallBooleanRunnable implements Runnable {
   public final boolean flag;
   // selects which target method run() dispatches to
   public final int kind;
   public final Object target;

   public CallBooleanRunnable(Object target, boolean flag, int kind) {
      this.kind = kind;
      this.target = target;
      this.flag = flag;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         CallFragment.invokeOnReMatch78((CallFragment)this.target, this.flag);
         break;
      case 1:
         CallFragment.invokeOnPrepareMatching69((CallFragment)this.target, this.flag);
         break;
      case 2:
         CallFragment.applyShowAdvertiseView((CallFragment)this.target, this.flag);
         break;
      // Any kind other than 0 to 2 casts target to SanctionCenter, so a CallFragment built with
      // such a kind throws ClassCastException when run.
      default:
         SanctionCenter.applyPurchaseStep((SanctionCenter)this.target, this.flag);
      }
   }
}
