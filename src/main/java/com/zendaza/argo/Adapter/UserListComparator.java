/*
 * Raw Comparator that orders UserListItem objects by delegating to one of three
 * UserExpandableListAdapter comparison methods picked by type, passing the adapter along with both
 * items.
 */
package com.zendaza.argo.Adapter;

import com.zendaza.argo.Model.UserListItem;

import java.util.Comparator;

public final class UserListComparator implements Comparator {

    // Selects the sort order used by the adapter.
    public final int type;

    public final UserExpandableListAdapter adapter;

    public UserListComparator(UserExpandableListAdapter userExpandableListAdapter, int type) {
        this.type = type;
        this.adapter = userExpandableListAdapter;
    }

    /**
     * Both arguments are cast to UserListItem before the switch, so sorting anything else throws
     * ClassCastException. Types 0 and 1 pick the primary and secondary orders, and any other value
     * picks the default.
     */
    @Override
    public final int compare(Object first, Object second) {
        int type = this.type;
        UserListItem userListItem = (UserListItem) first;
        UserListItem userListItem2 = (UserListItem) second;
        switch (type) {
            case 0:
                return UserExpandableListAdapter.compareByPrimaryOrder(this.adapter, userListItem, userListItem2);
            case 1:
                return UserExpandableListAdapter.compareBySecondaryOrder(this.adapter, userListItem, userListItem2);
            default:
                return UserExpandableListAdapter.compareByDefaultOrder(this.adapter, userListItem, userListItem2);
        }
    }
}
