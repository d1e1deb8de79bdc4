/*
 * Shows the signed-in user and their friends in an expandable list of five groups, in this order:
 * own profile, favorites, friends, received requests and sent requests. buildFriendLists reads the
 * friend rows from the local database on an io thread. applyFriendLists then installs them on the
 * main thread, creating the adapter over the shared list fields. Later changes arrive through
 * onMessage, dialog listeners and server callbacks. These update the database and then post
 * ADD_USER_LIST, REMOVE_USER_LIST or CHANGE_MY_PROFILE_IMG messages to a main-looper
 * UserListHandler, which edits the same lists and refreshes the adapter. The public static forward
 * methods give code outside the class access to private members.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;


import rx.ErrorConsumer;

import tasks.FriendListQueryCallable;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.main.AddUserDialogActivity;
import com.zendaza.argo.Activity.main.MyProfileDialogActivity;
import com.zendaza.argo.Activity.main.RecommendVideoActivity;
import com.zendaza.argo.Activity.main.UserProfileDialogActivity;
import com.zendaza.argo.Adapter.UserExpandableListAdapter;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Dialog.UserStateControlDialog;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Manager.FriendCleaner;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserListItem;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;

public class UserListFragment extends BaseFragment implements FragmentLifeCycle
{
    private final static String TAG = "UserListFragment";
    /**
     * Inflated once and kept, so a later onCreateView returns the same view and initComponent does
     * not run a second time for this fragment instance.
     */
    private View mView;

    /**
     * These values must equal the case labels 11, 12 and 13 in UserListHandler.handleMessage,
     * which switches on the raw numbers.
     */
    private static final int ADD_USER_LIST = 11;
    private static final int REMOVE_USER_LIST = 12;
    private static final int CHANGE_MY_PROFILE_IMG = 13;

    /**
     * Group titles, added in initComponent in the same index order as mChildList; the group
     * positions checked in the click handlers depend on this order.
     */
    private ArrayList<String> mParentList;

    /**
     * Five child lists indexed like mParentList: 0 own entry, 1 favorites, 2 friends, 3 received,
     * 4 sent.
     */
    private ArrayList<ArrayList<UserListItem>> mChildList;
    /**
     * The list fields are package-private because UserListHandler reads and edits them directly;
     * all four friend lists are assigned together in applyFriendLists, so they are null until the
     * first load finishes.
     */
    UserExpandableListAdapter       mUserListAdapter;
    /**
     * Holds exactly one item, the signed-in user's own row, created in initComponent with no
     * image.
     */
    ArrayList<UserListItem>         mMyUserData;
    ArrayList<UserListItem>         mUserList;
    ArrayList<UserListItem>         mFavoriteList;
    ArrayList<UserListItem>         mReceivedList;
    ArrayList<UserListItem>         mSentList;
    private ViewGroup mRecommendHeader;

    /**
     * Orders items by user name with the default-locale Collator, so names sort by language rules
     * rather than raw char codes.
     */
    private static final Comparator<UserListItem> comparator_name = new Comparator<UserListItem>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(UserListItem object1, UserListItem object2) {
            return collator.compare(object1.getUserName(), object2.getUserName());
        }
    };

    /**
     * Passes object2 first, so lists sort in descending order of the modification date value, as
     * compared by the Collator.
     */
    private static final Comparator<UserListItem> comparator_time = new Comparator<UserListItem>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(UserListItem object1, UserListItem object2) {
            return collator.compare(object2.getFriendItem().getModDateGMT(), object1.getFriendItem().getModDateGMT());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a second call to onCreateView the cached view is returned without being inflated
        // again.
        if (mView == null) {
            CustomLog.i(TAG, "onCreateView, view is null");
            mView = inflater.inflate(AppResources.layout.fragment_user_list, container, false);
            initComponent();
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending message and runnable, so no queued list edit runs
        // against this fragment after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMessage(FragmentMessage type, HashMap<String, Object> msg) {
        // Messages that arrive while the fragment is detached are dropped; nothing queues them for
        // later.
        if(!isAdded()) return;

        if (type == FragmentMessage.ADD_USER) {
            CustomLog.e("ARGO", "addUser");
            // Adding and removing go through the main-looper handler, so list edits run on the UI
            // thread in the order they were sent.
            Message newMsg = new Message();
            newMsg.what = ADD_USER_LIST;
            newMsg.obj = msg.get("userCallNumber");
            mHandler.sendMessage(newMsg);
        } else if (type == FragmentMessage.REMOVE_USER) {
            Message newMsg = new Message();
            newMsg.what = REMOVE_USER_LIST;
            newMsg.obj = msg.get("userCallNumber");
            mHandler.sendMessage(newMsg);
        } else if (type == FragmentMessage.CHANGE_MY_PROFILE) {
            mHandler.post(new UserListRunnable(this, 1));
        } else if (type == FragmentMessage.REFRESH_STATUS) {
            String callNumber = (String)msg.get("userCallNumber");
            refreshStatus(callNumber);
        } else if (type == FragmentMessage.REFRESH) {
            makeFriendsListFromDB();
        } else if (type == FragmentMessage.REFRESH_PROFILE) {
        	// With a call number, only that friend's image is reloaded; with a null map the
        	// adapter just redraws.
        	if (msg != null) {
        		String callNumber = (String)msg.get("userCallNumber");
            	friendProfileChange(callNumber); 		
        	} else {
	        	if (mUserListAdapter == null) return;
	        	mUserListAdapter.notifyDataSetChanged();
        	}
        } else if (type == FragmentMessage.CUTOUT) {
        	String callNumber = (String)msg.get("userCallNumber");
        	// Uses isFavoriteUser false, so a successful server update also posts REMOVE_USER_LIST
        	// and the friend leaves every list.
        	friendStatusChange(callNumber, "CUTOUT", false);
        } else if (type == FragmentMessage.UPDATE_RECOMMEND_VIDEO_MENU) {
            // The value goes straight to setVisibility, so the sender must put one of the View
            // visibility constants under "visible".
            int visibleState = (int)msg.get("visible");
            mRecommendHeader.setVisibility(visibleState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread even when messages are sent
     * from network callbacks.
     */
    private final Handler mHandler = new UserListHandler(this, Looper.getMainLooper());

    /**
     * Files an item that UserListHandler built from the database into a list chosen by its
     * relation status. Example: a friend whose request was accepted arrives with ACCEPT, so any
     * leftover entries for that call number are removed from the sent and received lists and the
     * item joins the friends list. Any other status adds nothing, but the adapter is still
     * refreshed.
     */
    final void addUserListItem(String callNumber, UserListItem item) {
        FriendItem friendItem = item.getFriendItem();
        if(mUserList == null) return;

        int relationStatus = friendItem.getRelationStatus();

        if(relationStatus == ArgoConstants.FriendRequestSubType.RECV.ordinal()) {
            mReceivedList.add(item);
            java.util.Collections.sort(mReceivedList, comparator_time);
        }
        else if(relationStatus == ArgoConstants.FriendRequestSubType.REQ.ordinal()) {
            mSentList.add(item);
            java.util.Collections.sort(mSentList, comparator_time);
        }
        else if(relationStatus == ArgoConstants.FriendRequestSubType.RES_ACCEPT.ordinal() ||
        		relationStatus == ArgoConstants.FriendRequestSubType.ACCEPT.ordinal()) {
            // Walks backward so that removing an entry does not shift the indices still to be
            // checked.
            for(int i = mSentList.size() - 1; i >= 0; i--)
            {
                if(callNumber.equals(mSentList.get(i).getFriendItem().getFriendUserCallNumber())) {
                    mSentList.remove(i);
                }
            }
            for(int i = mReceivedList.size() - 1; i >= 0; i--)
            {
                if(callNumber.equals(mReceivedList.get(i).getFriendItem().getFriendUserCallNumber())) {
                    mReceivedList.remove(i);
                }
            }

            // Only the friends list gains the item here; the favorites list is re-sorted but not
            // changed.
            mUserList.add(item);
            java.util.Collections.sort(mUserList, comparator_time);
            java.util.Collections.sort(mFavoriteList, comparator_name);
        }

        if (mUserListAdapter == null) return;
        mUserListAdapter.notifyDataSetChangedWithProfile();
    }

    private void acceptFriendRequest(final String friendCallNumber) {
        RequestParams params = new RequestParams();
        params.add("friendRequestStatusCode", "ACCEPT");

        // Sends an ACCEPT response to the server; the local row and the lists change only after
        // success.
        ApiHelper.getInstance().responseAddFriend(friendCallNumber, params, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                FriendItem friend = DBHelper.getInstance().getFriendUser(friendCallNumber);
                if(friend != null) {
                    friend.setRelationStatus(ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());
                    friend.setFriendStatusCode("NORMAL");
                    DBHelper.getInstance().updateFriendUser(friend);
                }
                // REMOVE is queued before ADD on the same looper, so every stale copy is cleared
                // first and the friend is then reloaded from the updated row into the friends
                // list.
                Message newMsg = new Message();
                newMsg.obj = friendCallNumber;
                newMsg.what = REMOVE_USER_LIST;
                mHandler.sendMessage(newMsg);

                newMsg = new Message();
                newMsg.obj = friendCallNumber;
                newMsg.what = ADD_USER_LIST;
                mHandler.sendMessage(newMsg);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                super.onFailure(statusCode, headers, binaryData, error);

                // When FriendCleaner reports that the friend was disabled, no further feedback is
                // shown; otherwise only a 403 shows the network toast.
                boolean isDisabled = FriendCleaner.onFriendApiFailure(friendCallNumber, statusCode, binaryData);
                if (isDisabled) return;

                if (statusCode == 403) {
                    Utils.showSimpleToast(UserListFragment.this.getContext(), AppResources.string.LN_LOGIN_NETWORK_BAD);
                }
            }
        });
    }

    /**
     * Fetches the user's own image from the server, stores it, tells MainActivity about the
     * change, and posts CHANGE_MY_PROFILE_IMG so the own row shows the new bytes.
     */
    private void downloadMyProfileImg() {
        ApiHelper.getInstance().userProfileImgDownload(ArgoConstants.MY_CALL_NUMBER, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                if (binaryData == null) return;
                DBHelper.getInstance().insertProfileImg(ArgoConstants.MY_CALL_NUMBER, binaryData);

                MainActivity activity = (MainActivity)UserListFragment.this.getActivity();
                if (activity != null) {
                    activity.sendMessageToFragment(14, FragmentMessage.CHANGE_MY_PROFILE, null);
                }

                Message newMsg = new Message();
                newMsg.what = CHANGE_MY_PROFILE_IMG;
                newMsg.obj = binaryData;
                mHandler.sendMessage(newMsg);
            }
        });
    }

    /**
     * Reads the image from the database once, then searches the lists in the order friends,
     * favorites, received, sent. It updates only the first matching item and stops there, so a
     * later list holding the same call number keeps its old image.
     */
    private void friendProfileChange(final String friendCallNumber) {
    	byte[] binaryData = DBHelper.getInstance().getUserProfileImg(friendCallNumber);
    	ArrayList[] allList = {mUserList, mFavoriteList, mReceivedList, mSentList};
        for (ArrayList<UserListItem> items : allList)
        {
            if (items == null) continue;
            for (UserListItem item : items)
            {
                if(friendCallNumber.equals(item.getFriendItem().getFriendUserCallNumber()))
                {
                    item.setUserImage(binaryData);
                	if (mUserListAdapter == null) return;
                    mUserListAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Sends the new status to the server; on success it saves the status locally and, unless
     * isFavoriteUser is true, posts ADD for NORMAL or REMOVE for any other status. When
     * isFavoriteUser is true, only the server and the database change and the lists are left as
     * the caller edited them.
     */
    private void friendStatusChange(final String callNumber, final String status, final boolean isFavoriteUser) {
    	CustomLog.e("ARGO", "UserListFragment friendStatusChange : " + callNumber + " , " + status);
    	RequestParams params = new RequestParams();
        params.add("friendStatusCode", status);

        ApiHelper.getInstance().friendStatusChange(callNumber, params, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // If the database has no row for callNumber, the setter throws; the catch only
                // logs it, so no list message is sent.
                try {
                    FriendItem friend = DBHelper.getInstance().getFriendUser(callNumber);
                    friend.setFriendStatusCode(status);
                    DBHelper.getInstance().updateFriendUser(friend);

                    if(status.equals("NORMAL")) {
                    	if (isFavoriteUser == false) {
	                    	Message newMsg = new Message();
	                        newMsg.obj = callNumber;
	                        newMsg.what = ADD_USER_LIST;
	                        mHandler.sendMessage(newMsg);
                    	}
                    } else {
                    	if (isFavoriteUser == false) {
	                    	Message newMsg = new Message();
	                        newMsg.obj = callNumber;
	                        newMsg.what = REMOVE_USER_LIST;
	                        mHandler.sendMessage(newMsg);
                    	}
                    }
                }
                catch(Exception e) {
                	CustomLog.d("ARGO", "CATCH : " + e.toString());
                	e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                super.onFailure(statusCode, headers, binaryData, error);

                boolean isDisabled = FriendCleaner.onFriendApiFailure(callNumber, statusCode, binaryData);
                if (isDisabled) return;

                if (statusCode == 403) {
                    Utils.showSimpleToast(UserListFragment.this.getContext(), AppResources.string.LN_LOGIN_NETWORK_BAD);
                }
            }
        });
    }

    public static void forwardRecommendHeaderClick(UserListFragment fragment, View view) {
        fragment.openRecommendVideo(view);
    }

    /**
     * Builds the group titles and the own-user row, wires the app bar buttons, starts the
     * asynchronous friend load and sets up the recommend header. The friend groups stay empty
     * until applyFriendLists runs on the main thread.
     */
    private void initComponent()
    {
        mParentList = new ArrayList<>();
        mParentList.add(getString(AppResources.string.LN_FRIEND_MY_FRIEND));
        mParentList.add(getString(AppResources.string.LN_FRIEND_FAVORITE));
        mParentList.add(getString(AppResources.string.LN_FRIEND_FRIEND));

        mParentList.add(getString(AppResources.string.LN_FRIEND_RECEIVED));
        mParentList.add(getString(AppResources.string.LN_FRIEND_SENT));
        mMyUserData = new ArrayList<>();
        
        // The own row is built from the in-memory MY_USER_INFO and MY_CALL_NUMBER rather than from
        // the database, and starts with a null image.
        FriendItem myUserInfoItem = new FriendItem();
        myUserInfoItem.setFriendUser(ArgoConstants.MY_USER_INFO);
        myUserInfoItem.setFriendUserCallNumber(ArgoConstants.MY_CALL_NUMBER);
        UserListItem myUserData = new UserListItem(null, myUserInfoItem);
        mMyUserData.add(myUserData);
        DbExecutor.query(new FriendListQueryCallable(3), new FragmentCallbacks(this));

        mView.findViewById(AppResources.id.appbar_option_add).setOnClickListener(new UserListViewClickListener(this, 2));

        final View infoButton = mView.findViewById(AppResources.id.appbar_info);
        // The info button is optional in the layout, so a missing view is skipped instead of
        // failing.
        if (infoButton != null) {
            infoButton.setOnClickListener(new UserListViewClickListener(this, 0));
        }

        // makeFriendsListFromDB delivers its results later on the main thread, so mRecommendHeader
        // is already set when they arrive.
        makeFriendsListFromDB();
        initRecommendHeader();
    }

    private void initRecommendHeader() {
        mRecommendHeader = (ViewGroup)mView.findViewById(AppResources.id.recommend_video_header);

        // Hidden until an UPDATE_RECOMMEND_VIDEO_MENU message sets its visibility.
        mRecommendHeader.setVisibility(View.GONE);
        mRecommendHeader.setOnClickListener(new UserListViewClickListener(this, 1));

        if(ArgoConstants.isGuroja) mView.findViewById(AppResources.id.recommend_video_header_tv).setVisibility(View.GONE);
    }

    public static void forwardDeleteFriendConfirm(UserListFragment fragment, FriendItem friend, DialogInterface dialog, int which) {
        fragment.deleteFriendAfterConfirm(friend, dialog, which);
    }

    public static void forwardProfileImgState(UserListFragment fragment, Object[] args) {
        fragment.applyMyProfileImgState(args);
    }

    /**
     * Static and built only from database reads, so it can run away from the fragment. It returns
     * null when there is no DBHelper; otherwise it returns {has image flag, thumbnail bytes or
     * null}.
     */
    private static Object[] loadMyProfileImgState() {
        DBHelper helper = DBHelper.getInstance();
        if (helper == null) return null;

        int inserted = helper.isInserted("UserImgTable", ArgoConstants.MY_CALL_NUMBER);
        // Only this one result from isInserted also loads the thumbnail; for any other result the
        // flag is true unless it is NO_DATA, and the bytes stay null.
        if (inserted == 25535) {
            return new Object[] {true, helper.getUserThumbImg(ArgoConstants.MY_CALL_NUMBER)};
        }
        return new Object[] {inserted != DBHelper.NO_DATA, null};
    }

    /**
     * Applies the result of loadMyProfileImgState. With no stored image it downloads one; with a
     * stored thumbnail it posts that thumbnail to the own row. A true flag with null bytes does
     * nothing.
     */
    private void applyMyProfileImgState(Object[] args) {
        if (args == null || !isAdded()) return;
        boolean hasProfileImg = (boolean)args[0];
        byte[] userImg = (byte[])args[1];
        if (!hasProfileImg) {
            downloadMyProfileImg();
        } else {
            if (userImg != null) {
                Message newMsg = mHandler.obtainMessage(CHANGE_MY_PROFILE_IMG, userImg);
                mHandler.sendMessage(newMsg);
            }
        }
    }

    private void startAddUser(View view) {
        Intent intent = new Intent(getContext(),AddUserDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Started from the activity, so the result for this request code goes to the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, 2010);
    }

    private void showInfoHintDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(AppResources.string.LN_FRIEND_INFO_HINT));
        builder.setPositiveButton(getString(AppResources.string.LN_CONFIRM), null);
        builder.show();
    }

    private void openRecommendVideo(View view) {
        Intent intent = new Intent(getContext(), RecommendVideoActivity.class);
        startActivityForResult(intent, 0);
    }

    private void deleteFriendAfterConfirm(FriendItem friend, DialogInterface dialog, int which) {
        deleteFriend(friend.getFriendUserCallNumber());
    }

    /**
     * which is the index chosen in the accept/delete item list built in handleChildLongClick: 0
     * accepts; any other index asks for confirmation before the request is deleted.
     */
    private void showFriendRequestDialog(FriendItem friend, DialogInterface dialog, int which) {
        if(which == 0) {
            acceptFriendRequest(friend.getFriendUserCallNumber());
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(AppResources.string.LN_FRIEND_DELETE));
            builder.setPositiveButton(getString(AppResources.string.LN_CONFIRM), new UserListItemClickListener(this, friend, 2));
            builder.setNegativeButton(getString(AppResources.string.LN_CANCEL), null);
            builder.show();
        }
    }

    private void deleteFriendAfterDialog(FriendItem friend, DialogInterface dialog, int which) {
        deleteFriend(friend.getFriendUserCallNumber());
    }

    /**
     * Deletes the friendship on the server; on success it removes the local row and posts
     * REMOVE_USER_LIST, and failures follow the same FriendCleaner and 403 rule as the other
     * calls.
     */
    private void deleteFriend(final String friendCallNumber) {
        ApiHelper.getInstance().deleteFriend(friendCallNumber, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                DBHelper.getInstance().deleteFriendUser(friendCallNumber);

                Message newMsg = new Message();
                newMsg.obj = friendCallNumber;
                newMsg.what = REMOVE_USER_LIST;
                mHandler.sendMessage(newMsg);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                super.onFailure(statusCode, headers, binaryData, error);

                boolean isDisabled = FriendCleaner.onFriendApiFailure(friendCallNumber, statusCode, binaryData);
                if (isDisabled) return;

                if (statusCode == 403) {
                    Utils.showSimpleToast(UserListFragment.this.getContext(), AppResources.string.LN_LOGIN_NETWORK_BAD);
                }
            }
        });
    }

    /**
     * Long-press menu chosen by group: received requests get accept/delete, sent requests get
     * delete with confirmation, and favorites or friends get the state dialog. Returning true
     * consumes the press; false lets the list handle it.
     */
    private boolean handleChildLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (ExpandableListView.getPackedPositionType(id) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) return false; // 자식 항목이 아니면 무시
        // Unpacks the packed id into group and child indices, which match the mChildList order.
        int groupPosition = ExpandableListView.getPackedPositionGroup(id);
        int childPosition = ExpandableListView.getPackedPositionChild(id);

        // 본인은 메뉴 제공하지 않음.
        if (groupPosition == 0) return false;

        UserListItem item = (UserListItem)mUserListAdapter.getChild(groupPosition, childPosition);
        if (item == null) return false;

        FriendItem friendItem = item.getFriendItem();
        if (friendItem == null) return false;

        if (groupPosition == 3) {
            String[] items = new String[]{getString(AppResources.string.LN_ACCEPT), getString(AppResources.string.LN_DELETE)}; // 수락/삭제
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(friendItem.getFriendUser().getUserName());
            builder.setItems(items, new UserListItemClickListener(this, friendItem, 0));
            builder.show();
            return true;
        } else if (groupPosition == 4) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(friendItem.getFriendUser().getUserName());
            builder.setMessage(getString(AppResources.string.LN_FRIEND_DELETE));
            builder.setPositiveButton(getString(AppResources.string.LN_CONFIRM), new UserListItemClickListener(this, friendItem, 1));
            builder.setNegativeButton(getString(AppResources.string.LN_CANCEL), null);
            builder.show();
            return true;
        } else {
            DataCash.getInstance().put(DataCashKeys.CASH_KEY_USER_STATE_TYPE, "CASH_KEY_USER_STATE_NORMAL"); // normal 로 초기화 하기
            // The listener maps each dialog choice to a status change with isFavoriteUser false,
            // so on success the friend is re-added for NORMAL or removed from the lists for HIDE
            // and CUTOUT.
            final UserStateControlDialog userStateControlDialog = new UserStateControlDialog(getContext(), friendItem.getFriendUser().getUserName(), new UserStateControlDialog.UserStateControlListener() {
                @Override
                public void onUserBackToFriendList() {
                    friendStatusChange(friendItem.getFriendUserCallNumber(), "NORMAL", false);
                }

                @Override
                public void onUserReport() {

                }

                @Override
                public void onUserHide() {
                    friendStatusChange(friendItem.getFriendUserCallNumber(), "HIDE", false);
                }

                @Override
                public void onUserCutout() {
                    friendStatusChange(friendItem.getFriendUserCallNumber(), "CUTOUT", false);
                }

                @Override
                public void onUserDelete() {
                    deleteFriend(friendItem.getFriendUserCallNumber());
                }
            });
            userStateControlDialog.show();

            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.post(new UserListRunnable(this, 0));
    }

    /**
     * Installs a new load: friends holds the four lists from buildFriendLists in the order
     * friends, favorites, received, sent, and myFriend becomes group 0. It creates a new adapter
     * each time. Skipped if the fragment is detached when the result arrives.
     */
    private void applyFriendLists(ArrayList myFriend, ArrayList friends) {
    	if (!isAdded()) return;
    	
        mUserList = (ArrayList<UserListItem>)friends.get(0);
        mFavoriteList = (ArrayList<UserListItem>)friends.get(1);
        mReceivedList = (ArrayList<UserListItem>)friends.get(2);
        mSentList = (ArrayList<UserListItem>)friends.get(3);

        mChildList = new ArrayList<>();
        mChildList.add(0, myFriend);
        mChildList.add(1, mFavoriteList);
        mChildList.add(2, mUserList);
        mChildList.add(3, mReceivedList);
        mChildList.add(4, mSentList);

        mUserListAdapter = new UserExpandableListAdapter(getContext(), mParentList, mChildList);
        // One empty message per group; 0 for group 0 because the own row is always present.
        mUserListAdapter.setEmptyStringResIds(new int[]{0, AppResources.string.LN_FRIEND_EMPTY_FAVORITES, AppResources.string.LN_FRIEND_EMPTY_FRIENDS, AppResources.string.LN_FRIEND_EMPTY_RECEIVED, AppResources.string.LN_FRIEND_EMPTY_SENT});
        ExpandableListView expListView = (ExpandableListView)mView.findViewById(AppResources.id.expandable_user_list);
        expListView.setAdapter(mUserListAdapter);

        // Because && binds tighter than ||, group 0 is always expanded, groups 1 and 2 only when
        // non-empty, and received and sent start collapsed.
        for(int i = 0; i < mChildList.size(); i++) {
            if(i == 0 || (i == 1 || i == 2) && !mChildList.get(i).isEmpty()) expListView.expandGroup(i);
        }

        expListView.setOnGroupClickListener(new UserListGroupClickListener());
        // Group 0 opens the user's own profile; any other child opens that friend's profile, with
        // extras marking pending requests. Example: a child in group 3 gets both isPendingFriend
        // and isReceivedRequest, while group 4 gets only isPendingFriend.
        expListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // 내 상세 화면
            if (groupPosition == 0) {
                Intent intent = new Intent(getContext(), MyProfileDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            } else {
                // 친구 상세 화면
                UserListItem item = (UserListItem)mUserListAdapter.getChild(groupPosition, childPosition);
                if (item == null || item.getFriendItem() == null) return false;

                FriendItem friendItem = item.getFriendItem();
                String userCallNumber = friendItem.getFriendUserCallNumber();
                if (userCallNumber == null || userCallNumber.isEmpty()) return false;

                Intent intent = new Intent(getContext(), UserProfileDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("userCallNumber", userCallNumber);
                intent.putExtra("isHistory", false);

                if (groupPosition == 3) { // 받은 요청 목록
                    intent.putExtra("isPendingFriend", true);
                    intent.putExtra("isReceivedRequest", true);
                } else if (groupPosition == 4) { // 보낸 요청 목록
                    intent.putExtra("isPendingFriend", true);
                }

                startActivity(intent);
            }
            return false;
        });
        expListView.setOnItemLongClickListener(new ItemLongClickDispatcher(this, 1));

        // Sorting after setAdapter is fine because the adapter holds these same list objects and
        // is notified right after.
        java.util.Collections.sort(mUserList, comparator_time);
        java.util.Collections.sort(mFavoriteList, comparator_name);
        java.util.Collections.sort(mReceivedList, comparator_time);
        java.util.Collections.sort(mSentList, comparator_time);

        mUserListAdapter.notifyDataSetChangedWithProfile();
    }

    /**
     * Runs the database query on the RxJava io scheduler and delivers the result on the Android
     * main thread to MultiCallbackListener, together with the current own-user list; errors go to
     * ErrorConsumer.
     */
    private void makeFriendsListFromDB() {
        ArrayList<UserListItem> mMyUserData = this.mMyUserData;
        FriendListQueryCallable queryCallable = new FriendListQueryCallable(2);
        io.reactivex.rxjava3.core.Observable source = io.reactivex.rxjava3.core.Observable.fromCallable(
                queryCallable);
        io.reactivex.rxjava3.core.Scheduler subscribeScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io();
        Objects.requireNonNull(subscribeScheduler, "scheduler is null");
        io.reactivex.rxjava3.core.Observable observable = source.subscribeOn(subscribeScheduler);
        io.reactivex.rxjava3.core.Scheduler observeScheduler = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();
        if (observeScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        observable.observeOn(observeScheduler).subscribe(new MultiCallbackListener(mMyUserData, this), new ErrorConsumer(8));
    }

    /**
     * Brings the favorites list in line with the status stored in the database. For FAVORITES it
     * removes old favorite copies and adds the friends-list item; for NORMAL it drops the friend
     * from favorites. In both cases it reports the status with isFavoriteUser true, so no handler
     * message follows.
     */
    private void refreshStatus(String callNumber) {
        CustomLog.e("ARGO", "UserListFragment refreshStatus");
        FriendItem friend = DBHelper.getInstance().getFriendUser(callNumber);
        if (friend == null || friend.getFriendStatusCode() == null || mUserList == null || mFavoriteList == null) return;

        if (friend.getFriendStatusCode().equals("FAVORITES")) {
            for (int i = 0; i < mFavoriteList.size(); i++) {
                UserListItem item = mFavoriteList.get(i);
                if (item.getFriendItem().getFriendUserCallNumber().equals(callNumber)) {
                    mFavoriteList.remove(item);
                }
            }
            for (int i = 0; i < mUserList.size(); i++) {
                UserListItem item = mUserList.get(i);
                if (item.getFriendItem().getFriendUserCallNumber().equals(callNumber)) {
                    // The same UserListItem object now sits in both the friends and favorites
                    // lists, and the favorites list is not re-sorted here.
                    mFavoriteList.add(item);
                    friendStatusChange(callNumber, "FAVORITES", true);
                    break;
                }
            }
        } else if (friend.getFriendStatusCode().equals("NORMAL")) {
            for (int i = 0; i < mFavoriteList.size(); i++) {
                UserListItem item = mFavoriteList.get(i);
                if (item.getFriendItem().getFriendUserCallNumber().equals(callNumber)) {
                    mFavoriteList.remove(item);
                    friendStatusChange(callNumber, "NORMAL", true);
                }
            }
        }

        if (mUserListAdapter == null) return;
        mUserListAdapter.notifyDataSetChanged();
    }

    private void updateUserProfile(String callNumber, String friendStateCode, byte[] imgData) {
        // Posts the image update to the main looper, because the download callback may arrive on
        // another thread.
        mHandler.post(new QuadArgRunnable(this, callNumber, imgData, friendStateCode, 2));
    }

    /**
     * Downloads a friend's image, stores it in the database, then hands it to updateUserProfile
     * with the friend's status code so the favorites copy is also found.
     */
    private void userProfileImgDownload(final String userCallNumber, final String friendStateCode) {
        ApiHelper.getInstance().userProfileImgDownload(userCallNumber, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                if (binaryData == null) return;
                DBHelper.getInstance().insertProfileImg(userCallNumber, binaryData);
                UserListFragment.this.updateUserProfile(userCallNumber, friendStateCode, binaryData);
            }
        });
    }

    /**
     * Sets the image on the first friends-list item with this call number. A favorite can have a
     * separate item object, built in buildFriendLists, so that copy is updated only when
     * friendStateCode is FAVORITES. Expects mUserList and mFavoriteList to be loaded.
     */
    private void applyUserProfileImg(String callNumber, byte[] imgData, String friendStateCode) {
        for (int i = 0; i < mUserList.size(); i++) {
            UserListItem item = mUserList.get(i);
            if (item.getFriendItem().getFriendUserCallNumber().equals(callNumber)) {
                item.setUserImage(imgData);
                mUserList.set(i, item);
                break;
            }
        }
        if (friendStateCode.equals("FAVORITES")) {
            for (int i = 0; i < mFavoriteList.size(); i++) {
                UserListItem item = mFavoriteList.get(i);
                if (item.getFriendItem().getFriendUserCallNumber().equals(callNumber)) {
                    item.setUserImage(imgData);
                    mFavoriteList.set(i, item);
                    return;
                }
            }
        }
    }

    public static Object[] forwardLoadMyProfileImgState() {
        return loadMyProfileImgState();
    }

    public static void forwardUpdateUserProfile(UserListFragment fragment, String callNumber, String friendStateCode, byte[] imgData) {
        fragment.applyUserProfileImg(callNumber, imgData, friendStateCode);
    }

    public static void forwardRefreshMyProfileImg(UserListFragment fragment) {
        fragment.refreshMyProfileImg();
    }

    public static void forwardRefreshMyUserName(UserListFragment fragment) {
        fragment.refreshMyUserName();
    }

    public static void forwardDeleteFriendAfterDialog(UserListFragment fragment, FriendItem friend, DialogInterface dialog, int which) {
        fragment.deleteFriendAfterDialog(friend, dialog, which);
    }

    public static void forwardFriendRequestDialog(UserListFragment fragment, FriendItem friend, DialogInterface dialog, int which) {
        fragment.showFriendRequestDialog(friend, dialog, which);
    }

    /**
     * For ExpandableListView group clicks, a true result marks the click as handled and blocks the
     * default expand or collapse, so group 0 cannot be collapsed.
     */
    public static boolean forwardGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        return isMyProfileGroup(parent, view, groupPosition, id);
    }

    public static void forwardInfoHintClick(UserListFragment fragment, View view) {
        fragment.showInfoHintDialog(view);
    }

    public static ArrayList forwardBuildFriendLists() {
        return buildFriendLists();
    }

    public static void forwardAddUserClick(UserListFragment fragment, View view) {
        fragment.startAddUser(view);
    }

    public static boolean forwardItemLongClick(UserListFragment fragment, AdapterView parent, View view, int position, long id) {
        return fragment.handleChildLongClick(parent, view, position, id);
    }

    public static void forwardApplyFriendLists(UserListFragment fragment, ArrayList myFriend, ArrayList friends) {
        fragment.applyFriendLists(myFriend, friends);
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onResumeFragment() {
    }

    private static boolean isMyProfileGroup(ExpandableListView parent, View view, int groupPosition, long id){
        return groupPosition == 0;
    }

    /**
     * Static database read that builds the four lists applyFriendLists expects, in index order 0
     * friends, 1 favorites, 2 received, 3 sent. Example: an accepted friend with status FAVORITES
     * lands at index 0 and index 1 as two separate items, while a friend with status HIDE appears
     * nowhere.
     */
    private static ArrayList buildFriendLists() {
        ArrayList<UserListItem> myFriend = new ArrayList<>();
        ArrayList<UserListItem> favoriteList = new ArrayList<>();
        ArrayList<UserListItem> receivedList = new ArrayList<>();
        ArrayList<UserListItem> sentList = new ArrayList<>();
        HashMap<String, FriendItem> friendUserMap = DBHelper.getInstance().getAllJoinedFriendUser();
        if (friendUserMap != null) {
            HashMap<String, byte[]> thumbImgMap = DBHelper.getInstance().getFriendThumbImgs();

            for (String friendCallNumber : friendUserMap.keySet()) {
                FriendItem friendItem = friendUserMap.get(friendCallNumber);

                // A call number with no friend row has its stored profile image deleted and is
                // skipped.
                if (friendItem == null) {
                    DBHelper.getInstance().deleteUserProfileImg(friendCallNumber);
                    continue;
                }

                if(friendItem.getFriendStatusCode().equals("HIDE") || friendItem.getFriendStatusCode().equals("CUTOUT")) continue;

                byte[] imgData = thumbImgMap.get(friendCallNumber);

                int relationStatus = friendItem.getRelationStatus();
                if (relationStatus == ArgoConstants.FriendRequestSubType.RECV.ordinal()) { // 받은 요청들
                    receivedList.add(new UserListItem(imgData, friendItem));
                } else if (relationStatus == ArgoConstants.FriendRequestSubType.REQ.ordinal()) { // 보낸 요청들
                    sentList.add(new UserListItem(imgData, friendItem));
                } else if (relationStatus == ArgoConstants.FriendRequestSubType.IGNORE.ordinal()) { // 필요 없는 목록들은 제거!
                    // do nothing.
                } else { // 일반 목록들
                    // If an earlier entry has the same call number, it is dropped so the entry
                    // read later wins. Only the friends list is checked; the favorites list is
                    // not.
                    for (int i = myFriend.size() - 1; i >= 0; i--) { // 중복 등록된 친구 제거
                        if (myFriend.get(i).getFriendItem().getFriendUserCallNumber().equals(friendItem.getFriendUserCallNumber())) {
                            myFriend.remove(i);
                            break;
                        }
                    }

                    if (friendItem.getFriendStatusCode().equals("FAVORITES")) {
                        favoriteList.add(new UserListItem(imgData, friendItem));
                        myFriend.add(new UserListItem(imgData, friendItem)); // 즐겨찾기 친구는 친구 목록에도 추가
                    } else if (friendItem.getFriendStatusCode().equals("NORMAL")) {
                        myFriend.add(new UserListItem(imgData, friendItem));
                    }
                }
            }
        }

        ArrayList finalList = new ArrayList();
        finalList.add(myFriend);
        finalList.add(favoriteList);
        finalList.add(receivedList);
        finalList.add(sentList); // idx:3

        return finalList;
    }

    /**
     * Puts the full profile image from the database on the first item of group 0 and redraws. It
     * does nothing until the lists and adapter exist.
     */
    private void refreshMyProfileImg() {
        if (!isAdded()) return;
        if (mChildList == null || mChildList.isEmpty() || mUserListAdapter == null) return;

        byte[] binaryData = DBHelper.getInstance().getUserProfileImg(ArgoConstants.MY_CALL_NUMBER);
        ArrayList<UserListItem> myList = mChildList.get(0);
        if (myList == null || myList.isEmpty()) return;

        UserListItem myItem = myList.get(0);
        myItem.setUserImage(binaryData);
        myList.set(0, myItem);
        mChildList.set(0, myList);
        mUserListAdapter.notifyDataSetChanged();
    }

    /**
     * Renames the own row only when both names are non-null and differ from MY_USER_INFO's
     * app-typed name, so a redraw happens only on a real change.
     */
    private void refreshMyUserName() {
        if (!isAdded() || mUserListAdapter == null) return;
        if (mMyUserData == null || mMyUserData.size() == 0 || ArgoConstants.MY_USER_INFO == null) return;

        UserListItem myItem = mMyUserData.get(0);
        if (myItem == null) return;

        String userName = myItem.getUserName();
        String userNameWithAppType = ArgoConstants.MY_USER_INFO.getUserNameWithAppType();
        if (userName != null && userNameWithAppType != null && !userName.equals(userNameWithAppType)) {
            myItem.setUserName(userNameWithAppType);
            mUserListAdapter.notifyDataSetChanged();
        }
    }
}
