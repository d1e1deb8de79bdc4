/*
 * Routes a list item long click to a chat room or user list handler by operation code and returns
 * that handler's boolean, which Android takes as whether the click was consumed.
 */
package com.zendaza.argo.Fragment;

import android.view.View;
import android.widget.AdapterView;

import com.zendaza.argo.Base.BaseFragment;

public final class ItemLongClickDispatcher implements AdapterView.OnItemLongClickListener {
    public final BaseFragment fragment;
    public final int operation;

    public ItemLongClickDispatcher(BaseFragment baseFragment, int n) {
        this.operation = n;
        this.fragment = baseFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int n, long l) {
        switch (this.operation) {
            default: {
                return UserListFragment.forwardItemLongClick((UserListFragment) this.fragment, adapterView, view, n, l);
            }
            // Code 0 casts to ChatRoomFragment and any other code to UserListFragment, so a
            // mismatched fragment throws ClassCastException on a long click.
            case 0: 
        }
        return ChatRoomFragment.onRoomItemLongClick((ChatRoomFragment) this.fragment, adapterView, view, n, l);
    }
}
