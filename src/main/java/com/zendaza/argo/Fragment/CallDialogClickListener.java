/*
 * Turns a dialog button click into a call on one of five static CallFragment handlers, passing the
 * dialog and the clicked button index through unchanged. One instance can serve several buttons of
 * a dialog, because the handler receives which and can tell them apart.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;

public final class CallDialogClickListener implements DialogInterface.OnClickListener {
   public final CallFragment fragment;
   // selects which target method onClick() dispatches to
   public final int kind;

   public CallDialogClickListener(CallFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.kind) {
      case 0:
         CallFragment.onBlurOptionSelected(this.fragment, dialog, which);
         break;
      case 1:
         CallFragment.invokeOnPrivateChatDialog71(this.fragment, dialog, which);
         break;
      case 2:
         CallFragment.invokeOnPrivateChatDialog72(this.fragment, dialog, which);
         break;
      case 3:
         CallFragment.onPrivateChatDialogClick(this.fragment, dialog, which);
         break;
      // Kind 4 and every unlisted value fall through to onPrivateChatReportDialogClick.
      default:
         CallFragment.onPrivateChatReportDialogClick(this.fragment, dialog, which);
      }
   }
}
