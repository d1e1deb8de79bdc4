/*
 * Runs a one-to-one chat screen for a single friend, chosen by the userCallNumber intent extra. It
 * reads the friend's record and the local chat archive through DBHelper, shows messages in a
 * ListView, and sends text, pictures and files through ChatXMPP, the upload helper and ApiHelper.
 * Setup happens in onCreate and initComponent; the first page of the archive loads in
 * onPostCreate, and older pages are put in front as the list scrolls near its top. Incoming
 * messages arrive through a listener registered with MainActivity and, like sent text and finished
 * picture encodes, pass through mHandler, so the adapter is changed on the handler's thread.
 * Outgoing items are written to the archive and the last-chat record before anything goes out, and
 * the friend relation stored in DBHelper decides whether a send reaches the network.
 */
package com.zendaza.argo.Activity.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.R;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Adapter.ChattingAdapter;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Async.FileTransferHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Manager.FriendCleaner;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.Utils.ChatImageEncoder;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.MediaStoreCopyUtil;
import com.zendaza.argo.Utils.ProfileImageCache;
import com.zendaza.argo.Utils.Utils;



import com.bumptech.glide.Glide;

import com.bumptech.glide.DrawableTypeRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.os.ext.SdkExtensions;

public class ChatDialogActivity extends BaseActivity {
    private static final String TAG = "ChatDialogActivity";
    /**
     * Number of rows read when the screen opens; it also seeds totalChatCount, which sizes the
     * later history pages.
     */
    private static final int FIRST_CHAT_LOAD_SIZE = 50;

    /**
     * Permission request codes; a grant for either one makes onRequestPermissionsResult run the
     * matching pick method again.
     */
    private static final int REQUEST_SELECT_PICTURE_PERMISSION = 1011;
    private static final int REQUEST_SELECT_FILE_PERMISSION = 1012;

    /**
     * Request codes for the pre-API-33 picture chooser and for the file chooser, matched in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_PICTURE = 1001;
    private static final int REQUEST_SELECT_FILE = 1002;
    /**
     * mHandler message kinds: UPDATE_CHAT_UI carries a ready ChatContent, and
     * IMAGE_ROTATE_JOB_DONE carries the full path of an encoded picture.
     */
    private static final int UPDATE_CHAT_UI = 100;
    private static final int IMAGE_ROTATE_JOB_DONE = 101;

    /**
     * Set once the receiver is registered, so onDestroy unregisters only what was registered.
     */
    private boolean mReceiverRegistered = false;
    /**
     * True when this friend has a row in BeCutoutTable. In that case text is still stored and
     * shown locally but is not sent, and pictures and files are refused.
     */
    private boolean isBeCutout = false;
    private boolean isAlarmOn = false;
    /**
     * Grows with history paging. It is FIRST_CHAT_LOAD_SIZE after a non-empty first load, then the
     * adapter's row count after each page is put in front. It stays 0 when the archive was empty.
     */
    private int totalChatCount = 0;
    /**
     * Read again from the stored relation before each send; true means the relation is RES_IGNORE.
     */
    private boolean isResIgnore;
    private UserInfo userInfo;
    /**
     * Stays true while a history page is being read and inserted, so onScroll does not start a
     * second load.
     */
    private boolean isScrolling = false;
    /**
     * Mirrors the translate switch; checkTranslate reads it on every send.
     */
    private boolean isTranslateChecked = false;

    private InputMethodManager imm;
    DrawerLayout mDrawerLayout;
    /**
     * Held while a history page is read from the database and inserted into the adapter.
     */
    private final Object threadLock = new Object();
    /**
     * The friend's call number from the intent. It is the key for every DBHelper, API and XMPP
     * call on this screen.
     */
    String mUserCallNumber;
    ChattingAdapter mChatAdapter;
    EditText mEditText;
    private ListView mChatListView;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Built without an explicit Looper, so it takes the looper of the thread that creates the
     * activity, the main thread, and its callback runs there. Returning false lets
     * Handler.handleMessage run as well, and that method does nothing by default.
     */
    final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CHAT_UI:
                    // Appends the item and jumps to the last row so the new message is in view.
                    ChatContent Item = (ChatContent)msg.obj;
                    CustomLog.e("ARGO", "UPDATE_CHAT_UI, " + Item.getMsg());
                    mChatAdapter.add(Item);
                    mChatAdapter.notifyDataSetChanged();
                    CustomLog.d(TAG,"setSelection 2");
                    mChatListView.setSelection(mChatAdapter.getCount());
                    break;
                case IMAGE_ROTATE_JOB_DONE:
                    String fileFullPath = (String) msg.obj;
                    // Keeps only the part after the last separator; for example, /data/x/img_1.jpg
                    // gives img_1.jpg. The row and the archive store this name, while the upload
                    // below uses the full path.
                    String filename = fileFullPath.substring(fileFullPath.lastIndexOf(File.separator) + 1);
                    CustomLog.d(TAG, "IMAGE_ROTATE_JOB_DONE , "+fileFullPath);

                    // Outgoing (false) row of type 11, the type this class uses for sent pictures.
                    ChatContent Info = new ChatContent(false, 11, filename);
                    mChatAdapter.add(Info);
                    mChatAdapter.notifyDataSetChanged();
                    CustomLog.d(TAG,"setSelection 5");
                    mChatListView.setSelection(mChatAdapter.getCount());
                    DBHelper.getInstance().saveChatArchive(mUserCallNumber, Info);

                    // Inserts the last-chat row when this friend has none yet, and updates it
                    // otherwise.
                    if (DBHelper.getInstance().isInserted("LastChatHistory", mUserCallNumber) == DBHelper.NO_DATA) {
                        DBHelper.getInstance().insertLastChat(mUserCallNumber, Info);
                    } else {
                        DBHelper.getInstance().updateLastChat(mUserCallNumber, Info);
                    }

