package com.zendaza.argo.Fragment;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * This listener keeps no state and passes every argument to forwardGroupClick, returning its
 * result.
 */
public final class UserListGroupClickListener
        implements ExpandableListView.OnGroupClickListener {
    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return UserListFragment.forwardGroupClick(parent, v, groupPosition, id);
    }
}
