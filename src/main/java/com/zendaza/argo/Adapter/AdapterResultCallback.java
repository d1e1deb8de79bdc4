/*
 * DbExecutor callback that gives a result, cast to UserInfo, back to one of two adapters along
 * with the holder, item and key captured when the lookup began. Type 0 calls
 * ChatRoomAdapter.applyUserImage, and any other type calls
 * UserExpandableListAdapter.maybeDownloadThumb.
 */
package com.zendaza.argo.Adapter;

import com.zendaza.argo.Fragment.ChatRoomFragment;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Model.UserListItem;
import com.zendaza.argo.Utils.DbExecutor;

public final class AdapterResultCallback implements DbExecutor.Callback {

    // Selects which adapter receives the result: 0 = chat room list, otherwise the user list.
    public final int type;

    public final Object adapter;

    public final Object holder;

    public final Object item;

    public final String key;

    public AdapterResultCallback(int type, Object adapter, Object holder, Object item, String key) {
        this.type = type;
        this.adapter = adapter;
        this.key = key;
        this.holder = holder;
        this.item = item;
    }

    /**
     * The Object fields are cast only here. A type value that does not match the adapter, holder
     * and item it was built with fails with ClassCastException when the result arrives, not at
     * construction.
     */
    @Override
    public final void onResult(Object result) {
        switch (this.type) {
            case 0:
                ChatRoomAdapter.applyUserImage((ChatRoomAdapter) this.adapter, this.key, (ChatRoomAdapter.ChatRoomItemHolder) this.holder, (ChatRoomFragment.ChatRoomContent) this.item, (UserInfo) result);
                return;
            default:
                UserExpandableListAdapter.maybeDownloadThumb((UserExpandableListAdapter) this.adapter, this.key, (UserExpandableListAdapter.UserListHolder) this.holder, (UserListItem) this.item, (UserInfo) result);
                return;
        }
    }
}
