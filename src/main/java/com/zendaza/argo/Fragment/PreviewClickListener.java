/*
 * Maps clicks to fifteen static PreviewFragment handlers, one for each kind from 0 to 13 plus a
 * default. Each instance keeps its fragment and kind for life, and onClick() passes the fragment
 * and the clicked view straight through, so a handler can tell which view fired only from that
 * argument.
 */
package com.zendaza.argo.Fragment;

import android.view.View;

public final class PreviewClickListener implements View.OnClickListener {
   public final PreviewFragment fragment;
   // selects which target method onClick() dispatches to
   public final int kind;

   /**
    * kind is not range-checked; any value outside 0 to 13 reaches onProfileSearchBackClick.
    */
   public PreviewClickListener(PreviewFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         PreviewFragment.onFilterWizardClick(this.fragment, view);
         break;
      case 1:
         PreviewFragment.onMyProfileClick(this.fragment, view);
         break;
      case 2:
         PreviewFragment.onMyProfileTokenClick(this.fragment, view);
         break;
      case 3:
         PreviewFragment.onMatchByTapClick(this.fragment, view);
         break;
      case 4:
         PreviewFragment.onCameraChangeClick(this.fragment, view);
         break;
      case 5:
         PreviewFragment.onStickerWarningClick(this.fragment, view);
         break;
      case 6:
         PreviewFragment.onRecommendTabClick(this.fragment, view);
         break;
      case 7:
         PreviewFragment.onGenderFilterButtonClick(this.fragment, view);
         break;
      case 8:
         PreviewFragment.onRegionFilterButtonClick(this.fragment, view);
         break;
      case 9:
         PreviewFragment.onFilterTabClick(this.fragment, view);
         break;
      case 10:
         PreviewFragment.onAgeFilterButtonClick(this.fragment, view);
         break;
      case 11:
         PreviewFragment.onPreviewLongTapCount(this.fragment, view);
         break;
      case 12:
         PreviewFragment.onEmotionTabClick(this.fragment, view);
         break;
      case 13:
         PreviewFragment.onProfileSearchButtonClick(this.fragment, view);
         break;
      // Kind 14 and every unlisted value end here, so new kinds must be numbered past 14 to leave
      // existing views on their handlers.
      default:
         PreviewFragment.onProfileSearchBackClick(this.fragment, view);
      }
   }
}
