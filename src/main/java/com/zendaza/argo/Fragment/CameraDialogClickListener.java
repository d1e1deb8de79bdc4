/*
 * Forwards a dialog button click to one of two static RegionFilterDialogEvents methods on the
 * stored owner: kind 0 goes to dispatchUseRegionToken and every other value to
 * dispatchResetRegionFilter, with the dialog and clicked index passed on unchanged.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;

public final class CameraDialogClickListener implements DialogInterface.OnClickListener {
   public final RegionFilterDialogEvents owner;
   // selects which target method onClick() dispatches to
   public final int kind;

   public CameraDialogClickListener(RegionFilterDialogEvents owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.kind) {
      case 0:
         RegionFilterDialogEvents.dispatchUseRegionToken(this.owner, dialog, which);
         break;
      default:
         RegionFilterDialogEvents.dispatchResetRegionFilter(this.owner, dialog, which);
      }
   }
}
