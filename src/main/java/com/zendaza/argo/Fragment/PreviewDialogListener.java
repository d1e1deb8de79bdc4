/*
 * Forwards a dialog button click with no extra value: kind 0 calls resetAgeFilterOnCancel and
 * every other kind resetGenderFilterOnCancel, each with the fragment, the dialog and the clicked
 * button index.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;

public final class PreviewDialogListener implements DialogInterface.OnClickListener {
   public final PreviewFragment fragment;
   // selects which target method onClick() dispatches to
   public final int kind;

   public PreviewDialogListener(PreviewFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.kind) {
      case 0:
         PreviewFragment.resetAgeFilterOnCancel(this.fragment, dialog, which);
         break;
      default:
         PreviewFragment.resetGenderFilterOnCancel(this.fragment, dialog, which);
      }
   }
}
