/*
 * Click listener that keeps a row position from construction and passes it with the clicked View
 * to UserExpandableListAdapter: type 0 goes to onPositionClick and any other value to
 * onPositionActionClick.
 */
package com.zendaza.argo.Adapter;

import android.view.View;

public final class UserListClickListener implements View.OnClickListener {

    // Selects which click handler of the adapter runs.
    public final int type;

    public final UserExpandableListAdapter adapter;

    /**
     * Fixed at construction, so a listener kept after the list changes still reports the position
     * it was built with.
     */
    public final int position;

    public UserListClickListener(UserExpandableListAdapter userExpandableListAdapter, int position, int type) {
        this.type = type;
        this.adapter = userExpandableListAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                UserExpandableListAdapter.onPositionClick(this.adapter, this.position, view);
                return;
            default:
                UserExpandableListAdapter.onPositionActionClick(this.adapter, this.position, view);
                return;
        }
    }
}
