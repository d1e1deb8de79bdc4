/*
 * Runnable that picks one of four actions by a selector fixed at construction. It casts the stored
 * target to whatever type that action needs.
 */
package com.zendaza.argo.Activity;

public final class ActivityTaskRunnable implements Runnable {
   public final int selector;
   public final Object target;

   public ActivityTaskRunnable(int selector, Object target) {
      this.selector = selector;
      this.target = target;
   }

   public final void run() {
      switch (this.selector) {
         case 0:
            SessionRefreshTask.runDelayedTask((SessionRefreshTask)this.target);
            break;
         case 1:
            MainChatEvents.runPostedTask((MainChatEvents)this.target);
            break;
         case 2:
            AgeRestrictionActivity.runPrivacyAndTermsCheck((AgeRestrictionActivity)this.target);
            break;
         // Any selector other than 0 to 2 treats the target as a LoginActivity and finishes it. A
         // target of another type throws ClassCastException when run.
         default:
            ((LoginActivity)this.target).finish();
      }

   }
}
