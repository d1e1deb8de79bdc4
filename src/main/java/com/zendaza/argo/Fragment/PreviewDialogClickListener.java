/*
 * Forwards a dialog button click to PreviewFragment with a string fixed when the listener was
 * built: kind 0 calls confirmAgeFilterSelection and any other kind confirmGenderFilterSelection,
 * each receiving the text, the dialog and the clicked index.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;

public final class PreviewDialogClickListener implements DialogInterface.OnClickListener {
   public final PreviewFragment fragment;
   // selects which target method onClick() dispatches to
   public final int kind;
   public final String text;

   public PreviewDialogClickListener(PreviewFragment fragment, String text, int kind) {
      this.kind = kind;
      this.fragment = fragment;
      this.text = text;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.kind) {
      case 0:
         PreviewFragment.confirmAgeFilterSelection(this.fragment, this.text, dialog, which);
         break;
      default:
         PreviewFragment.confirmGenderFilterSelection(this.fragment, this.text, dialog, which);
      }
   }
}
