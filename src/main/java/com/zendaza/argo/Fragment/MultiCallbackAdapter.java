/*
 * Implements five unrelated callback interfaces on one class that holds three untyped slots and a
 * selector. Each callback casts the slots to the types its target method expects and adds its own
 * argument last, so an instance works only for the callback whose slot types it was built with.
 * Only onResult(Object) reads kind; the other four callbacks ignore it.
 */
package com.zendaza.argo.Fragment;

import android.graphics.Bitmap;

import com.zendaza.argo.Dialog.GenderBirthBottomSheet;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Translation.GoogleTranslator;

import org.json.JSONObject;

public final class MultiCallbackAdapter implements CallFragment.CaptureData, DbExecutor.Callback, GenderBirthBottomSheet.Listener, GoogleTranslator.Callback, LoginFragment.GoogleTokenIdListener {
   public final Object first;
   // selects which target method onResult(Object) dispatches to
   public final int kind;
   public final Object second;
   public final Object third;

   public MultiCallbackAdapter(Object first, Object second, Object third, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   /**
    * Slots must be CallFragment, CallPagerFragment and Integer, followed by the captured bitmap.
    */
   @Override
   public void onCapture(Bitmap bitmap) {
      CallFragment.onHostProcessResult((CallFragment)this.first, (CallPagerFragment)this.second, (Integer)this.third, bitmap);
   }

   /**
    * Slots must be ExternalUserCheckCallback, JSONObject and String, then gender and birth in that
    * order.
    */
   @Override
   public void onConfirm(String gender, String birth) {
      ExternalUserCheckCallback.sendLoginMessageWithProfile((ExternalUserCheckCallback)this.first, (JSONObject)this.second, (String)this.third, gender, birth);
   }

   @Override
   public void onResult(Object result) {
      // Kind 1 routes to MatchProfileImageCallback; any other kind, including 0, treats the slots as
      // HistoryFragment, String and UserInfo. Both branches require result to be a byte array or
      // null.
      switch(this.kind) {
      case 1:
         MatchProfileImageCallback.applyProfileImg((MatchProfileImageCallback)this.first, (String)this.second, (CallPagerFragment.CallFragmentListener)this.third, (byte[])result);
         break;
      default:
         HistoryFragment.onProfileImageLoaded((HistoryFragment)this.first, (String)this.second, (UserInfo)this.third, (byte[])result);
      }
   }

   /**
    * Slots must be LoginFragment and two Strings; the token becomes the fourth argument.
    */
   @Override
   public void result(String token) {
      LoginFragment.onGoogleUserFetched((LoginFragment)this.first, (String)this.second, (String)this.third, token);
   }

   /**
    * A translator result is declared as String, so it lands in this overload rather than
    * onResult(Object); slots must be CallFragment and two Strings.
    */
   @Override
   public void onResult(String translated) {
      CallFragment.invokeOnShowChatWithEnglish70((CallFragment)this.first, (String)this.second, (String)this.third, translated);
   }
}
