/*
 * Shows the "friend request sent" toast naming HistoryFragment's current user; all the work is in
 * the static clickAnimation.
 */
package com.zendaza.argo.Fragment;

import com.zendaza.argo.R;
import com.zendaza.argo.Utils.Utils;

/**
 * UI step of HistoryFragment's token-spend handler (ActionRunnable 3): after the chat token is
 * paid, the "friend request sent" toast for the current history user.
 */
final class HistoryFriendRequestToast {
    final HistoryFragment fragment;

    HistoryFriendRequestToast(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    static void clickAnimation(HistoryFriendRequestToast handler) {
        HistoryFragment fragment = handler.fragment;
        // The localized string is used as a format pattern, with the user name as its only
        // argument; mCurrentUser must be non-null at this point.
        String message = String.format(fragment.getString(R.string.LN_FRIEND_SEND_FRIEND),
                fragment.mCurrentUser.getUserName());
        Utils.showSimpleToast(fragment.getContext(), message);
    }
}
