/*
 * Carries the context for two asynchronous completions: a DbExecutor result for an
 * EmailLoginCallback and a translated string for a CallFragment. Each callback copies the fields
 * into locals with the casts its target needs and adds the incoming result as the last argument.
 */
package com.zendaza.argo.Fragment;

import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Translation.GoogleTranslator;

/**
 * Adapter implementing two callbacks. onResult(Object) ignores kind and always treats target as
 * EmailLoginCallback and other as UserInfo; onResult(String) treats target as CallFragment and other
 * as String.
 */
public final class ResultCallbackAdapter implements GoogleTranslator.Callback, DbExecutor.Callback {
   public final String first;
   // selects which target method onResult(String) dispatches to
   public final int kind;
   public final Object other;
   public final String second;
   public final Object target;

   public ResultCallbackAdapter(Object target, String first, String second, Object other, int kind) {
      this.kind = kind;
      this.target = target;
      this.first = first;
      this.second = second;
      this.other = other;
   }

   @Override
   public void onResult(Object result) {
      EmailLoginCallback owner = (EmailLoginCallback)this.target;
      String firstText = this.first;
      String secondText = this.second;
      UserInfo info = (UserInfo)this.other;
      // A null result passes as a null Boolean; a non-Boolean result throws ClassCastException
      // here before the handler is reached.
      Boolean saved = (Boolean)result;
      EmailLoginCallback.handleSaveResult(owner, firstText, secondText, info, saved);
   }

   @Override
   public void onResult(String translated) {
      // Kind 0 goes to invokeSendCustomChat26 and any other kind to invokeSendPresetChat27; both
      // read the same four fields in the same order, with other cast to String.
      switch(this.kind) {
      case 0:
         CallFragment customFragment = (CallFragment)this.target;
         String customFirst = this.first;
         String customSecond = this.second;
         String customExtra = (String)this.other;
         CallFragment.invokeSendCustomChat26(customFragment, customFirst, customSecond, customExtra, translated);
         break;
      default:
         CallFragment presetFragment = (CallFragment)this.target;
         String presetFirst = this.first;
         String presetSecond = this.second;
         String presetExtra = (String)this.other;
         CallFragment.invokeSendPresetChat27(presetFragment, presetFirst, presetSecond, presetExtra, translated);
      }
   }
}
