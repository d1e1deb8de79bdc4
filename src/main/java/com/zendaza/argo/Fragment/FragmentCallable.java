/*
 * A Callable whose call() returns the result of one of three static methods chosen by kind, with
 * value passed first for the UserInfo cases and second for the ChatRoomFragment case. The
 * two-argument constructor fixes kind at 2.
 */
package com.zendaza.argo.Fragment;

import com.zendaza.argo.Model.UserInfo;

import java.util.concurrent.Callable;

public final class FragmentCallable implements Callable {
   // selects which target method call() dispatches to
   public final int kind;
   public final Object target;
   public final String value;

   /**
    * A kind other than 0 or 1 here sends the UserInfo to the ChatRoomFragment branch, where the
    * cast fails.
    */
   public FragmentCallable(String value, UserInfo info, int kind) {
      this.kind = kind;
      this.value = value;
      this.target = info;
   }

   public FragmentCallable(ChatRoomFragment fragment, String value) {
      this.kind = 2;
      this.target = fragment;
      this.value = value;
   }

   @Override
   public final Object call() {
      switch(this.kind) {
      case 0:
         return ExternalUserCheckCallback.saveUserLocally(this.value, (UserInfo)this.target);
      case 1:
         return EmailLoginCallback.saveUserLocally(this.value, (UserInfo)this.target);
      default:
         return ChatRoomFragment.loadRoomContent((ChatRoomFragment)this.target, this.value);
      }
   }
}
