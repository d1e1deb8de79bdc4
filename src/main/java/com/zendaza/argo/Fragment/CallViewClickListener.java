/*
 * Maps view clicks onto nineteen static CallFragment handlers so one listener class can serve many
 * views. Each instance is built with a fixed kind, so the view it is attached to always triggers
 * the same handler. Dispatch is a single switch over kind that passes the fragment and the clicked
 * view through unchanged.
 */
package com.zendaza.argo.Fragment;

import android.view.View;

public final class CallViewClickListener implements View.OnClickListener {
   public final CallFragment fragment;
   // selects which target method onClick() dispatches to
   public final int kind;

   /**
    * No range check on kind: a value above 17 or below 0 is accepted here and later routed to the
    * default handler.
    */
   public CallViewClickListener(CallFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         CallFragment.onInitFirstClick(this.fragment, view);
         break;
      case 1:
         CallFragment.onInitSecondClick(this.fragment, view);
         break;
      case 2:
         CallFragment.invokeInitComponentClick13(this.fragment, view);
         break;
      case 3:
         CallFragment.onInitComponentClick(this.fragment, view);
         break;
      case 4:
         CallFragment.invokeInitComponentClick1(this.fragment, view);
         break;
      case 5:
         CallFragment.invokeInitComponentClick2(this.fragment, view);
         break;
      case 6:
         CallFragment.dispatchInitComponentClick(this.fragment, view);
         break;
      case 7:
         CallFragment.invokeInitComponentClick7(this.fragment, view);
         break;
      case 8:
         CallFragment.invokeInitComponentClick8(this.fragment, view);
         break;
      case 9:
         CallFragment.onComponentClick(this.fragment, view);
         break;
      case 10:
         CallFragment.onAddFriendClick(this.fragment, view);
         break;
      case 11:
         CallFragment.onInitViewClick(this.fragment, view);
         break;
      case 12:
         CallFragment.invokeInitBlurOptionClick18(this.fragment, view);
         break;
      case 13:
         CallFragment.onProgressPassClick(this.fragment, view);
         break;
      case 14:
         CallFragment.invokeInitWizardViewClick19(this.fragment, view);
         break;
      case 15:
         CallFragment.invokeInitWizardViewClick22(this.fragment, view);
         break;
      case 16:
         CallFragment.onWizardTouchClick(this.fragment, view);
         break;
      case 17:
         CallFragment.onWizardViewClick(this.fragment, view);
         break;
      // Kind 18 and every unlisted value go to onWizardPanelClick; reusing a taken number for a
      // new case would reroute views already built with that number.
      default:
         CallFragment.onWizardPanelClick(this.fragment, view);
      }
   }
}
