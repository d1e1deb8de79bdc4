package com.zendaza.argo.Fragment;

import android.content.DialogInterface;

/**
 * Region filter dialog listener; kind 0 spends a region token, any other kind resets the region
 * filter.
 */
public final class CameraDialogClickListener implements DialogInterface.OnClickListener {
   public final PreviewFragment$10 owner;
   // selects which target method onClick() dispatches to
   public final int kind;

   public CameraDialogClickListener(PreviewFragment$10 owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.kind) {
      case 0:
         PreviewFragment$10.dispatchUseRegionToken(this.owner, dialog, which);
         break;
      default:
         PreviewFragment$10.dispatchResetRegionFilter(this.owner, dialog, which);
      }
   }
}
