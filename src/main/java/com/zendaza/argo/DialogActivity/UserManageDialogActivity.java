/*
 * Lists the user's friends whose status is either HIDE or CUTOUT, as chosen by a flag taken once
 * from DataCash and then kept in the saved instance state. Rows come from the local friend table
 * with cached thumbnails, and any missing image is downloaded and filled in later. Tapping a row
 * opens UserStateControlDialog. Its choices go through friendStatusChange, which updates the
 * server and the local row and then sends REMOVE_USER to drop the row from the list. Restoring a
 * blocked user who has a pending request can also add them as a friend, send an acceptance chat
 * message and notify MainActivity's fragments.
 */
package com.zendaza.argo.DialogActivity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Adapter.UserManageAdapter;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseDialogActivity;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.UserStateControlDialog;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Model.UserListItem;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class UserManageDialogActivity extends BaseDialogActivity {
    /**
     * Message code whose obj is the call number of the row to remove. The same value is also
     * passed to MainActivity.sendMessageToFragment.
     */
    private static final int REMOVE_USER = 11;
    private UserManageAdapter adapter;
    private ArrayList<UserListItem> mUserList;
    private static final String STATE_HIDE_USER_MANAGE = "isHideUserManage";
    /**
     * True lists HIDE friends, false lists CUTOUT friends; it also picks the title and the
     * empty-state image and text.
     */
    private boolean mIsHideUserManage;

    /**
     * Created with no explicit looper, so it uses the looper of the thread that builds the
     * activity. All list changes are funnelled through it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == REMOVE_USER) {
                String cutOutUserNumber = msg.obj.toString();
                UserListItem tmpItem;
                // Each adapter item whose friend call number matches is removed, and the empty
                // view is refreshed after each removal.
                for (int index = 0; index < adapter.getCount(); index++) {
                    tmpItem = adapter.getItem(index);
                    if (cutOutUserNumber.equals(tmpItem.getFriendItem().getFriendUserCallNumber())) {
                        adapter.remove(tmpItem);
                        adapter.notifyDataSetChanged();
                        renewFriendsListVisibility();
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage also run, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        setContentView(R.layout.dialog_activity_user_manage);

        // getAndRemove takes the flag out of the cache, so a recreated activity reads it back from
        // the saved state instead.
        if (savedInstanceState != null) {
            mIsHideUserManage = savedInstanceState.getBoolean(STATE_HIDE_USER_MANAGE);
        } else {
            mIsHideUserManage = (boolean)DataCash.getInstance().getAndRemove(DataCashKeys.CASH_KEY_MANAGE_TYPE);
        }

        initComponent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag is required: the cache entry was removed when first read, so a recreated
        // activity could not get it again.
        outState.putBoolean(STATE_HIDE_USER_MANAGE, mIsHideUserManage);
    }


    /**
     * Sorts by user name with a default-locale Collator, so names order by the language's rules
     * rather than by raw char codes.
     */
    private static final Comparator<UserListItem> comparator = new Comparator<UserListItem>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(UserListItem o1, UserListItem o2) {
            String s1 = o1.getUserName();
            String s2 = o2.getUserName();
            return collator.compare(s1, s2);
        }
    };

    private void initComponent() {
        HashMap<String, FriendItem> friendList = DBHelper.getInstance().getAllJoinedFriendUser();
        // The flag was read in onCreate, from the cache or from the saved state.
        boolean isHideUserManage = mIsHideUserManage;
        mUserList = new ArrayList<>();
        // When the friend query returns null, the list stays empty and the "no friends" view
        // shows.
        if (friendList != null) {
            HashMap<String, byte[]> friendProfileList = DBHelper.getInstance().getAllUserThumbImg();
            for (String hashKey : friendList.keySet()) {
                FriendItem friendInfo = friendList.get(hashKey);
                // Keeps only the status that matches the mode, e.g. a CUTOUT friend is skipped on
                // the hidden-friends screen.
                if (isHideUserManage) {
                    if (!friendInfo.getFriendStatusCode().equals("HIDE")) continue;
                } else {
                    if (!friendInfo.getFriendStatusCode().equals("CUTOUT")) continue;
                }

                // The thumbnail map is looked up with the same key as the friend map.
                byte[] profileImg = friendProfileList.get(hashKey);
                if (profileImg != null) {
                    mUserList.add(new UserListItem(profileImg, friendInfo));
                } else {
                    mUserList.add(new UserListItem(null, friendInfo));
                    // The row is added now with no image; userProfileImgDownload later puts in the
                    // picture by call number.
                    userProfileImgDownload(friendInfo.getFriendUserCallNumber());
                }
            }
        }

        adapter = new UserManageAdapter(this, android.R.layout.simple_list_item_1, mUserList, isHideUserManage, new UserManageAdapter.UserListAdapterListener() {
            @Override
            public void onCancleCutout(String userName, String userCallNumber) {
                // Marks the dialog as the cut-out variant through DataCash before constructing it.
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_USER_STATE_TYPE, "CASH_KEY_USER_STATE_CUTOUT");
                UserStateControlDialog dialog = new UserStateControlDialog(UserManageDialogActivity.this, userName, new UserStateControlDialog.UserStateControlListener() {
                    @Override
                    public void onUserBackToFriendList() {
                        final FriendItem friendInfo = DBHelper.getInstance().getFriendUser(userCallNumber);

                        // 만일 관계 조회에서 차단 시키지 않고 관계상태값이 받는중(RECV) 또는 요청(IGNORE)이면 요청 다이얼로그 보여줌.
                        if (friendInfo.getRelationStatus() == ArgoConstants.FriendRequestSubType.IGNORE.ordinal() || friendInfo.getRelationStatus() == ArgoConstants.FriendRequestSubType.RECV.ordinal()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UserManageDialogActivity.this);
                            builder.setMessage(String.format(getString(R.string.LN_SETTING_CUTOUT_RELEASE), userName));
                            builder.setPositiveButton(getString(R.string.LN_FRIEND_ADD), (dialog, which) -> {
                                // 친구추가 버튼을 누르면 자동으로 해당 사용자를 친구로 등록한다.
                                userAddFriend(friendInfo.getFriendUserCallNumber());
                            });
                            builder.setNegativeButton(getString(R.string.LN_CANCEL), (dialog, which) -> {
                                // 취소 눌렀을 경우에는 친구 상태를 NONE 으로 변경.
                                friendStatusChange(userCallNumber, "NONE");
                            });

                            AlertDialog dialog = builder.create();
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            // With no pending request the user goes straight back to NORMAL.
                            friendStatusChange(userCallNumber, "NORMAL");
                        }
                    }

                    @Override
                    public void onUserCutout() {
                        // NOP
                    }

                    @Override
                    public void onUserHide() {
                        // NOP
                    }
                });
                dialog.show();
            }

            @Override
            public void showManageDialog(String userNickName, String userCallNumber) {
                // Same dialog, marked as the hide variant.
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_USER_STATE_TYPE, "CASH_KEY_USER_STATE_HIDE");
                UserStateControlDialog dialog = new UserStateControlDialog(UserManageDialogActivity.this, userNickName, new UserStateControlDialog.UserStateControlListener() {
                    @Override
                    public void onUserCutout() {
                        // Moves a hidden friend to CUTOUT. The row leaves this list because its
                        // status no longer matches.
                        friendStatusChange(userCallNumber, "CUTOUT");
                    }

                    @Override
                    public void onUserHide() {
                        // NOP
                    }

                    @Override
                    public void onUserBackToFriendList() {
                        friendStatusChange(userCallNumber, "NORMAL");
                    }
                });
                dialog.show();
            }
        });
        TextView title = findViewById(R.id.title_text);
        ImageView image = findViewById(R.id.no_friends_img);
        TextView text = findViewById(R.id.no_friends_text);
        if (isHideUserManage) {
            title.setText(getString(R.string.LN_SETTING_FRIEND_HIDDEN));
            image.setImageResource(R.drawable.bfriends_no);
            text.setText(R.string.LN_SETTING_FRIEND_HIDDEN_NONE);
        } else {
            title.setText(getString(R.string.LN_SETTING_FRIEND_CUTOUT));
            image.setImageResource(R.drawable.xfriends_no);
            text.setText(R.string.LN_SETTING_FRIEND_CUTOUT_NONE);
        }
        ListView container = findViewById(R.id.user_container);
        container.setAdapter(adapter);
        // back button click
        findViewById(R.id.button_back).setOnClickListener(view -> finish());

        //sort
        Collections.sort(mUserList, comparator);
        adapter.notifyDataSetChanged();
        renewFriendsListVisibility();
    }

    private void friendStatusChange(final String userCallNumber, final String friendStatus) {
        CustomLog.e("ARGO", "friendStatusChange : " + userCallNumber + " , " + friendStatus);
        RequestParams params = new RequestParams();
        // Only the new status code is sent; the user is identified by the call number argument.
        params.add("friendStatusCode", friendStatus);
        ApiHelper.getInstance().friendStatusChange(userCallNumber, params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                try {
                    // The local row is updated only after the server accepts the change. Any
                    // exception here, such as a missing row, is caught and logged, and then no
                    // REMOVE_USER is sent.
                    FriendItem friendInfo = DBHelper.getInstance().getFriendUser(userCallNumber);
                    friendInfo.setFriendStatusCode(friendStatus);
                    DBHelper.getInstance().updateFriendUser(friendInfo);
                    Message msg = new Message();
                    msg.what = REMOVE_USER;
                    msg.obj = userCallNumber;
                    // Every successful status change removes the row, because no target status
                    // (NORMAL, NONE, CUTOUT) matches the screen's current filter.
                    mHandler.sendMessage(msg);
                    // Only a return to NORMAL tells MainActivity's fragment to add the user back;
                    // the post keeps that call on the handler thread.
                    if (friendStatus.equals("NORMAL")) {
                        mHandler.post(() -> {
                            HashMap<String, Object> msg2 = new HashMap<>();
                            msg2.put("userCallNumber", userCallNumber);
                            MainActivity activity = MainActivity.getThis();
                            if (activity != null)    {
                                activity.sendMessageToFragment(REMOVE_USER, FragmentMessage.ADD_USER, msg2);
                            }
                        });
                    }
                } catch (Exception e) {
                    CustomLog.d("ARGO", "CATCH : " + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable e) {
                super.onFailure(responseCode, headers, responseBody, e);
                CustomLog.e("ARGO", "onFailure");
            }
        });

    }

    private void userProfileImgDownload(final String userCallNumber) {
        ApiHelper.getInstance().userProfileImgDownload(userCallNumber, new CallbackHandler(this) {
            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                // A null body is ignored, and the row keeps its null image.
                if (responseBody != null) {
                    // The image is cached in the database first so the next opening of this screen
                    // needs no download.
                    DBHelper.getInstance().insertProfileImg(userCallNumber, responseBody);
                    updateUserProfile(userCallNumber, responseBody);
                }
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable e) {
                super.onFailure(responseCode, headers, responseBody, e);
            }
        });
    }

    private void updateUserProfile(final String userCallNumber, final byte[] profileImg) {
        // Posted to mHandler so the list mutation and adapter refresh happen on the handler's
        // thread, whatever thread delivers the callback.
        mHandler.post(() -> {
            for (int index = 0; index < mUserList.size(); index++) {
                UserListItem item = mUserList.get(index);
                // Only the first row with a matching call number gets the image.
                if (item.getFriendItem().getFriendUserCallNumber().equals(userCallNumber)) {
                    item.setUserImage(profileImg);
                    mUserList.set(index, item);
                    break;
                }
            }
            // Re-sorted after each image update before the adapter is notified.
            Collections.sort(mUserList, comparator);
            adapter.notifyDataSetChanged();
        });
    }

    private void renewFriendsListVisibility() {
        //  친구가 없을 때 화면 설정
        if (adapter.getCount() == 0) {
            findViewById(R.id.no_friends).setVisibility(View.VISIBLE);
            findViewById(R.id.user_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_friends).setVisibility(View.GONE);
            findViewById(R.id.user_container).setVisibility(View.VISIBLE);
        }
    }

    private void saveUserData(final String userCallNumber) {
        // Runs on the handler thread. Any failure, such as a missing user row, is caught and
        // logged, and the steps after it are skipped.
        mHandler.post(() -> {
            try {
                // 사용자 정보 조회
                UserInfo decodeUserInfo = DBHelper.getInstance().getUser(userCallNumber);

                // 수락 메세지를 보냄.
                Resources langResources = Utils.getLocalizedResources(UserManageDialogActivity.this, new Locale(decodeUserInfo.getLanguageCode()));
                String sendingMessage = String.format(langResources.getString(R.string.LN_FRIEND_RECV_ACCEPT), ArgoConstants.MY_USER_INFO.getUserName());
                sendAddFriendMessage(userCallNumber, sendingMessage);

                // 채팅목록에도 한 줄 집어넣음.
                String chatMessage = String.format(getString(R.string.LN_FRIEND_ACCEPT_FRIEND), decodeUserInfo.getUserName());
                saveChatMessage(chatMessage, userCallNumber);

                // 친구 목록에 상태조정.
                DBHelper.getInstance().updateFriendRelation(userCallNumber, ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());

                // Fragment 에도 메세지 전송.
                HashMap<String, Object> bundle = new HashMap<>();
                bundle.put("userCallNumber", userCallNumber);
                MainActivity activity = MainActivity.getThis();
                if (activity != null) {
                    // Tells MainActivity's fragments to refresh, using code 12.
                    activity.sendMessageToFragment(12, FragmentMessage.REFRESH, bundle);
                }
            } catch (Exception e) {
                CustomLog.d("ARGO", "CATCH : " + e.toString());
                e.printStackTrace();
            }
        });
    }

    private void sendAddFriendMessage(final String userCallNumber, final String contents) {
        boolean isExist;
        // Any return value other than DBHelper.NO_DATA counts as the user being present in
        // BeCutoutTable.
        if (DBHelper.getInstance().isInserted("BeCutoutTable", userCallNumber) != DBHelper.NO_DATA) {
            isExist = true;
        } else {
            isExist = false;
        }

        if (!isExist) {
            // BeCutoutTable 에 없는 사용자에게만 수락 메세지를 전송한다.
            ChatXMPP.getInstance().sendFriendRelationMsg(userCallNumber, contents, ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());
        }
    }

    private void saveChatMessage(final String message, final String userCallNumber) {
        ChatContent chatInfo = new ChatContent(false, 10, message);
        // 채팅내역 저장.
        DBHelper.getInstance().saveChatArchive(userCallNumber, chatInfo);

        // Acts as an upsert: one LastChatHistory row per call number is inserted the first time
        // and updated afterwards.
        if (DBHelper.getInstance().isInserted("LastChatHistory", userCallNumber) == DBHelper.NO_DATA) {
            DBHelper.getInstance().insertLastChat(userCallNumber, chatInfo);
        } else {
            DBHelper.getInstance().updateLastChat(userCallNumber, chatInfo);
        }
    }

    private void userAddFriend(final String userCallNumber) {
        CustomLog.d("ARGO", "userAddFriend CALL");
        ApiHelper.getInstance().userAddFriend(userCallNumber, new CallbackHandler(this) {
            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                // Only a 200 response counts as success here; the status is then set to NORMAL and
                // the acceptance steps run. The two calls are independent, so saveUserData runs
                // even if the status change later fails.
                if (responseCode == 200) {
                    friendStatusChange(userCallNumber, "NORMAL");
                    saveUserData(userCallNumber);
                }
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable e) {
                super.onFailure(responseCode, headers, responseBody, e);
                // A 403 or 404 shows its own toast; other failures get only the base handler's
                // behaviour.
                if (responseCode == 403) {
                    Utils.showSimpleToast(UserManageDialogActivity.this, R.string.LN_FRIEND_STOP_USER);
                } else if (responseCode == 404) {
                    Utils.showSimpleToast(UserManageDialogActivity.this, R.string.LN_FRIEND_LEAVE_USER);
                }
            }
        });
    }
}
