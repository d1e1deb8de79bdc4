/*
 * Forwards an AdapterView item click, with parent, view, position and id unchanged, to a fragment
 * handler chosen by kind. Kind 0 casts the stored BaseFragment to CallFragment and any other kind
 * casts it to ChatRoomFragment, so the fragment must match its kind.
 */
package com.zendaza.argo.Fragment;

import android.view.View;
import android.widget.AdapterView;

import com.zendaza.argo.Base.BaseFragment;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
   public final BaseFragment fragment;
   // selects which target method onItemClick() dispatches to
   public final int kind;

   public ItemClickListener(BaseFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      switch(this.kind) {
      case 0:
         CallFragment.invokeInitComponentItemClick6((CallFragment)this.fragment, parent, view, position, id);
         break;
      default:
         ChatRoomFragment.onRoomItemClick((ChatRoomFragment)this.fragment, parent, view, position, id);
      }
   }
}
