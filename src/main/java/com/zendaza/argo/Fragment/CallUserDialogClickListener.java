/*
 * Handles a dialog button click that concerns one user, forwarding the fragment, the stored
 * UserInfo, the dialog and the clicked index to one of three static CallFragment methods. The
 * UserInfo is fixed at construction, so the click acts on the user held when the listener was
 * made.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;

import com.zendaza.argo.Model.UserInfo;

public final class CallUserDialogClickListener implements DialogInterface.OnClickListener {
   public final CallFragment fragment;
   public final UserInfo info;
   // selects which target method onClick() dispatches to
   public final int kind;

   public CallUserDialogClickListener(CallFragment fragment, UserInfo info, int kind) {
      this.kind = kind;
      this.fragment = fragment;
      this.info = info;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.kind) {
      case 0:
         CallFragment.onUserInfoDialogClick(this.fragment, this.info, dialog, which);
         break;
      case 1:
         CallFragment.invokeShowRequestPrivateChatDialog40(this.fragment, this.info, dialog, which);
         break;
      default:
         CallFragment.confirmPrivateChatRequest(this.fragment, this.info, dialog, which);
      }
   }
}
