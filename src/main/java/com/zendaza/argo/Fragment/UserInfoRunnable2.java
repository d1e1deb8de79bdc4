package com.zendaza.argo.Fragment;

import com.zendaza.argo.Model.UserInfo;

/**
 * Runnable for LoginFragment$5; kind 0 shows the pause notice, every other value shows the deny
 * dialog, both for the same UserInfo.
 */
public final class UserInfoRunnable2 implements Runnable {
   // selects which target method run() dispatches to
   public final int kind;
   public final LoginFragment$5 owner;
   public final UserInfo userInfo;

   public UserInfoRunnable2(LoginFragment$5 owner, UserInfo userInfo, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.userInfo = userInfo;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         LoginFragment$5.showPauseNotice(this.owner, this.userInfo);
         break;
      default:
         LoginFragment$5.showDenyDialog(this.owner, this.userInfo);
      }
   }
}
