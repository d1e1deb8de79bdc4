/*
 * Routes a dialog click to a fragment handler together with an extra value whose type depends on
 * kind. Kinds 0 and 1 cast the fragment to CallFragment and value to HashMap; every other kind
 * casts them to PreviewFragment and EditText. A mismatch between kind and the stored objects shows
 * up as ClassCastException only when the button is clicked, not at construction.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zendaza.argo.Base.BaseFragment;

import java.util.HashMap;

public final class CallObjectDialogClickListener implements DialogInterface.OnClickListener {
   public final BaseFragment fragment;
   // selects which target method onClick() dispatches to
   public final int kind;
   public final Object value;

   public CallObjectDialogClickListener(BaseFragment fragment, Object value, int kind) {
      this.kind = kind;
      this.fragment = fragment;
      this.value = value;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.kind) {
      case 0:
         CallFragment.invokeOnMessageDialog32((CallFragment)this.fragment, (HashMap)this.value, dialog, which);
         break;
      case 1:
         CallFragment.invokeOnMessageDialog33((CallFragment)this.fragment, (HashMap)this.value, dialog, which);
         break;
      default:
         PreviewFragment.checkDevModePassword((PreviewFragment)this.fragment, (EditText)this.value, dialog, which);
      }
   }
}
