package com.zendaza.argo.Fragment;

import com.zendaza.argo.Model.UserInfo;

/**
 * Runnable for EmailLoginCallback; kind 0 shows the pause notice, every other value shows the deny
 * dialog, both for the same UserInfo.
 */
public final class UserInfoRunnable2 implements Runnable {
   // selects which target method run() dispatches to
   public final int kind;
   public final EmailLoginCallback owner;
   public final UserInfo userInfo;

   public UserInfoRunnable2(EmailLoginCallback owner, UserInfo userInfo, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.userInfo = userInfo;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         EmailLoginCallback.showPauseNotice(this.owner, this.userInfo);
         break;
      default:
         EmailLoginCallback.showDenyDialog(this.owner, this.userInfo);
      }
   }
}
