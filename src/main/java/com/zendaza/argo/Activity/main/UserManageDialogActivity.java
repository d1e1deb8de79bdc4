/*
 * Shows a name-sorted list of friends whose status is HIDE or CUTOUT, chosen by the manageType
 * intent extra, so each one can be restored, cut out or re-added. initComponent reads joined
 * friends and thumbnails from DBHelper and starts image downloads for friends with no thumbnail.
 * Status changes go through friendStatusChange; its FriendStatusChangeHandler sends REMOVE_USER to
 * mHandler when the server answers, which drops the row. Image updates and saves are posted to
 * mHandler, so list changes run on its thread. renewFriendsListVisibility swaps the list for an
 * empty-state view whenever the adapter has no rows.
 */
package com.zendaza.argo.Activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Adapter.UserManageAdapter;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Model.UserListItem;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class UserManageDialogActivity extends BaseActivity {
    /**
     * Must equal the what value, 11, that FriendStatusChangeHandler sends after a status change
     * succeeds.
     */
    private static final int REMOVE_USER = 11;
    private UserManageAdapter adapter;
    private ArrayList<UserListItem> mUserList;
    /**
     * Orders rows by user name with the default locale's Collator, so names follow locale rules
     * rather than raw char codes. The same comparator is used for the first sort and for the
     * re-sort after each profile image update.
     */
    private static final Comparator<UserListItem> comparator = new Comparator<UserListItem>()
    {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(UserListItem u1, UserListItem u2)
        {
            return collator.compare(u1.getUserName(), u2.getUserName());
        }
    };
    /**
     * Created while the activity is built, so it is bound to that thread's looper, and both its
     * messages and posted runnables run on the main thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == REMOVE_USER){
                // msg.obj must not be null, because toString is called on it;
                // FriendStatusChangeHandler puts the friend code there.
                String userCallNumber = msg.obj.toString();
                for(int i=0 ; i<adapter.getCount() ; i++){
                    UserListItem item = adapter.getItem(i);
                    if(userCallNumber.equals(item.getFriendItem().getFriendUserCallNumber())){
                        adapter.remove(item);
                        adapter.notifyDataSetChanged();
                        renewFriendsListVisibility();
                    }
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // on a plain Handler.
            return false;
        }
    });
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        this.isMainSubActivity = true;
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base setup, the layout and list are never
        // built.
        if(isFinishing())
            return;

        setContentView(AppResources.layout.dialog_activity_user_manage);

        initComponent();
    }
    @Override
    public void onBackPressedCompat() {
        finish();
    }

    private void initComponent(){
        HashMap<String, FriendItem> map = DBHelper.getInstance().getAllJoinedFriendUser();
        // 0, which is also the default when the extra is missing, shows hidden friends; any other
        // value shows cut-out friends.
        int manageType = getIntent().getIntExtra("manageType", 0);
        boolean isHidden = manageType == 0 ? true:false;

        mUserList = new ArrayList<UserListItem>();
        // A null map leaves the list empty, so the empty-state view is shown.
        if(map!=null){
            HashMap thumImgs = DBHelper.getInstance().getFriendThumbImgs();
            for(String callNumber : map.keySet()){
                FriendItem item = map.get(callNumber);
               // Status must match exactly: manageType 0 keeps only HIDE rows and manageType 1
               // keeps only CUTOUT rows, so NORMAL friends are never listed.
               if(isHidden ? item.getFriendStatusCode().equals("HIDE") : item.getFriendStatusCode().equals("CUTOUT")){
                   byte[] userImage = (byte[]) thumImgs.get(callNumber);
                   if(userImage!=null)
                       mUserList.add(new UserListItem(userImage, item));
                   else {
                       // A row without a thumbnail is shown first with a null image, and the
                       // download fills it in later through updateUserProfile.
                       mUserList.add(new UserListItem(null, item));
                       userProfileImgDownload(item.getFriendUserCallNumber());
                   }
               }
            }
        }
        adapter = new UserManageAdapter(this, android.R.layout.simple_list_item_1, mUserList, isHidden, new UserManageAdapterListenerImpl(this));
        TextView tv = (TextView) findViewById(AppResources.id.title_text);
        ImageView iv = (ImageView) findViewById(AppResources.id.no_friends_img);
        TextView tvE = (TextView) findViewById(AppResources.id.no_friends_text);
        if(isHidden) {
            tv.setText(getString(AppResources.string.LN_SETTING_FRIEND_HIDDEN));
            iv.setImageResource(AppResources.drawable.bfriends_no);
            tvE.setText(AppResources.string.LN_SETTING_FRIEND_HIDDEN_NONE);
        }
        else {
            tv.setText(getString(AppResources.string.LN_SETTING_FRIEND_CUTOUT));
            iv.setImageResource(AppResources.drawable.xfriends_no);
            tvE.setText(AppResources.string.LN_SETTING_FRIEND_CUTOUT_NONE);
        }
        ListView listVew = (ListView) findViewById(AppResources.id.user_container);
        listVew.setAdapter(adapter);
        // Selector 2 routes the back button to invokeFinish.
        findViewById(AppResources.id.button_back).setOnClickListener(new ViewClickDispatcher(this, 2));
        // Sorting mUserList in place and then notifying only changes the screen if the adapter
        // shares that same list object.
        Collections.sort(mUserList, comparator);
        adapter.notifyDataSetChanged();
        renewFriendsListVisibility();
    }

    /**
     * Sets the friend relation to ACCEPT locally and sends an accept message, then asks
     * MainActivity's fragments to refresh. Any failure, such as getUser finding no UserInfo, is
     * only logged.
     */
    private void invokeAcceptFriend(final String friendCode){
        try {
            final UserInfo userInfo = DBHelper.getInstance().getUser(friendCode);

            // The accept text is taken from resources localized to the friend's language code,
            // with this user's name filled in.
            sendAddFriendMessage(friendCode, String.format(Utils.getLocalizedResources(this, Utils.safeLocale(userInfo.getLanguageCode())).getString(AppResources.string.LN_FRIEND_RECV_ACCEPT), ArgoConstants.MY_USER_INFO.getUserName()));
            String.format(getString(AppResources.string.LN_FRIEND_ACCEPT_FRIEND), userInfo.getUserName());
            DBHelper.getInstance().updateFriendRelation(friendCode, ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("userCallNumber",friendCode);
            MainActivity mainActivity = MainActivity.getThis();
            if(mainActivity!=null)
                mainActivity.sendMessageToFragment(12, FragmentMessage.REFRESH, map);
        } catch (Exception e) {
            CustomLog.d("ARGO","CATCH : "+e.toString());
            e.printStackTrace();
        }
    }

    private void invokeUpdateProfile(String callNumber, byte[] photo){
        // Only the first row with a matching call number gets the image; a call number not in the
        // list changes nothing, but the list is still re-sorted.
        for(int i=0 ; i<mUserList.size() ; i++){
            UserListItem item = mUserList.get(i);
            if(item.getFriendItem().getFriendUserCallNumber().equals(callNumber)){
                byte[] thumb = photo;
                item.setUserImage(thumb);
                mUserList.set(i, item);
                break;
            }
        }
        Collections.sort(mUserList, comparator);
        adapter.notifyDataSetChanged();
    }

    private void renewFriendsListVisibility() {
        // With 0 rows the no_friends view is shown and the list hidden; any other count does the
        // reverse.
        if(adapter.getCount() == 0) {
            findViewById(AppResources.id.no_friends).setVisibility(View.VISIBLE);
            findViewById(AppResources.id.user_container).setVisibility(View.GONE);
        }
        else {
            findViewById(AppResources.id.no_friends).setVisibility(View.GONE);
            findViewById(AppResources.id.user_container).setVisibility(View.VISIBLE);
        }
    }
    private void invokeFinish(View v){
        finish();
    }
    /**
     * Sends a friend request; on HTTP 200 the friend goes back to NORMAL and a save of the user
     * data is posted. 403 and 404 show toasts for a stopped or departed user, and other failures
     * only run the base handler.
     */
    final void  userAddFriend(final String userCallNumber){
        CustomLog.d("ARGO","userAddFriend CALL");
        ApiHelper.getInstance().userAddFriend(userCallNumber, null, new CallbackHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
                if(statusCode == 403){
                    Utils.showSimpleToast(UserManageDialogActivity.this, AppResources.string.LN_FRIEND_STOP_USER);
                    return ;
                }else if(statusCode == 404){
                    Utils.showSimpleToast(UserManageDialogActivity.this, AppResources.string.LN_FRIEND_LEAVE_USER);
                    return ;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] response, byte[] oriResponse) {
                // Other success codes reaching onSuccess change nothing.
                if(statusCode == 200){
                    friendStatusChange(userCallNumber, "NORMAL");
                    saveUserData(userCallNumber);
                }
            }
        });
    }
    /**
     * Only sends the new status to the server; the local row and the list change later, when
     * FriendStatusChangeHandler sees a successful reply.
     */
    final void friendStatusChange(final String friendCode,final String statusCode){
        CustomLog.e("ARGO","[UserManageDialogActivity] friendStatusChange : "+friendCode+" , "+statusCode);
        RequestParams requestParams = new RequestParams();
        requestParams.add("friendStatusCode",statusCode);
        ApiHelper.getInstance().friendStatusChange(friendCode, requestParams, new FriendStatusChangeHandler(this, this, friendCode, statusCode));
    }
    /**
     * On success the bytes are stored in the database before the list row is updated; a null body
     * is ignored.
     */
    private void userProfileImgDownload(final String userCallNumber){
        ApiHelper.getInstance().userProfileImgDownload(userCallNumber, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] response, byte[] oriResponse) {
                if(oriResponse!=null){
                    DBHelper.getInstance().insertProfileImg(userCallNumber, oriResponse);
                    updateUserProfile(userCallNumber, oriResponse);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headerse, byte[] oriResponse, Throwable e) {
                super.onFailure(statusCode, headerse, oriResponse, e);
            }
        });
    }
    private void updateUserProfile(String friendCallNumber, byte[] photo) {
        // Posted to mHandler so the list change runs on the UI thread. Selector 4 maps to
        // invokeUpdateProfile.
        mHandler.post(new ActivityArgRunnable(this, friendCallNumber, photo, 4));
    }
    private void saveUserData(String friendCallNumber){
        mHandler.post(new ActivityEventRunnable(10, this, friendCallNumber));
    }

    private void sendAddFriendMessage(final String callNumber, String msg){
        // Returns without sending unless BeCutoutTable has no row for this call number, so a user
        // recorded there gets no accept message.
        if(!(DBHelper.getInstance().isInserted("BeCutoutTable", callNumber)==DBHelper.NO_DATA)) {
            return;
        }
        ChatXMPP.getInstance().sendFriendRelationMsg(callNumber, msg, ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());
    }
    /**
     * Saves msg as a chat entry of type 10, then inserts a LastChatHistory row for the call number
     * or updates the one already there.
     */
    private void saveChatMessage(String msg, String callNumber) {
        ChatContent chatContent = new ChatContent(false, 10, msg);
        DBHelper.getInstance().saveChatArchive(callNumber, chatContent);
        if(DBHelper.getInstance().isInserted("LastChatHistory", callNumber) == DBHelper.NO_DATA){
            DBHelper.getInstance().insertLastChat(callNumber, chatContent);
        }else{
            DBHelper.getInstance().updateLastChat(callNumber, chatContent);
        }
    }

    // Static entry points used by the posted runnables and the back button listener.
    public static void invokeUpdateProfile(UserManageDialogActivity activity, String callNumber, byte[] photo) {
        activity.invokeUpdateProfile(callNumber, photo);
    }

    public static void invokeAcceptFriend(UserManageDialogActivity activity, String friendCode) {
        activity.invokeAcceptFriend(friendCode);
    }

    public static void invokeFinish(UserManageDialogActivity activity, View v) {
        activity.invokeFinish(v);
    }

}
