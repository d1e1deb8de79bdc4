/*
 * Single click listener type shared by four PrivacyAndTermsActivity controls. The selector given
 * at construction decides which static handler receives the activity and the clicked view.
 */
package com.zendaza.argo.Activity;

import android.view.View;

public final class PrivacyTermsClickListener implements View.OnClickListener {
   public final PrivacyAndTermsActivity activity;
   public final int selector;

   public PrivacyTermsClickListener(PrivacyAndTermsActivity activity, int selector) {
      this.selector = selector;
      this.activity = activity;
   }

   public final void onClick(View view) {
      switch(this.selector) {
      case 0:
         PrivacyAndTermsActivity.onContinueClick(this.activity, view);
         break;
      case 1:
         PrivacyAndTermsActivity.onTermsMoreClick(this.activity, view);
         break;
      case 2:
         PrivacyAndTermsActivity.onPrivacyMoreClick(this.activity, view);
         break;
      // Any selector other than 0 to 2 opens the child-safety details handler.
      default:
         PrivacyAndTermsActivity.onChildSafetyMoreClick(this.activity, view);
      }

   }
}
