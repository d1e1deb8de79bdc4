/*
 * Main-thread Handler that applies list changes to one UserListFragment, reading and writing its
 * package-private lists directly and ignoring every message while the fragment is detached. Code
 * 11 starts a database query for one friend, with the call number and this handler passed to
 * MultiCallbackListener. Code 12 removes a call number from all four friend lists. Code 13 sets
 * the image on the user's own entry. forwardAddUserListItem and forwardQueryJoinedUserItem expose
 * the add step and the database lookup to outside code.
 */
package com.zendaza.argo.Fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserListItem;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DbExecutor;

class UserListHandler
extends Handler {
    final UserListFragment fragment;

    public UserListHandler(UserListFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    public static void forwardAddUserListItem(UserListHandler handler, String callNumber, UserListItem item) {
        handler.addUserListItemIfActive(callNumber, item);
    }

    /**
     * Drops null items, such as those from queryJoinedUserItem when no row exists, and items that
     * arrive after the fragment was detached.
     */
    private void addUserListItemIfActive(String callNumber, UserListItem item) {
        if (item == null || !this.fragment.isAdded()) return;
        this.fragment.addUserListItem(callNumber, item);
    }

    @Override
    public void handleMessage(Message msg) {
        byte[] imgData;
        if (!this.fragment.isAdded()) return;
        String friendCallNumber = null;
        switch (msg.what) {
            // The query runs through DbExecutor rather than inline, so the database read stays off
            // this handler's main thread.
            case 11:
                friendCallNumber = msg.obj.toString();
                DbExecutor.query(new DbQueryCallable(friendCallNumber, 1), new MultiCallbackListener(friendCallNumber, this));
                return;
            case 12:
                // 모든 목록에서 해당 친구를 삭제
                if (this.fragment.mUserList == null) return;
                String callNumber = msg.obj.toString();
                // Each list is scanned from the end so removals do not shift unvisited indices;
                // the other three lists are read without null checks because applyFriendLists
                // assigns all four together.
                int i = this.fragment.mUserList.size() - 1;
                while (i >= 0) {
                    if (callNumber.equals(this.fragment.mUserList.get(i).getFriendItem().getFriendUserCallNumber())) {
                        this.fragment.mUserList.remove(i);
                    }
                    --i;
                }
                i = this.fragment.mFavoriteList.size() - 1;
                while (i >= 0) {
                    if (callNumber.equals(this.fragment.mFavoriteList.get(i).getFriendItem().getFriendUserCallNumber())) {
                        this.fragment.mFavoriteList.remove(i);
                    }
                    --i;
                }
                i = this.fragment.mReceivedList.size() - 1;
                while (i >= 0) {
                    if (callNumber.equals(this.fragment.mReceivedList.get(i).getFriendItem().getFriendUserCallNumber())) {
                        this.fragment.mReceivedList.remove(i);
                    }
                    --i;
                }
                i = this.fragment.mSentList.size() - 1;
                while (i >= 0) {
                    if (callNumber.equals(this.fragment.mSentList.get(i).getFriendItem().getFriendUserCallNumber())) {
                        this.fragment.mSentList.remove(i);
                    }
                    --i;
                }
                if (this.fragment.mUserListAdapter == null) return;
                this.fragment.mUserListAdapter.notifyDataSetChangedWithProfile();
                return;
            case 13:
                imgData = (byte[])msg.obj;
                // Only the own entry in mMyUserData changes; the friend lists are untouched.
                if (this.fragment.mMyUserData == null || this.fragment.mMyUserData.isEmpty()) return;
                ((UserListItem)this.fragment.mMyUserData.get(0)).setUserImage(imgData);
                if (this.fragment.mUserListAdapter == null) return;
                this.fragment.mUserListAdapter.notifyDataSetChanged();
                return;
            default:
                return;
        }
    }

    public static UserListItem forwardQueryJoinedUserItem(String callNumber) {
        return UserListHandler.queryJoinedUserItem(callNumber);
    }

    /**
     * Builds one item from the joined friend row and its thumbnail; it returns null when DBHelper
     * is unavailable or the call number has no joined friend.
     */
    private static UserListItem queryJoinedUserItem(String callNumber) {
        DBHelper helper = DBHelper.getInstance();
        if (helper == null) return null;
        FriendItem friend = helper.getJoinedFriendUser(callNumber);
        if (friend == null) return null;
        return new UserListItem(helper.getUserThumbImg(callNumber), friend);
    }
}