                    // The upload starts only after the row is shown and archived, so the local row
                    // exists whatever the upload result turns out to be.
                    sendFileMessage(mUserCallNumber, fileFullPath, ArgoConstants.TransFileSubType.TRANS_TYPE_IMAGE.ordinal());
                    break;
            }

            return false;
        }
    });

    /**
     * Sets the header picture from thumbnail bytes delivered for ucn. Null or empty bytes, a
     * finishing or destroyed activity, or bytes for another call number are ignored, so a late
     * thumbnail for a different friend cannot replace this header. A null decode result also
     * leaves the default picture in place.
     */
    private void applyThumb(String ucn, RadiusImageView v, byte[] thumbBytes) {
        if (thumbBytes == null || thumbBytes.length == 0 || isFinishing() || isDestroyed())
            return;
        if (!ucn.equals(mUserCallNumber)) return;
        Bitmap bitmap = Utils.createThumbnail(thumbBytes);
        if (bitmap != null) v.setImageBitmap(bitmap);
    }
    /**
     * Logs the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS broadcasts. A null intent or a missing
     * reason is skipped.
     */
    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {

        final static String SYSTEM_DIALOG_REASON_KEY = "reason";
        final static String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final static String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if (intent == null)
                return;
            action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                if (reason != null) {
                    CustomLog.e(TAG, "receive action:"+action+",reason:"+reason);
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    }
                }
            }
        }
    };

    /**
     * Static entry point for thumbnail callbacks held outside the activity. It only forwards to
     * applyThumb, which makes all the checks.
     */
    public static void forwardThumbLoaded(ChatDialogActivity activity, String ucn, RadiusImageView v, byte[] thumb) {
        activity.applyThumb(ucn, v, thumb);
    }

    /**
     * Registers mBroadCastReceiver for close-system-dialogs broadcasts. From API 31 the flagged
     * overload is used with RECEIVER_EXPORTED, which declares the receiver open to broadcasts from
     * outside the app.
     */
    private void initBroadCastReciver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            registerReceiver(mBroadCastReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mBroadCastReceiver, filter);
        }
        mReceiverRegistered = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isMainSubActivity = true;
        super.onCreate(savedInstanceState);
        // If super.onCreate has already called finish, no views are built and no receiver is
        // registered.
        if (isFinishing()) {
            return;
        }

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input and the latest
        // messages stay visible. STATE_HIDDEN keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.dialog_activity_chat);
        CustomLog.e("ARGO", "chat Start");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Keeps the chat out of the recent-apps preview.
            setRecentsScreenshotEnabled(false);
        }

        // Must run after setContentView because it looks up every view by id. It can end the
        // activity early when the friend is unknown.
        initComponent();

        initBroadCastReciver();
    }

    /**
     * Shared by both touch handlers, so touching the list or the drawer closes the keyboard.
     */
    private void hideKeyboard() {
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private void initComponent() {
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // Creates the DBHelper singleton if it does not exist yet, since everything below reads
        // from it.
        if (DBHelper.getInstance() == null) {
            DBHelper.setInstance(this);
        }

        mUserCallNumber = getIntent().getStringExtra("userCallNumber");
        userInfo = DBHelper.getInstance().getUser(mUserCallNumber);

        // An unknown call number ends the screen here, before the adapter and listeners exist;
        // onBackPressedCompat copes with the null adapter.
        if (userInfo == null) {
            Utils.showSimpleToast(this,R.string.LN_FRIEND_FAIL_ADD);
            onBackPressedCompat();
            return;
        }

        CustomLog.e("ARGO", "ChatDialog initComponent : " + mUserCallNumber + " , " + userInfo.toString());

        // The adapter receives the friend's display name with app type as its second argument.
        mChatAdapter = new ChattingAdapter(this, userInfo.getUserNameWithAppType(), android.R.layout.simple_list_item_1);
        mChatAdapter.setChatItemListener(new ChatItemActionListener(this));

        mChatListView = (ListView) findViewById(R.id.chat_listview);
        mChatListView.setAdapter(mChatAdapter);
        mChatListView.setOnTouchListener(new ChatTouchListener(this , 1));

        // CHAT TITLE AND USER INFO
        TextView userNameView = (TextView) findViewById(R.id.chat_profile_user_name);
        // Team accounts show a fixed team title and no country row.
        if (ArgoConstants.isArgoTeam(userInfo.getUserCallNumber())) {
            userNameView.setText(getString(R.string.team_name));
            findViewById(R.id.country_layer).setVisibility(View.GONE);
        } else {
            userNameView.setText(userInfo.getUserNameWithAppType());
        }

        findViewById(R.id.chat_title_menu).setOnClickListener(onClickListener);
        findViewById(R.id.chat_title_back).setOnClickListener(onClickListener);

        findViewById(R.id.chat_profile_container).setOnClickListener(new ChatClickListener(this , 2));

        RadiusImageView profileImage = (RadiusImageView) findViewById(R.id.chat_profile_user_image);
        // The default picture for the friend's gender is set first, so the header has a picture
        // until, or unless, a thumbnail is applied.
        profileImage.setImageDrawable(getResources().getDrawable(GlobalApplication.getDefaultProfileResId(userInfo.getGenderCode())));

        // The postback is given this call number and the image view, which applyThumb later
        // compares against mUserCallNumber and fills.
        ProfileImageCache.getThumb(mUserCallNumber,
                new ProfileThumbPostback(this, mUserCallNumber, profileImage, 2));

        ImageView countryImage = (ImageView) findViewById(R.id.chat_profile_country_image);
        // The flag drawable is looked up from the friend's country code through FlagData, then
        // loaded by Glide and fitted to the view.
        FlagData.Country country = FlagData.valueOf(userInfo.getCountryCode());
        DrawableTypeRequest<Integer> countryRequest = Glide.with(this).load(country.getDrawableId());
        countryRequest.fitCenter();
        countryRequest.into(countryImage);

        // CHATTING VIEW
        findViewById(R.id.send_content_image).setOnClickListener(onClickListener);
        // The file attach button is hidden, so in this layout the picture button is the only
        // attachment entry.
        findViewById(R.id.send_content_file).setVisibility(View.GONE);
        mEditText = (EditText) findViewById(R.id.chat_edit_text);
        findViewById(R.id.btn_send_message).setOnClickListener(onClickListener);

        findViewById(R.id.bound_content_send).setOnClickListener(onClickListener);

        // Any row in BeCutoutTable for this friend marks the chat as cut out. This is read once
        // per screen, not before each send.
        if (DBHelper.getInstance().isInserted("BeCutoutTable", mUserCallNumber) != DBHelper.NO_DATA) {
            isBeCutout = true;
        }

        // PROFILE VIEW
        TextView currentTimeView = findViewById(R.id.chat_profile_current_time);
        // Shows the friend's local time as HH:mm once, at setup, and never refreshes it. An empty
        // id hides the view, and an id that TimeZone does not know falls back to GMT.
        String timeZoneId = userInfo.getTimezone();
        if (TextUtils.isEmpty(timeZoneId)) {
            currentTimeView.setVisibility(View.GONE);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            currentTimeView.setText(sdf.format(new Date()));
        }

        // Registers for live messages from MainActivity; onDestroy removes the listener.
        MainActivity.addChattingListener(chattingListener);

        // SIDE MENU
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Input is disabled while the side menu is open and enabled again when it closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_open, R.string.navigation_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                mEditText.setEnabled(true);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                mEditText.setEnabled(false);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mDrawerLayout.setOnTouchListener(new ChatTouchListener(this , 0));

        ((RecyclerView) findViewById(R.id.slide_menu_container)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        findViewById(R.id.slide_menu_back_btn).setOnClickListener(onClickListener);
        findViewById(R.id.slide_menu_back_with_cutout).setOnClickListener(onClickListener);

        // For team accounts both exit buttons are hidden. Input and send are disabled only when
        // the user's call number equals one fixed literal.
        if(ArgoConstants.isArgoTeam(mUserCallNumber)) {
            findViewById(R.id.slide_menu_back_btn).setVisibility(View.GONE);
            findViewById(R.id.slide_menu_back_with_cutout).setVisibility(View.GONE);
            boolean isMySelf = userInfo.getUserCallNumber().equals("YYYYYYYY") ? true : false;
            findViewById(R.id.chat_edit_text).setEnabled(!isMySelf);
            findViewById(R.id.btn_send_message).setEnabled(!isMySelf);
        }

        Switch translateSwitch = (Switch) findViewById(R.id.translate_switch);
        // This listener is attached before the setChecked call below, so the checked state set
        // from code also sets isTranslateChecked.
        translateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isTranslateChecked = b;
            }
        });

        try {
            // Translation is offered, and turned on, only when the friend has a language code that
            // differs from ArgoConstants.LANGUAGE_CODE. Any exception here is only logged, which
            // leaves the switch as the layout defines it.
            if (userInfo.getLanguageCode() != null && !ArgoConstants.LANGUAGE_CODE.equals(userInfo.getLanguageCode())) {
                findViewById(R.id.translate_switch).setEnabled(true);
                ((Switch)findViewById(R.id.translate_switch)).setChecked(true);
            } else {
                findViewById(R.id.translate_switch).setEnabled(false);
                isTranslateChecked = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Without a friend record the room becomes read-only. Otherwise the request banner, the
        // alarm state and the approval buttons are set up from the record.
        FriendItem friendItem = DBHelper.getInstance().getFriendUser(mUserCallNumber);
        if (friendItem == null) {
            setReadOnlyRoom();
        } else {
            // Accept & Request

            if (friendItem.getRelationStatus() == ArgoConstants.FriendRequestSubType.RECV.ordinal() && !ArgoConstants.isArgoTeam(userInfo.getUserCallNumber())) {
                // The banner text is the received-request sentence filled with the friend's name,
                // then a space and the LN_FRIEND_ACCEPT text.
                String sourceText = String.format(getString(R.string.LN_FRIEND_RECV_FRIEND), userInfo.getUserName());
                StringBuilder sb = new StringBuilder(sourceText);
                sb.append(" ").append(getString(R.string.LN_FRIEND_ACCEPT));
                TextView acceptText = ((TextView)findViewById(R.id.chat_addfriend_text));
                acceptText.setText(sb.toString());
                findViewById(R.id.chat_addfriend_view).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.chat_addfriend_view).setVisibility(View.GONE);
            }

            Switch alarmSwitch = (Switch) findViewById(R.id.alarm_switch);
            alarmSwitch.setOnClickListener(onClickListener);
            // The alarm is stored as the string "true" or "false". Any other value leaves
            // isAlarmOn at its default of false.
            if (friendItem.getAlarm().equals("true")) {
                isAlarmOn = true;
            } else if (friendItem.getAlarm().equals("false")) {
                isAlarmOn = false;
            }
            alarmSwitch.setChecked(isAlarmOn);

            findViewById(R.id.chat_approval).setOnClickListener(new ChatClickListener(this,0));
            findViewById(R.id.chat_disapproval).setOnClickListener(new ChatClickListener(this,1));
        }

    }

    /**
     * Hides the input, both switches and the cut-out exit. Only a status of LEAVE or SUSPEND shows
     * a text-only banner and removes the profile click; any other status just hides the banner.
     */
    private void setReadOnlyRoom() {
        findViewById(R.id.chat_container).setVisibility(View.GONE);

        findViewById(R.id.alarm_switch).setVisibility(View.GONE);
        findViewById(R.id.translate_switch).setVisibility(View.GONE);
        findViewById(R.id.slide_menu_back_with_cutout).setVisibility(View.GONE);

        // 0 means no banner message applies.
        int messageId = 0;
        if ("LEAVE".equals(userInfo.getUserStatus())) {
            messageId = R.string.LN_FRIEND_LEAVE_USER;
        } else if ("SUSPEND".equals(userInfo.getUserStatus())) {
            messageId = R.string.LN_FRIEND_STOP_USER;
        }

        if (messageId == 0) {
            findViewById(R.id.chat_addfriend_view).setVisibility(View.GONE);
            return;
        }

        TextView acceptText = ((TextView)findViewById(R.id.chat_addfriend_text));
        acceptText.setText(messageId);

        findViewById(R.id.chat_addfriend_divider).setVisibility(View.GONE);
        findViewById(R.id.chat_addfriend_buttons).setVisibility(View.GONE);
        findViewById(R.id.chat_addfriend_view).setVisibility(View.VISIBLE);

        // With the listener removed, tapping the header no longer opens the profile of a departed
        // or suspended user.
        findViewById(R.id.chat_profile_container).setOnClickListener(null);
    }

    /**
     * Static entry point that lets click listeners outside this class open the profile.
     */
    public static void forwardProfileClick(ChatDialogActivity self, View v) { self.openUserProfile(v); }

    private void openUserProfile(View view) {
        Intent intent = new Intent(this, UserProfileDialogActivity.class);
        // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user leaving, so
        // onUserLeaveHint is not called on this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("userCallNumber", mUserCallNumber);
        intent.putExtra("isChat", true);
        startActivity(intent);
    }

    /**
     * Loads the first FIRST_CHAT_LOAD_SIZE rows and appends them in the order returned; rows of
     * type 15 and 16 show localized strings instead of their stored text. totalChatCount becomes
     * 50 whenever any rows come back, even fewer; for example, 12 rows still set it to 50. The
     * method then jumps to the last row and tells MainActivity's fragment that this chat was
     * opened.
     */
    private void loadChatArchive()
    {
        ArrayList<ChatContent> archiveList = DBHelper.getInstance().loadChatArchiveLimited(0, FIRST_CHAT_LOAD_SIZE, mUserCallNumber);

        if (archiveList != null && !archiveList.isEmpty()) {
            for (ChatContent item : archiveList) {
                if (item.getType() == 15) {
                    item.setMsg(getString(R.string.LN_FRIEND_DIRECTCALL_CANCEL));
                } else if (item.getType() == 16) {
                    item.setMsg(getString(R.string.LN_FRIEND_DIRECTCALL_REJECT));
                }

                mChatAdapter.add(item);
            }

            totalChatCount = FIRST_CHAT_LOAD_SIZE;
        }

        CustomLog.d(TAG,"setSelection 3");
        mChatListView.setSelection(mChatAdapter.getCount());

        // MainActivity may not exist, so the notice is skipped when getThis returns null.
        MainActivity activity = MainActivity.getThis();
        HashMap<String, Object> messageMap = new HashMap<String, Object>();
        messageMap.put("userCallNumber", mUserCallNumber);
        if (activity != null) {
            activity.sendMessageToFragment(12, FragmentMessage.OPEN_CHAT, messageMap);
        }
    }

    /**
     * Answers a received request with ACCEPT. Only after the server succeeds are the local
     * relation and friend status updated, an acceptance notice sent over XMPP, and MainActivity
     * told to add the user. A 403 or 404 shows the stop or leave string; other failures get only
     * the base handling.
     */
    private void addRequestApproval() {
        RequestParams params = new RequestParams();

        String reqStatus = ArgoConstants.FriendRequestSubType.ACCEPT.name();
        params.add("friendRequestStatusCode", reqStatus);

        ApiHelper.getInstance().responseAddFriend(mUserCallNumber, params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d("ARGO", "userAddFriend CALL");

                DBHelper.getInstance().updateFriendRelation(mUserCallNumber, ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());
                FriendItem dbFriend = DBHelper.getInstance().getFriendUser(mUserCallNumber);
                dbFriend.setFriendStatusCode("NORMAL");
                DBHelper.getInstance().updateFriendUser(dbFriend);

                // The notice is built from the friend's language resources, so it reads in the
                // recipient's language, with this user's name filled in.
                String responseMsg = String.format(Utils.getLocalizedResources(ChatDialogActivity.this,
                        Utils.safeLocale(userInfo.getLanguageCode())).getString(R.string.LN_FRIEND_RECV_ACCEPT),
                        ArgoConstants.MY_USER_INFO.getUserName());

                sendFriendRelationMessage(mUserCallNumber, responseMsg, ArgoConstants.FriendRequestSubType.ACCEPT);

                HashMap<String, Object> messageMap = new HashMap<>();
                messageMap.put("userCallNumber", mUserCallNumber);

                MainActivity activity = MainActivity.getThis();
                if (activity != null) {
                    activity.sendMessageToFragment(11, FragmentMessage.ADD_USER, messageMap);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (statusCode == 403) {
                    Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_FRIEND_STOP_USER);
                } else if (statusCode == 404) {
                    Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_FRIEND_LEAVE_USER);
                }
            }
        });
    }

    /**
     * Answers with IGNORE. On success it stores IGNORE locally and sends a relation message with
     * empty text; failures are handled as in addRequestApproval.
     */
    private void addRequestDisapproval() {
        RequestParams params = new RequestParams();

        String reqStatus = ArgoConstants.FriendRequestSubType.IGNORE.name();
        params.add("friendRequestStatusCode", reqStatus);

        ApiHelper.getInstance().responseAddFriend(mUserCallNumber, params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d("ARGO", "userAddFriend CALL");

                DBHelper.getInstance().updateFriendRelation(mUserCallNumber, ArgoConstants.FriendRequestSubType.IGNORE.ordinal());

                sendFriendRelationMessage(mUserCallNumber, "", ArgoConstants.FriendRequestSubType.IGNORE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (statusCode == 403) {
                    Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_FRIEND_STOP_USER);
                } else if (statusCode == 404) {
                    Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_FRIEND_LEAVE_USER);
                }
            }
        });
    }

    /**
     * One shared listener for the plain buttons; it dispatches on the view id.
     */
    private final View.OnClickListener onClickListener = new ChatViewClickListener(this);

    /**
     * Tells MainActivity's fragment to cut this friend out, then finishes with result code 2022,
     * carrying the call number and the isEmpty extra. It is package-private so
     * ChatViewClickListener can call it once the exit is confirmed.
     */
    final void backWithCutout() {
        HashMap<String, Object> messageMap = new HashMap<String, Object>();
        messageMap.put("userCallNumber", mUserCallNumber);
        MainActivity activity = MainActivity.getThis();
        if (activity != null) {
            activity.sendMessageToFragment(11, FragmentMessage.CUTOUT, messageMap);
        }

        Intent intent = new Intent();
        intent.putExtra("userCallNumber", mUserCallNumber);
        intent.putExtra("isEmpty", !mChatAdapter.isEmpty());
        setResult(2022, intent);
        finish();
    }

    /**
     * Builds the exit confirmation. It is cancelable and carries the message text.
     */
    final AlertDialog makeAlertDialog(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.LN_CHAT_EXIT), okListener);
        builder.setNegativeButton(getString(R.string.LN_CANCEL), new DialogButtonListener(2));
        builder.setMessage(message);
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Static entry point into the private approval handler.
     */
    public static void forwardApprovalClick(ChatDialogActivity self, View view) {
        self.onApprovalClick(view);
    }

    /**
     * Hides the banner first, so it cannot be tapped again. A stored relation of RECV accepts that
     * request; any other relation sends a new friend request through userAddFriend.
     */
    private void onApprovalClick(View view) {
        findViewById(R.id.chat_addfriend_view).setVisibility(View.GONE);
        if (DBHelper.getInstance().getFriendRelation(mUserCallNumber) != ArgoConstants.FriendRequestSubType.RECV.ordinal()) {
            userAddFriend();
        } else {
            addRequestApproval();
        }
    }

    public static void forwardDisapprovalClick(ChatDialogActivity self, View view) {
        self.onDisapprovalClick(view);
    }

    /**
     * Hides the banner and declines the request through the API.
     */
    private void onDisapprovalClick(View view) {
        findViewById(R.id.chat_addfriend_view).setVisibility(View.GONE);
        addRequestDisapproval();
    }

    /**
     * Static entry points that let touch listeners outside the class reach the private handlers.
     */
    public static boolean forwardListTouch(ChatDialogActivity self, View view, MotionEvent event) {
        return self.onListTouch(view, event);
    }

    public static boolean forwardDrawerTouch(ChatDialogActivity self, View view, MotionEvent event) {
        return self.onDrawerTouch(view, event);
    }

    /**
     * Returning false leaves the touch unconsumed, so list scrolling and drawer gestures still
     * work after the keyboard is hidden.
     */
    private boolean onListTouch(View view, MotionEvent event) {
        hideKeyboard();
        return false;
    }

    private boolean onDrawerTouch(View view, MotionEvent event) {
        hideKeyboard();
        return false;
    }

    /**
     * Loads older history when the first visible row is within the top three.
     */
    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // No visible rows means nothing is laid out yet, so no load is tried.
            if (visibleItemCount == 0)
                return;

            // A firstVisibleItem of 0, 1 or 2 starts a load, unless one is already running.
            if (firstVisibleItem < 3 && !isScrolling) {
                synchronized (threadLock) {
                    isScrolling = true;
                    // Passes the number of rows already in the list and twice totalChatCount. For
                    // example, after a first page of 50 with 50 rows shown, the call is (50, 100).
                    // If that returns 100 rows, totalChatCount becomes 150 and the next call is
                    // (150, 300).
                    ArrayList<ChatContent> chatHistory = DBHelper.getInstance().loadChatArchiveLimited(totalItemCount, totalChatCount * 2, mUserCallNumber);

                    if (chatHistory != null && !chatHistory.isEmpty()) {
                        // Walking from last to first while inserting at index 0 keeps the page's
                        // own order at the top. For example, a page [a, b, c] inserts c, then b,
                        // then a, which leaves a first.
                        for (int i = chatHistory.size() -1; i >= 0; i--) {
                            ChatContent item = chatHistory.get(i);
                            if (item.getType() == 15) {
                                item.setMsg(getString(R.string.LN_FRIEND_DIRECTCALL_CANCEL));
                            } else if (item.getType() == 16) {
                                item.setMsg(getString(R.string.LN_FRIEND_DIRECTCALL_REJECT));
                            }

                            mChatAdapter.insert(item, 0);
                        }

                        // Selecting the row at the page size keeps the old top row in view: with
                        // 20 rows inserted, the former first row is now at index 20.
                        mChatListView.setSelection(chatHistory.size());
                        totalChatCount = mChatAdapter.getCount();
                    }

                    isScrolling = false;
                }
            }
        }

    };

    /**
     * Each callback compares the given call number and drops items that belong to other chats.
     * Matching items go to mHandler as incoming (true) rows, so the adapter changes on the
     * handler's thread.
     */
    private final MainActivity.ChattingListener chattingListener = new MainActivity.ChattingListener() {

        @Override
        public String getUserCallNumber() {
            // Reports which friend this screen shows.
            return mUserCallNumber;
        }

        @Override
        public void recvChatMsg(String userCallNumber, String chatContent) {
            if (!userCallNumber.equals(mUserCallNumber)) {
                return;
            }

            Message msg = new Message();
            msg.what = UPDATE_CHAT_UI;
            // Incoming text uses type 10, the same type as sent text.
            msg.obj = new ChatContent(true, 10, chatContent);
            mHandler.sendMessage(msg);
        }

        @Override
        public void recvFile(String userCallNumber, String fileUrl, int type) {
            if (!userCallNumber.equals(mUserCallNumber)) {
                return;
            }

            Message msg = new Message();
            msg.what = UPDATE_CHAT_UI;
            // File messages keep the type and URL given by the caller.
            msg.obj = new ChatContent(true, type, fileUrl);
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * syncState runs after state restore, so the drawer indicator matches the drawer. The scroll
     * listener is attached only after the first page is loaded and the list has jumped to its end,
     * so that first fill cannot start an older-history load.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mDrawerToggle.syncState();

        loadChatArchive();
        mChatListView.setOnScrollListener(onScrollListener);
    }

    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);
        // The drawer toggle needs configuration changes to redraw its indicator.
        mDrawerToggle.onConfigurationChanged(config);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item that opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the new alarm flag as "true" or "false"; the local friend record changes only after
     * the server accepts. On failure, FriendCleaner looks at the error first, and if it returns
     * true nothing else happens; otherwise a 403 shows the bad-network string.
     */
    final void changeFriendAlarmStatus(boolean bFlag) {
        RequestParams params = new RequestParams();
        params.add("alarm", bFlag ? "true":"false");

        ApiHelper.getInstance().changeFriendAlarmStatus(mUserCallNumber, params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d("ARGO", "userAddFriend CALL");

                FriendItem item = DBHelper.getInstance().getFriendUser(mUserCallNumber);
                item.setAlarm(bFlag ? "true":"false");
                DBHelper.getInstance().updateFriendUser(item);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);

                if (FriendCleaner.onFriendApiFailure(mUserCallNumber, statusCode, responseBody))
                    return;

                if (statusCode == 403) {
                    Toast.makeText(ChatDialogActivity.this, getString(R.string.LN_LOGIN_NETWORK_BAD), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Chooses between a translated send and a plain send. Translation needs this user's language
     * code, a friend language that differs from it, and the switch on. If reading either code
     * throws, for example when MY_USER_INFO is null, srcLang stays null and the text goes out
     * untranslated.
     */
    final void checkTranslate(String message) {
        String targetLang = null;
        String srcLang = null;

        try {
            srcLang = ArgoConstants.MY_USER_INFO.getLanguageCode();
            targetLang = userInfo.getLanguageCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (srcLang != null && !srcLang.equals(targetLang) && isTranslateChecked) {
            translateMessage(message, targetLang, srcLang);
        } else {
            sendChatMessage(mUserCallNumber, message);
        }
    }

    /**
     * Reads data.translations[0].translatedText from the response body. It returns null for a null
     * body or for JSON without that path, so the caller falls back to the original text.
     */
    private static String parseTranslatedText(byte[] bytes)
    {
        if (bytes == null) return null;
        try {
            JSONObject json = new JSONObject(new String(bytes));
            return json.getJSONObject("data").getJSONArray("translations").
                    getJSONObject(0).getString("translatedText");
        } catch(JSONException ex) {
            CustomLog.e("ARGO", "translate response parse failed: " + ex); return null;
        }
    }

    /**
     * Each outcome sends exactly one message. When the translation differs from the original, the
     * message is the original, then a fixed separator character, then the translation. When the
     * translation matches the original, is missing, or the request fails, only the original is
     * sent.
     */
    private void translateMessage(String message, String targetLang, String srcLang) {
        ApiHelper.getInstance().translateMessage(message, targetLang, srcLang, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String translatedMsg = parseTranslatedText(responseBody);
                CustomLog.d("ARGO", "testTranslate CALL : " + translatedMsg);

                if (translatedMsg != null) {
                    if (!message.equals(translatedMsg))
                        sendChatMessage(mUserCallNumber, message + '\u11A0' + translatedMsg);
                    else
                        sendChatMessage(mUserCallNumber, message);
                }
                else {
                    sendChatMessage(mUserCallNumber, message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);

                sendChatMessage(mUserCallNumber, message);
            }
        });
    }

    /**
     * Sends a friend request with no extra parameters. On success it stores ACCEPT locally, marks
     * the friend NORMAL, sends the same localized acceptance notice as addRequestApproval, and
     * tells MainActivity to add the user.
     */
    private void userAddFriend() {
        CustomLog.d("ARGO", "userAddFriend CALL");

        ApiHelper.getInstance().userAddFriend(userInfo.getUserCallNumber(), null, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                DBHelper.getInstance().updateFriendRelation(mUserCallNumber, ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());

                FriendItem dbFriend = DBHelper.getInstance().getFriendUser(mUserCallNumber);
                dbFriend.setFriendStatusCode("NORMAL");
                DBHelper.getInstance().updateFriendUser(dbFriend);

                String responseMsg = String.format(Utils.getLocalizedResources(ChatDialogActivity.this,
                        Utils.safeLocale(userInfo.getLanguageCode())).getString(R.string.LN_FRIEND_RECV_ACCEPT),
                        ArgoConstants.MY_USER_INFO.getUserName());

                sendFriendRelationMessage(mUserCallNumber, responseMsg, ArgoConstants.FriendRequestSubType.ACCEPT);

                HashMap<String, Object> messageMap = new HashMap<String, Object>();
                messageMap.put("userCallNumber", mUserCallNumber);

                MainActivity activity = MainActivity.getThis();
                if (activity != null) {
                    activity.sendMessageToFragment(11, FragmentMessage.ADD_USER, messageMap);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (statusCode == 403) {
                    Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_FRIEND_STOP_USER);
                } else if (statusCode == 404) {
                    Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_FRIEND_LEAVE_USER);
                }
            }
        });
    }

    /**
     * Stores an outgoing text row of type 10 in the archive, inserts or updates the last-chat row,
     * and posts the item to mHandler for display, so the message appears whether or not it is sent
     * afterwards.
     */
    private void saveChatMessage(String message)
    {
        ChatContent Info = new ChatContent(false, 10, message);
        DBHelper.getInstance().saveChatArchive(mUserCallNumber, Info);

        if (DBHelper.getInstance().isInserted("LastChatHistory", mUserCallNumber) == DBHelper.NO_DATA) {
            DBHelper.getInstance().insertLastChat(mUserCallNumber, Info);
        } else {
            DBHelper.getInstance().updateLastChat(mUserCallNumber, Info);
        }

        Message msg = new Message();
        msg.what = UPDATE_CHAT_UI;
        msg.obj = Info;
        mHandler.sendMessage(msg);
    }

    /**
     * Always saves and shows the message first. The relation is read from DBHelper on every call;
     * a cut-out chat or a RES_IGNORE relation stops before the network, and without MY_USER_INFO a
     * retry toast is shown instead of sending.
     */
    private void sendChatMessage(final String userCallNumber, final String message) {
        saveChatMessage(message);

        isResIgnore = (DBHelper.getInstance().getFriendRelation(mUserCallNumber) == ArgoConstants.FriendRequestSubType.RES_IGNORE.ordinal()) ? true : false;

        if (isBeCutout || isResIgnore) {
            return;
        }

        if (ArgoConstants.MY_USER_INFO != null) {
            ChatXMPP.getInstance().sendMsg(userCallNumber, message, ArgoConstants.MY_USER_INFO.getUserName());
        } else {
            Utils.showSimpleToast(this, R.string.LN_RETRY);
        }
    }

    /**
     * Uploads the file, then announces it over XMPP with the returned fileUUID and the downloadUrl
     * when the response has one. Pictures get a notice in the friend's language with this user's
     * name, files a fixed text, and any other type an empty text.
     */
    private void sendFileMessage(final String reciever, final String filePath, final int type)
    {
        try{
            File file = new File(filePath);
            RequestParams params = new RequestParams();
            params.put("file", file);

            FileTransferHelper.getInstance().fileUpload(params, new CallbackHandler(this) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                    // A response without fileUUID, or one that is not JSON, throws inside this try
                    // and is only logged, so no XMPP message goes out.
                    String resultString = new String(result);
                    CustomLog.e("ARGO", "File Upload result : "+resultString);
                    try{
                        JSONObject resJson = new JSONObject(resultString);
                        String fileUUID = resJson.getString("fileUUID");
                        String responseMsg = "";
                        String downloadUrl = null;
                        if (resJson.has("downloadUrl")) {
                            downloadUrl = resJson.getString("downloadUrl");
                        }

                        if (type == ArgoConstants.TransFileSubType.TRANS_TYPE_IMAGE.ordinal()) {
                            responseMsg = String.format(Utils.getLocalizedResources(ChatDialogActivity.this, Utils.safeLocale(userInfo.getLanguageCode())).getString(R.string.LN_CHAT_RECV_IMAGE2), ArgoConstants.MY_USER_INFO.getUserName());
                        } else if (type == ArgoConstants.TransFileSubType.TRANS_TYPE_FILE.ordinal()) {
                            responseMsg = "file send String";
                        }
                        ChatXMPP.getInstance().sendFileMsg(reciever, type, fileUUID, responseMsg, downloadUrl);
                    }catch(Exception e){ e.printStackTrace(); }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] result, Throwable error) {
                    super.onFailure(statusCode, headers, result, error);
                    Toast.makeText(getApplicationContext(), getString(R.string.LN_RETRY), Toast.LENGTH_SHORT).show();
                }
            });
        } catch(FileNotFoundException e){
            // RequestParams.put throws this when the file does not exist, so the upload never
            // starts.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "file not found.", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendFriendRelationMessage(final String userCallNumber, final String message, ArgoConstants.FriendRequestSubType type) {
        // The relation change is sent with the type's ordinal as its code.
        ChatXMPP.getInstance().sendFriendRelationMsg(userCallNumber, message, type.ordinal());
    }

    /**
     * A grant runs the matching picker again; a denial or an empty result does nothing more. Other
     * request codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SELECT_PICTURE_PERMISSION:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickFromGallery();
                    }
                }
                break;
            case REQUEST_SELECT_FILE_PERMISSION:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickFromStorage();
                    }
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * From API 33 the system photo picker is launched through pickMedia, with no permission
     * needed, and its result goes to the callback registered with pickMedia. Older versions first
     * need READ_EXTERNAL_STORAGE, then use an image chooser whose result arrives in
     * onActivityResult as REQUEST_SELECT_PICTURE.
     */
    final void pickFromGallery() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ActivityResultLauncher<PickVisualMediaRequest> listener = pickMedia;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                    || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
                    && SdkExtensions.getExtensionVersion(android.os.Build.VERSION_CODES.R) >= 2) {
                MediaStore.getPickImagesMaxLimit();
            }
            PickVisualMediaRequest.Builder request = new PickVisualMediaRequest.Builder();
            request.setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                    || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
                    && SdkExtensions.getExtensionVersion(android.os.Build.VERSION_CODES.R) >= 2) {
                MediaStore.getPickImagesMaxLimit();
            }
            // This replaces the ImageAndVideo type set above, so only images are offered.
            request.setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE);
            // androidx.activity 1.6.0's request has no default-tab option: the picker opens on its photos tab.
            listener.launch(request.build());
        } else {
            // Without the permission, the request is made and the method returns; a later grant
            // calls this method again.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "Storage read permission is needed to pick files.", REQUEST_SELECT_PICTURE_PERMISSION);
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The chooser wraps the intent so the user picks which app supplies the picture.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_SELECT_PICTURE);
            }
        }
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity is started.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new DialogActionListenerWrap(this));

    /**
     * The side menu's click listener (ChatViewClickListener): the exit dialogs' buttons come back to
     * it through ChatDialogClickListener.
     */
    public interface BackPressCallback {
        /**
         * Casts to ChatViewClickListener, so only that class may be passed as self; any other
         * implementer throws ClassCastException.
         */
        static void forwardBackWithCutoutConfirm(BackPressCallback self, DialogInterface dialog, int which) {
            ChatViewClickListener.forwardBackWithCutoutConfirm((ChatViewClickListener) self, dialog, which);
        }

        static void forwardExitConfirm(BackPressCallback self, DialogInterface dialog, int which) {
            ChatViewClickListener.forwardExitConfirm((ChatViewClickListener) self, dialog, which);
        }
    }

    /**
     * The chat rows' action listener (ChatItemActionListener): the expired-image toast is posted
     * back to it through DeferredActionRunnable.
     */
    public interface ImageLoadCallback {
        /**
         * Casts to ChatItemActionListener, so only that class may be passed as self; any other
         * implementer throws ClassCastException.
         */
        static void forwardImageExpiredToast(ImageLoadCallback self) {
            ChatItemActionListener.forwardImageExpiredToast((ChatItemActionListener) self);
        }
    }

    /**
     * Static entry point for a picked picture; it forwards to onPictureSelected.
     */
    public static void forwardNewPicture(ChatDialogActivity activity, Uri uri) {
        activity.onPictureSelected(uri);
    }

    /**
     * A null uri sends nothing but still toggles the attachment menu. The toggle goes through
     * runOnUiThread because it changes views.
     */
    private void onPictureSelected(Uri uri)
    {
        if (uri != null) {
            sendSelectedPicture(uri);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toggleSubMenu();
            }
        });
    }

    public static void forwardImageSendFailure(ChatDialogActivity activity) {
        activity.showImageSendFailure();
    }

    /**
     * Skips the toast once the activity is finishing or destroyed.
     */
    private void showImageSendFailure() {
        if (!isFinishing() && !isDestroyed())
            Utils.showSimpleToast(this, R.string.LN_CHAT_IMAGE_SEND_FAIL);
    }

    private void prepareImage(Uri uri) {
        Context appCtx = getApplicationContext();
        // Starts one new thread per picture, so encoding stays off the caller's thread.
        new Thread(new ImageBuildRunnable(this, appCtx, uri, 3)).start();
    }

    public static void forwardPrepareImage(ChatDialogActivity activity, Context context, Uri uri)
        { activity.encodeAndSend(context, uri); }

    /**
     * Encodes the picked picture through ChatImageEncoder. A null path is reported through a
     * DeferredActionRunnable on the UI thread. A real path goes to mHandler as
     * IMAGE_ROTATE_JOB_DONE, which shows, archives and uploads it. Both results go back through
     * runOnUiThread or mHandler, so this method may run on a worker thread.
     */
    private void encodeAndSend(Context context, Uri uri)
    {
        String imagePath = ChatImageEncoder.encode(context, uri);
        if (imagePath == null) {
            runOnUiThread(new DeferredActionRunnable(11, this));
        } else {
            Message message = new Message();
            message.what = IMAGE_ROTATE_JOB_DONE;
            message.obj = imagePath;

            mHandler.sendMessage(message);
        }
    }

    /**
     * Checks the relation before any encoding starts. Cut-out or RES_IGNORE chats, and any
     * relation other than ACCEPT or RES_ACCEPT, get the cannot-send toast instead.
     */
    private void sendSelectedPicture(Uri uri) {
        int userRelation = DBHelper.getInstance().getFriendRelation(mUserCallNumber);

        isResIgnore = (userRelation == ArgoConstants.FriendRequestSubType.RES_IGNORE.ordinal()) ? true : false;
        if (isBeCutout || isResIgnore) {
            Utils.showSimpleToast(this, R.string.LN_CHAT_CANNOT_SEND_FILE);
        } else {
            if (userRelation == ArgoConstants.FriendRequestSubType.ACCEPT.ordinal() || userRelation == ArgoConstants.FriendRequestSubType.RES_ACCEPT.ordinal()) {
                prepareImage(uri);
            } else {
                Utils.showSimpleToast(this, R.string.LN_CHAT_CANNOT_SEND_FILE);
            }
        }
    }

    /**
     * Needs READ_MEDIA_VIDEO from API 33 and READ_EXTERNAL_STORAGE below that. When the permission
     * is missing, it requests it and returns, and a grant calls this method again. The chooser
     * accepts any type, local files only, and its result arrives in onActivityResult as
     * REQUEST_SELECT_FILE.
     */
    final void pickFromStorage(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_MEDIA_VIDEO, "Storage read permission is needed to pick files.", REQUEST_SELECT_FILE_PERMISSION);
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "Storage read permission is needed to pick files.", REQUEST_SELECT_FILE_PERMISSION);
                return;
            }
        }


        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        startActivityForResult(Intent.createChooser(intent, "Select a file"),REQUEST_SELECT_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled chooser returns here without any change.
        if(resultCode != RESULT_OK) return;

        Uri uri = data.getData();
        String path = null;
        // Pictures go straight to sendSelectedPicture. Every other result is first copied through
        // MediaStoreCopyUtil, and a copy failure ends the handling with a toast.
        if (requestCode == REQUEST_SELECT_PICTURE) {
            sendSelectedPicture(uri);
            toggleSubMenu();
        } else{
            try {
                path = MediaStoreCopyUtil.copyMediaImage(this, uri).getPath();
            } catch (IOException e) {
                e.printStackTrace();
                Utils.showSimpleToast(this, "Cannot retrieve selected image");
                return;
            }

            // Same relation rule as for pictures: blocked for cut-out or RES_IGNORE chats, and
            // allowed only for ACCEPT or RES_ACCEPT.
            int userRelation = DBHelper.getInstance().getFriendRelation(mUserCallNumber);

            isResIgnore = (userRelation == ArgoConstants.FriendRequestSubType.RES_IGNORE.ordinal()) ? true : false;

            if (requestCode == REQUEST_SELECT_FILE) {
                if (isBeCutout || isResIgnore) {
                    Utils.showSimpleToast(this, R.string.LN_CHAT_CANNOT_SEND_FILE);
                } else {
                    if (userRelation == ArgoConstants.FriendRequestSubType.ACCEPT.ordinal() || userRelation == ArgoConstants.FriendRequestSubType.RES_ACCEPT.ordinal()) {
                        CustomLog.e("ARGO", "File name : " + path.substring(path.lastIndexOf(File.separator) + 1, path.length()) + " , path : " + path);
                        // The outgoing row of type 14 keeps the full copied path, while picture
                        // rows keep only the file name.
                        ChatContent Info = new ChatContent(false, 14, path);
                        mChatAdapter.add(Info);
                        DBHelper.getInstance().saveChatArchive(mUserCallNumber, Info);

                        if (DBHelper.getInstance().isInserted("LastChatHistory", mUserCallNumber) == DBHelper.NO_DATA) {
                            DBHelper.getInstance().insertLastChat(mUserCallNumber, Info);
                        } else {
                            DBHelper.getInstance().updateLastChat(mUserCallNumber, Info);
                        }

                        sendFileMessage(mUserCallNumber, path, ArgoConstants.TransFileSubType.TRANS_TYPE_FILE.ordinal());
                    } else {
                        Utils.showSimpleToast(this, R.string.LN_CHAT_CANNOT_SEND_FILE);
                    }
                }
                // The menu is toggled whether or not the file was sent.
                toggleSubMenu();
            }
        }
    }

    public static void forwardPermissionRationale(ChatDialogActivity activity, String permissionName, int requestCode,
                                                  DialogInterface dialog, int button)
        { activity.requestPermissionFromRationale(permissionName, requestCode, dialog, button); }

    /**
     * The dialog arguments are not used; it only asks the system for the permission.
     */
    private void requestPermissionFromRationale(String permissionName, int requestCode, DialogInterface dialog, int button) {
        ActivityCompat.requestPermissions(this, new String[] {permissionName}, requestCode);
    }

    /**
     * When the system says a rationale should be shown, a dialog explains it first, and its
     * confirm button gets an ActivityDialogListener for the same permission and request code.
     * Otherwise the request goes straight to the system. The cancel button has no listener, so it
     * only closes the dialog.
     */
    private void requestPermission(final String permissionName, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
            DialogInterface.OnClickListener listener =
                new ActivityDialogListener(this, permissionName, requestCode, 0);
            showAlertDialog("Permission needed", rationale, listener, getString(R.string.LN_CONFIRM), null, getString(R.string.LN_CANCEL));
        } else {
            ActivityCompat.requestPermissions(this, new String[] {permissionName}, requestCode);
        }
    }

    public static void forwardAlertCancel(DialogInterface dialog, int button) {
        onAlertCancel(dialog, button);
    }

    // The cancel button of the exit dialog does nothing beyond closing it
    private static void onAlertCancel(DialogInterface dialog, int button) {}

    /**
     * Builds and shows the dialog at once; a button given a null listener just closes the dialog.
     */
    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener onPositiveButtonClickListener, String positiveText, DialogInterface.OnClickListener onNegativeButtonClickListener, String negativeText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        builder.create().show();
    }

    /**
     * Finishes with result code 2021, the call number, and isEmpty, which is true only when the
     * adapter exists and holds no rows. The null check covers the early exit in initComponent,
     * before the adapter is built.
     */
    @Override
    public void onBackPressedCompat() {
        CustomLog.e("ARGO", "Chat Activity onBackPressed");
        Intent intent = new Intent();
        intent.putExtra("userCallNumber", mUserCallNumber);
        intent.putExtra("isEmpty", mChatAdapter != null && mChatAdapter.isEmpty());
        setResult(2021, intent);
        finish();
    }

    /**
     * Shows or hides the attachment container and moves chat_container with it. Each branch
     * removes the old rule before adding the new one, so the chat area is never both aligned to
     * the bottom and placed above the container. Only GONE and VISIBLE are handled; INVISIBLE
     * leaves everything as it is.
     */
    final void toggleSubMenu(){
        if (findViewById(R.id.chat_send_container).getVisibility() == View.GONE){
            ((Button) findViewById(R.id.btn_content_send)).setText("x");
            findViewById(R.id.btn_content_send).setBackground(null);
            findViewById(R.id.chat_send_container).setVisibility(View.VISIBLE);
            LinearLayout lay = (LinearLayout)findViewById(R.id.chat_container);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) lay.getLayoutParams();
            param.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param.addRule(RelativeLayout.ABOVE, R.id.chat_send_container);
            // setLayoutParams is what makes the changed rules take effect in the next layout pass.
            lay.setLayoutParams(param);
        }else if (findViewById(R.id.chat_send_container).getVisibility() == View.VISIBLE){
            ((Button) findViewById(R.id.btn_content_send)).setText(null);
            findViewById(R.id.btn_content_send).setBackgroundResource(R.drawable.icon_file_attach);
            findViewById(R.id.chat_send_container).setVisibility(View.GONE);
            LinearLayout lay = (LinearLayout)findViewById(R.id.chat_container);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) lay.getLayoutParams();
            param.removeRule(RelativeLayout.ABOVE);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lay.setLayoutParams(param);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        CustomLog.e("ARGO", "Chat Activity onStop");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        CustomLog.e("ARGO", "Chat Activity onDestroy");

        // Unregisters only when registered, since unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (mReceiverRegistered) {
            unregisterReceiver(mBroadCastReceiver);
        }
        MainActivity.removeChattingListener(chattingListener);
    }
}
