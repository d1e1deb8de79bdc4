/*
 * Dialog button listener for SplashActivity that routes clicks by a fixed selector to a close,
 * settings or retry handler. The dialog and button index are passed along unchanged.
 */
package com.zendaza.argo.Activity;

import android.content.DialogInterface;

public final class SplashDialogClickListener implements DialogInterface.OnClickListener {
   public final SplashActivity activity;
   public final int selector;

   public SplashDialogClickListener(SplashActivity activity, int selector) {
      this.selector = selector;
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      switch(this.selector) {
      case 0:
         SplashActivity.closeAppFromDialog(this.activity, dialog, which);
         break;
      case 1:
         SplashActivity.openPermissionSettingsFromDialog(this.activity, dialog, which);
         break;
      // Every selector other than 0 and 1 retries the permission request.
      default:
         SplashActivity.retryPermissionsFromDialog(this.activity, dialog, which);
      }

   }
}
