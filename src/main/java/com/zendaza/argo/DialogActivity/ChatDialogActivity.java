/*
 * Runs a one-to-one chat screen for the user named by the "userCallNumber" extra. Stored history
 * comes from DBHelper and is shown through ChattingAdapter in a ListView, with older pages loaded
 * as the list nears its top. Outgoing text goes through checkTranslate and optional translation to
 * sendChatMessage, which archives it, shows it through mHandler and hands it to ChatXMPP. Picked
 * images are scaled and rotated on a worker thread, saved, then uploaded by sendFileMessage before
 * ChatXMPP announces the upload id. Incoming messages arrive through chattingListener, registered
 * with MainActivity, and reach the adapter through mHandler. A side drawer holds per-friend
 * settings, and a system-dialog broadcast drops the XMPP connection on home or recent-apps, which
 * onResume later restores.
 */
package com.zendaza.argo.DialogActivity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Adapter.ChattingAdapter;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Async.FileTransferHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.ChatItemControlDialog;
import com.zendaza.argo.Dialog.FullImageDialog;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;
import com.yalantis.ucrop.util.FileUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDialogActivity extends BaseActivity {
    private static final String TAG = "ChatDialogActivity";
    /**
     * Size of the first page read from the archive. It also seeds totalChatCount, so the first
     * scroll-up load asks for twice this many rows.
     */
    private static final int FIRST_CHAT_LOAD_SIZE = 50;

    /**
     * What values mean to mHandler: UPDATE_CHAT_UI carries a ChatContent to append, and
     * IMAGE_ROTATE_JOB_DONE carries the path of an image that rotateImage has saved.
     */
    private static final int UPDATE_CHAT_UI = 100;
    private static final int IMAGE_ROTATE_JOB_DONE = 101;
    /**
     * Request codes. The two SELECT codes come back in onActivityResult, and the two PERMISSION
     * codes come back in onRequestPermissionsResult, which relaunches the matching picker.
     */
    private static final int REQUEST_SELECT_PICTURE = 1001;
    private static final int REQUEST_SELECT_FILE = 1002;
    private static final int REQUEST_SELECT_PICTURE_PERMISSION = 1011;
    private static final int REQUEST_SELECT_FILE_PERMISSION = 1012;

    private UserInfo userInfo;
    private String mUserCallNumber;
    private InputMethodManager imm;
    private EditText mEditText;
    /**
     * isBeCutout is set once in initComponent from BeCutoutTable. isResIgnore is read again from
     * the friend relation before each send. Either flag being true stops outgoing delivery.
     */
    private boolean isBeCutout, isResIgnore;

    /**
     * Guards the scroll-triggered page load together with isScrolling.
     */
    private final Object threadLock = new Object();
    private boolean isScrolling;
    /**
     * Row count used to size the next older page. It is 0 until loadChatArchive finds rows, then
     * FIRST_CHAT_LOAD_SIZE, then the adapter count after each extra page. onScroll requests twice
     * this value, so with 0 it requests zero rows.
     */
    private int totalChatCount;
    private ListView mChatListView;
    private ChattingAdapter mChatAdapter;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * isHomeKeyPressed is set by mBroadCastReceiver and read by onResume. isTranslateChecked
     * follows the translate switch. isAlarmOn is filled from the friend record's alarm string.
     */
    private boolean isHomeKeyPressed, isTranslateChecked, isAlarmOn;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity. Worker threads and network callbacks post here, and the adapter and list are
     * changed from that looper. Returning false still lets Handler.handleMessage run, and that
     * does nothing by default.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CHAT_UI:
                    ChatContent content = (ChatContent) msg.obj;
                    CustomLog.e("ARGO", "UPDATE_CHAT_UI, " + content.getMsg());
                    // Appends, refreshes and then selects the position equal to the count, which
                    // moves the list to its newest end. The same three steps follow every append
                    // in this class.
                    mChatAdapter.add(content);
                    mChatAdapter.notifyDataSetChanged();
                    CustomLog.d(TAG, "setSelection 2");
                    mChatListView.setSelection(mChatAdapter.getCount());
                    break;
                case IMAGE_ROTATE_JOB_DONE: {
                    String imagePath = (String) msg.obj;
                    // Keeps only the part after the last separator; for example "/a/b/pic.jpg"
                    // gives "pic.jpg". showFullImg rebuilds the full path from
                    // DOWNLOAD_IMAGE_STORAGE_PATH, which is the folder rotateImage writes to.
                    String imageName = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
                    CustomLog.d(TAG, "IMAGE_ROTATE_JOB_DONE , " + imagePath);

                    // false marks an item as sent by this user; the incoming paths in
                    // chattingListener pass true. 11 is the type this activity gives to its own
                    // image items.
                    ChatContent send_content = new ChatContent(false, 11, imageName);
                    mChatAdapter.add(send_content);
                    mChatAdapter.notifyDataSetChanged();
                    CustomLog.d(TAG, "setSelection 5");
                    mChatListView.setSelection(mChatAdapter.getCount());

                    // The item is archived and shown before the upload starts. A failed upload
                    // only shows a toast, so the entry stays in the list and the database.
                    DBHelper.getInstance().saveChatArchive(mUserCallNumber, send_content);

                    // -25535 means there is no last-chat row for this user yet
                    if (DBHelper.getInstance().isInserted("LastChatHistory", mUserCallNumber) == DBHelper.NO_DATA) {
                        DBHelper.getInstance().insertLastChat(mUserCallNumber, send_content);
                    } else {
                        DBHelper.getInstance().updateLastChat(mUserCallNumber, send_content);
                    }

                    // Uploads the saved copy in the download folder, not the file the picker
                    // returned.
                    sendFileMessage(mUserCallNumber, imagePath, ArgoConstants.TransFileSubType.TRANS_TYPE_IMAGE.ordinal());
                    break;
                }
            }
            return false;
        }
    });

    /**
     * Handed to MainActivity in initComponent and removed in onDestroy. Both receive callbacks
     * compare userCall with mUserCallNumber, so traffic for other chats is ignored here. This
     * listener does not archive anything itself; it only queues display updates on mHandler.
     */
    private final MainActivity.ChattingListener chattingListener = new MainActivity.ChattingListener() {
        @Override
        public void recvChatMsg(String userCall, String msg) {
            if (userCall.equals(mUserCallNumber)) {
                Message update_msg = new Message();
                update_msg.what = UPDATE_CHAT_UI;
                // Received text is stored as type 10 with the received flag set, which is the same
                // type saveChatMessage uses for typed text.
                update_msg.obj = new ChatContent(true, 10, msg);
                mHandler.sendMessage(update_msg);
            }
        }

        @Override
        public void recvFile(String userCall, String fileUUID, int msgType) {
            if (userCall.equals(mUserCallNumber)) {
                Message update_msg = new Message();
                update_msg.what = UPDATE_CHAT_UI;
                // The sender's msgType goes into the item unchanged, and the file id becomes the
                // item's message text.
                update_msg.obj = new ChatContent(true, msgType, fileUUID);
                mHandler.sendMessage(update_msg);
            }
        }

        @Override
        public String getUserCallNumber() {
            return mUserCallNumber;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the keyboard hidden and resizes the window when the keyboard opens, so the
        // input row stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.dialog_activity_chat);
        CustomLog.e("ARGO", "chat Start");

        // FLAG_SECURE keeps the chat window out of screenshots and out of non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        initComponent();
        initBroadCastReciver();
    }

    private void initComponent() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Creates the DBHelper singleton when none exists, since almost every step below reads
        // through it.
        if (DBHelper.getInstance() == null) {
            DBHelper.setInstance(this);
        }

        // getUser must return a record for this number, because userInfo is dereferenced at once
        // in the log line and throughout setup.
        mUserCallNumber = getIntent().getStringExtra("userCallNumber");
        userInfo = DBHelper.getInstance().getUser(mUserCallNumber);
        CustomLog.e("ARGO", "ChatDialog initComponent : " + mUserCallNumber + " , " + userInfo.toString());

        mChatAdapter = new ChattingAdapter(this, userInfo.getUserNameWithAppType(), android.R.layout.simple_list_item_1);
        mChatAdapter.setChatItemListener(new ChattingAdapter.ChatItemListener() {
            @Override
            public void showFullImg(String fileName, boolean isDown) {
                FullImageDialog dialog = new FullImageDialog(ChatDialogActivity.this, android.R.style.Theme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (isDown) {
                    dialog.setFileName(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH + "/" + fileName);
                } else {
                    dialog.setFileName(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH + "/" + fileName);
                }
                dialog.show();
            }

            @Override
            public void onImageExpired() {
                // Posting through mHandler puts the toast on the activity's looper, whatever
                // thread the adapter calls from.
                ChatDialogActivity.this.mHandler.post(() -> Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_CHAT_EXPIRE_FILE));
            }

            @Override
            public void onDelete(int position) {
                // The lambda runs only when the user confirms in ChatItemControlDialog. The
                // position is the one captured when the dialog opened.
                ChatItemControlDialog dialog = new ChatItemControlDialog(ChatDialogActivity.this, () -> {
                    ChatContent item = (ChatContent) mChatAdapter.getItem(position);
                    int msgType = item.getType();
                    String item_time = item.getTime();
                    // Types 10, 14 and 11 are the codes this activity uses for text, files and
                    // images, and those rows are deleted from the chat table. Any other type is
                    // deleted through deleteDirectCallItem. Both deletions are keyed by the item's
                    // time string.
                    boolean isDirectCall = msgType != 10 && msgType != 14 && msgType != 11;
                    boolean isLastItem = position == mChatAdapter.getCount() - 1;
                    CustomLog.i(TAG, "onDelete : " + isDirectCall + " , " + isLastItem + " , " + item_time);
                    if (isDirectCall) {
                        DBHelper.getInstance().deleteDirectCallItem(mUserCallNumber, item_time);
                    } else {
                        DBHelper.getInstance().deleteChatItem(mUserCallNumber, item_time);
                    }
                    
                    // When the removed row was the newest, the last-chat summary must follow it.
                    // With 3 items, deleting index 2 writes item 1 as the last chat. With a single
                    // item, index 0 is also the last item, so the summary row is deleted.
                    if (isLastItem) {
                        if (position == 0) {
                            DBHelper.getInstance().deleteLastChat(mUserCallNumber);
                        } else {
                            DBHelper.getInstance().updateLastChat(mUserCallNumber, (ChatContent) mChatAdapter.getItem(position - 1));
                        }
                    }

                    // The adapter entry is removed only after the database rows, so
                    // getItem(position - 1) above still sees the old list.
                    mChatAdapter.remove(item);
                });
                dialog.show();
            }
        });
        mChatListView = findViewById(R.id.chat_listview);
        mChatListView.setAdapter(mChatAdapter);
        // Any touch on the list hides the keyboard. Returning false leaves the touch to the list
        // for scrolling and item clicks.
        mChatListView.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });

        TextView chat_profile_user_name = findViewById(R.id.chat_profile_user_name);
        // Team accounts get the fixed team name and no country row. Everyone else shows the name
        // with the app type.
        if (ArgoConstants.isArgoTeam(userInfo.getUserCallNumber())) {
            chat_profile_user_name.setText(getString(R.string.team_name));
            findViewById(R.id.country_layer).setVisibility(View.GONE);
        } else {
            chat_profile_user_name.setText(userInfo.getUserNameWithAppType());
        }
        findViewById(R.id.chat_title_menu).setOnClickListener(onClickListener);
        findViewById(R.id.chat_title_back).setOnClickListener(onClickListener);
        findViewById(R.id.chat_profile_container).setOnClickListener(v -> {
            Intent intent = new Intent(ChatDialogActivity.this, UserProfileDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("userCallNumber", mUserCallNumber);
            intent.putExtra("isChat", true);
            startActivity(intent);
        });
        RadiusImageView chat_profile_user_image = findViewById(R.id.chat_profile_user_image);
        // Uses the stored thumbnail when it has bytes. Otherwise it picks a default drawable: "F"
        // gets the woman image, and every other gender code gets the man image.
        byte[] profileImageByte = DBHelper.getInstance().getUserThumbImg(mUserCallNumber);
        if (profileImageByte != null && profileImageByte.length != 0) {
            chat_profile_user_image.setImageBitmap(Utils.createThumbnail(profileImageByte));
        } else {
            if (userInfo.getGenderCode().equals("F")) {
                chat_profile_user_image.setImageDrawable(getResources().getDrawable(R.drawable.img_profile_woman));
            } else {
                chat_profile_user_image.setImageDrawable(getResources().getDrawable(R.drawable.img_profile_man));
            }
        }


        ImageView chat_profile_country_image = findViewById(R.id.chat_profile_country_image);
        // Enum valueOf needs an exact constant name, so the code is upper-cased first. A country
        // code with no matching Country constant throws IllegalArgumentException here.
        FlagData.Country country = FlagData.Country.valueOf(userInfo.getCountryCode().toUpperCase());
        Glide.with(this).load(country.getDrawableId()).fitCenter().into(chat_profile_country_image);
        findViewById(R.id.send_content_image).setOnClickListener(onClickListener);
        // The file-attachment button is hidden, so the attachment panel offers only the image
        // picker.
        findViewById(R.id.send_content_file).setVisibility(View.GONE);
        mEditText = findViewById(R.id.chat_edit_text);
        findViewById(R.id.btn_send_message).setOnClickListener(onClickListener);
        findViewById(R.id.bound_content_send).setOnClickListener(onClickListener);

        // Any row in BeCutoutTable for this number marks the chat as cut out for the life of this
        // screen.
        if (DBHelper.getInstance().isInserted("BeCutoutTable", mUserCallNumber) != DBHelper.NO_DATA) {
            isBeCutout = true;
        }

        // Shows the friend's local time, fixed at creation and not refreshed. For example,
        // "Asia/Seoul" at 03:00 UTC shows "12:00". Java's TimeZone falls back to GMT for an id it
        // does not know.
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone(userInfo.getTimezone()));
        String displayTime = formatter.format(now);
        ((TextView) findViewById(R.id.chat_profile_current_time)).setText(displayTime);


        // Registered here and removed in onDestroy.
        MainActivity.addChattingListener(chattingListener);

        // The drawer holds the settings menu opened from chat_title_menu.
        mDrawerLayout = findViewById(R.id.drawerLayout);


        // The text box is disabled while the drawer is open and enabled again on close, so typing
        // cannot go on behind the menu.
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
        // Touches anywhere on the drawer layout hide the keyboard and are not consumed.
        mDrawerLayout.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });
        // The side menu list uses a vertical LinearLayoutManager.
        RecyclerView rec_side = findViewById(R.id.slide_menu_container);
        rec_side.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.slide_menu_back_btn).setOnClickListener(onClickListener);
        findViewById(R.id.slide_menu_back_with_cutout).setOnClickListener(onClickListener);

        // Team chats hide both leave buttons. For the single team number compared below, typing
        // and sending are disabled as well.
        if (ArgoConstants.isArgoTeam(mUserCallNumber)) {
            findViewById(R.id.slide_menu_back_btn).setVisibility(View.GONE);
            findViewById(R.id.slide_menu_back_with_cutout).setVisibility(View.GONE);
            boolean isArgoTeam = userInfo.getUserCallNumber().equals("YYYYYYYY");
            findViewById(R.id.chat_edit_text).setEnabled(!isArgoTeam);
            findViewById(R.id.btn_send_message).setEnabled(!isArgoTeam);
        }

        Switch translate_switch = findViewById(R.id.translate_switch);
        // The listener is set before setChecked below, so turning the switch on there also sets
        // isTranslateChecked to true.
        translate_switch.setOnCheckedChangeListener((buttonView, isChecked) -> isTranslateChecked = isChecked);

        try {
            // Translation is offered only when the friend's language is known and differs from
            // ArgoConstants.LANGUAGE_CODE. Otherwise the switch is disabled and the flag cleared,
            // which keeps checkTranslate from ever translating toward a null language.
            if (userInfo.getLanguageCode() != null && !ArgoConstants.LANGUAGE_CODE.equals(userInfo.getLanguageCode())) {
                translate_switch.setEnabled(true);
                translate_switch.setChecked(true);
            } else {
                findViewById(R.id.translate_switch).setEnabled(false);
                isTranslateChecked = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The friend-request banner appears only when the relation is RECV and the chat is not
        // with a team account.
        FriendItem item = DBHelper.getInstance().getFriendUser(mUserCallNumber);
        if (item.getRelationStatus() == ArgoConstants.FriendRequestSubType.RECV.ordinal() && !ArgoConstants.isArgoTeam(userInfo.getUserCallNumber())) {
            String request_friend = String.format(getString(R.string.LN_FRIEND_RECV_FRIEND), userInfo.getUserName());
            ((TextView) findViewById(R.id.chat_addfriend_text)).setText(request_friend + " " + getString(R.string.LN_FRIEND_ACCEPT));
            findViewById(R.id.chat_addfriend_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.chat_addfriend_view).setVisibility(View.GONE);
        }

        Switch alarm_switch = findViewById(R.id.alarm_switch);
        alarm_switch.setOnClickListener(onClickListener);
        // The alarm is stored as the strings "true" or "false". Any other value leaves isAlarmOn
        // at its default of false.
        if (item.getAlarm().equals("true")) {
            isAlarmOn = true;
        } else if (item.getAlarm().equals("false")) {
            isAlarmOn = false;
        }
        alarm_switch.setChecked(isAlarmOn);
        // The relation is read again at click time. A pending RECV request is answered through
        // addRequestApproval; any other state sends a fresh request through userAddFriend. The
        // banner is hidden before the call either way.
        findViewById(R.id.chat_approval).setOnClickListener(v -> {
            findViewById(R.id.chat_addfriend_view).setVisibility(View.GONE);
            if (DBHelper.getInstance().getFriendRelation(mUserCallNumber) != ArgoConstants.FriendRequestSubType.RECV.ordinal()) {
                userAddFriend();
            } else {
                addRequestApproval();
            }
        });
        // Declining hides the banner and sends an IGNORE response to the server.
        findViewById(R.id.chat_disapproval).setOnClickListener(v -> {
            findViewById(R.id.chat_addfriend_view).setVisibility(View.GONE);
            addRequestDisapproval();
        });
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which carries the home and recent-apps reasons read
     * in mBroadCastReceiver. It is unregistered in onDestroy.
     */
    private void initBroadCastReciver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mBroadCastReceiver, mIntentFilter);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the drawer toggle state once the activity's state has been restored.
        mDrawerToggle.syncState();

        // The archive is loaded here, after initComponent has built the adapter and list. The
        // scroll listener is attached only after the first page is in the adapter.
        loadChatArchive();

        mChatListView.setOnScrollListener(onScrollListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the configuration change to the drawer toggle.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Gives the drawer toggle the first chance to handle the menu item.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private void loadChatArchive() {
        // Reads up to 50 rows from offset 0. totalChatCount becomes 50 even when fewer rows come
        // back. For example, 12 rows give an adapter of 12 and a budget of 50, so the first
        // scroll-up asks for 100 rows from offset 12.
        ArrayList<ChatContent> chatArchive = DBHelper.getInstance().loadChatArchiveLimited(0, FIRST_CHAT_LOAD_SIZE, mUserCallNumber);
        if (chatArchive != null && !chatArchive.isEmpty()) {
            for (ChatContent content : chatArchive) {
                // Types 15 and 16 get their text replaced by localized strings at display time, so
                // the stored text is not what is shown.
                if (content.getType() == 15) {
                    content.setMsg(getString(R.string.LN_FRIEND_DIRECTCALL_CANCEL));
                } else if (content.getType() == 16) {
                    content.setMsg(getString(R.string.LN_FRIEND_DIRECTCALL_REJECT));
                }
                mChatAdapter.add(content);
            }
            totalChatCount = FIRST_CHAT_LOAD_SIZE;
        }

        CustomLog.d(TAG, "setSelection 3");
        // Moves the list to its newest end after the first load, even when nothing was loaded.
        mChatListView.setSelection(mChatAdapter.getCount());

        // Tells the main screen's fragment that this chat is open. This is skipped when
        // MainActivity.getThis() returns null.
        MainActivity activity = MainActivity.getThis();
        HashMap<String, Object> map = new HashMap<>();
        map.put("userCallNumber", mUserCallNumber);
        if (activity != null) {
            activity.sendMessageToFragment(12, FragmentMessage.OPEN_CHAT, map);
        }
    }

    /**
     * Runs on a new thread because decoding and re-encoding a photo is slow. It decodes the image,
     * scales it when it is large, applies the EXIF rotation, writes a JPEG copy into the download
     * folder under the same file name, and posts the saved path to mHandler. If decoding fails,
     * the thread ends without posting anything.
     */
    private void rotateImage(String path) {
        new Thread(() -> {
            Bitmap bitmap;
            Bitmap chk_bitmap;
            int[] bitmapSize = Utils.getBitmapSize(path);
            int w = bitmapSize[0];
            int h = bitmapSize[1];
            int pixels = w * h;
            // Images above 1,024,000 pixels are scaled down before sending
            if (pixels > 1024000) {
                CustomLog.e(TAG, "리사이즈 하고 보냄");
                // Worked example: 4000x3000 is 12,000,000 pixels, and rate =
                // sqrt(1024000/12000000), about 0.2921. The target becomes about 1168.5x876.4.
                // Both rounded ratios are 3, so inSampleSize is 3. Without an orientation,
                // createScaledBitmap then gives exactly 1168x876.
                float rate = (float) Math.sqrt(1024000f / pixels);
                float newW = (float) w * rate;
                float newH = (float) h * rate;
                int heightRatio = Math.round((float) h / newH);
                int widthRatio = Math.round((float) w / newW);
                // Takes the smaller of the two ratios, so the sampled bitmap is not smaller than
                // the target on either side.
                int inSampleSize = heightRatio >= widthRatio ? widthRatio : heightRatio;
 
                BitmapFactory.Options resizeOption = new BitmapFactory.Options();
                resizeOption.inSampleSize = inSampleSize;
                resizeOption.inPurgeable = true;
                resizeOption.inDither = true;

                // decodeFile returns null when the file cannot be decoded. Like the branch
                // below, the thread then ends without sending anything.
                bitmap = BitmapFactory.decodeFile(path, resizeOption);
                if (bitmap == null) {
                    return;
                }

                // The value goes straight to Matrix.setRotate, so it is used as degrees about the
                // bitmap's centre.
                int orientation = Utils.getExifOrientation(path);
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                    // In this branch the rotated bitmap keeps the size produced by inSampleSize.
                    // Only the unrotated branch below is scaled to exactly newW by newH.
                    chk_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    chk_bitmap = Bitmap.createScaledBitmap(bitmap, (int) newW, (int) newH, true);
                }
 
            } else {
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    return;
                }

                int orientation = Utils.getExifOrientation(path);
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                    chk_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    // Small images without rotation are saved as decoded, so chk_bitmap and bitmap
                    // are the same object here.
                    chk_bitmap = bitmap;
                }
            }

            // The saved copy keeps the original name and extension, even though it is re-encoded
            // as JPEG below.
            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
            File downFile = new File(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH);
            // The mkdirs result is only logged. saveImage runs whether or not the folder now
            // exists.
            if (!downFile.exists()) {
                if (downFile.mkdirs()) {
                    CustomLog.e(TAG, "폴더 생성 성공");
                } else {
                    CustomLog.e(TAG, "폴더 생성 실패");
                }
            }
            String savePath = ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH + "/" + fileName;
            Utils.saveImage(savePath, chk_bitmap, Bitmap.CompressFormat.JPEG);

            // Both bitmaps are recycled after saving, because only the file is needed from here
            // on.
            bitmap.recycle();
            chk_bitmap.recycle();

            // Hands the saved path to the looper thread, which adds the chat item, writes the
            // database and starts the upload.
            Message jobMsg = new Message();
            jobMsg.what = IMAGE_ROTATE_JOB_DONE;
            jobMsg.obj = savePath;
            mHandler.sendMessage(jobMsg);
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and it expects data with a Uri. FileUtils.getPath turns that
        // Uri into a filesystem path.
        if (resultCode == Activity.RESULT_OK) {
            // Get the url of the image from data 
            Uri selectedImageUri = data.getData();
            String path = FileUtils.getPath(ChatDialogActivity.this, selectedImageUri);
            // The relation is read fresh for each pick, and isResIgnore is updated for later text
            // sends too.
            int relation = DBHelper.getInstance().getFriendRelation(mUserCallNumber);
            isResIgnore = relation == ArgoConstants.FriendRequestSubType.RES_IGNORE.ordinal();

            if (requestCode == REQUEST_SELECT_PICTURE) {
                // Three outcomes: cut out or RES_IGNORE blocks the send, ACCEPT or RES_ACCEPT
                // allows it, and every other relation is refused with the same toast.
                if (isBeCutout || isResIgnore) {
                    Utils.showSimpleToast(this, R.string.LN_CHAT_CANNOT_SEND_FILE);
                } else if (relation == ArgoConstants.FriendRequestSubType.ACCEPT.ordinal() || relation == ArgoConstants.FriendRequestSubType.RES_ACCEPT.ordinal()) {
                    rotateImage(path);
                } else {
                    Utils.showSimpleToast(this, R.string.LN_CHAT_CANNOT_SEND_FILE);
                }
                // Whatever the outcome, the attachment panel is flipped after a picture result.
                toggleSubMenu();
            } else if (requestCode == REQUEST_SELECT_FILE) {
                if (isBeCutout || isResIgnore) {
                    Utils.showSimpleToast(this, R.string.LN_CHAT_CANNOT_SEND_FILE);
                } else if (relation == ArgoConstants.FriendRequestSubType.ACCEPT.ordinal() || relation == ArgoConstants.FriendRequestSubType.RES_ACCEPT.ordinal()) {
                    CustomLog.e("ARGO", "File name : " + path.substring(path.lastIndexOf("/") + 1, path.length()) + " , path : " + path);

                    // File items store the full path as their text, type 14, whereas image items
                    // store only the file name.
                    ChatContent send_content = new ChatContent(false, 14, path);
                    mChatAdapter.add(send_content);

                    DBHelper.getInstance().saveChatArchive(mUserCallNumber, send_content);

                    if (DBHelper.getInstance().isInserted("LastChatHistory", mUserCallNumber) == DBHelper.NO_DATA) {
                        DBHelper.getInstance().insertLastChat(mUserCallNumber, send_content);
                    } else {
                        DBHelper.getInstance().updateLastChat(mUserCallNumber, send_content);
                    }

                    // The picked file is uploaded from its own path, without the copy step used
                    // for images.
                    sendFileMessage(mUserCallNumber, path, ArgoConstants.TransFileSubType.TRANS_TYPE_FILE.ordinal());
                } else {
                    Utils.showSimpleToast(this, R.string.LN_CHAT_CANNOT_SEND_FILE);
                }
                toggleSubMenu();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects only after the receiver has seen a home or recent-apps key. The flag is
        // cleared only when a reconnect is actually started.
        if (isHomeKeyPressed) {
            if (!ChatXMPP.getInstance().isConnected()) {
                isHomeKeyPressed = false;
                CustomLog.v(TAG, "Chat Xmpp not connected, try connect");
                ChatXMPP.getInstance().connectConnection();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant reruns the picker, which checks the permission again and then launches the
        // chooser. A denial does nothing further.
        switch (requestCode) {
            case REQUEST_SELECT_PICTURE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                }
                break;
            case REQUEST_SELECT_FILE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromStorage();
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Without READ_EXTERNAL_STORAGE it asks for it, and onRequestPermissionsResult calls this
     * method again once the permission is granted.
     */
    private void pickFromGallery() {
        //Check if storage permissions are allowed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    "Storage read permission is needed to pick files.",
                    REQUEST_SELECT_PICTURE_PERMISSION);
        } else {
            //Select image from gallery.
            Intent mIntent = new Intent();
            // Any openable image through a chooser. The result returns as REQUEST_SELECT_PICTURE.
            mIntent.setType("image/*");
            mIntent.setAction(Intent.ACTION_GET_CONTENT);
            mIntent.addCategory(Intent.CATEGORY_OPENABLE);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(Intent.createChooser(mIntent, "Select Picture"), REQUEST_SELECT_PICTURE);
        }
    }

    private void pickFromStorage() {
        //Check if storage permissions are allowed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    "Storage read permission is needed to pick files.",
                    REQUEST_SELECT_FILE_PERMISSION);
        } else {
            //Select a file from storage.
            Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type, limited to local content. The result returns as REQUEST_SELECT_FILE.
            mIntent.setType("*/*");
            mIntent.addCategory(Intent.CATEGORY_OPENABLE);
            mIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(Intent.createChooser(mIntent, "Select a file"), REQUEST_SELECT_FILE);
        }

    }

    /**
     * Shows the rationale dialog first when Android reports one should be shown. Its confirm
     * button then makes the actual request, and cancel only closes the dialog.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog("Permission needed", rationale,
                    (dialog, which) -> ActivityCompat.requestPermissions(ChatDialogActivity.this, new String[]{permission}, requestCode),
                    getString(R.string.LN_CONFIRM),
                    null, getString(R.string.LN_CANCEL));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    //region show simple dialog
    private void showAlertDialog(String title, String msg, DialogInterface.OnClickListener onPositiveButtonClick,
                                 String postiveText, DialogInterface.OnClickListener onNegativeButtonClick,
                                 String negativeText) {
        // Builds and shows a two-button dialog. A null listener makes that button just dismiss.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(postiveText, onPositiveButtonClick);
        builder.setNegativeButton(negativeText, onNegativeButtonClick);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the broadcast receiver and the chat listener, each
        // registered once.
        super.onDestroy();
        CustomLog.e("ARGO", "Chat Activity onDestroy");
        unregisterReceiver(mBroadCastReceiver);
        MainActivity.removeChattingListener(chattingListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CustomLog.e("ARGO", "Chat Activity onStop");
    }

    /**
     * Finishes with result 2021, the chat number, and whether the adapter is empty, without
     * calling super.
     */
    @Override
    public void onBackPressed() {
        CustomLog.e("ARGO", "Chat Activity onBackPressed");
        Intent intent = new Intent();
        intent.putExtra("userCallNumber", mUserCallNumber);
        intent.putExtra("isEmpty", mChatAdapter.isEmpty());
        setResult(2021, intent);
        finish();
    }

    /**
     * Sends a friend request to the server. On success it marks the relation ACCEPT and the friend
     * status NORMAL, sends an acceptance notice over XMPP, and tells the main screen's fragment. A
     * 403 or 404 gets its own toast; other failures get only CallbackHandler's handling.
     */
    private void userAddFriend() {
        CustomLog.d("ARGO", "userAddFriend CALL");
        ApiHelper.getInstance().userAddFriend(userInfo.getUserCallNumber(), new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                DBHelper.getInstance().updateFriendRelation(mUserCallNumber, ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());

                FriendItem friendItem = DBHelper.getInstance().getFriendUser(mUserCallNumber);
                friendItem.setFriendStatusCode("NORMAL");
                DBHelper.getInstance().updateFriendUser(friendItem);

                // The notice is formatted with the friend's language resources and this user's
                // name, so it reads in the receiver's language. new Locale throws on a null
                // language code.
                Resources resources = Utils.getLocalizedResources(ChatDialogActivity.this, new Locale(userInfo.getLanguageCode()));
                String recvStr = String.format(resources.getString(R.string.LN_FRIEND_RECV_ACCEPT), ArgoConstants.MY_USER_INFO.getUserName());
                sendFriendRelationMessage(mUserCallNumber, recvStr, ArgoConstants.FriendRequestSubType.ACCEPT);

                HashMap<String, Object> map = new HashMap<>();
                map.put("userCallNumber", mUserCallNumber);
                MainActivity activity = MainActivity.getThis();
                if (activity != null) {
                    activity.sendMessageToFragment(11, FragmentMessage.ADD_USER, map);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                super.onFailure(statusCode, headers, responseBytes, error);
                if (statusCode == 403) {
                    Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_FRIEND_STOP_USER);
                } else if (statusCode == 404) {
                    Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_FRIEND_LEAVE_USER);
                }
            }
        });
    }

    /**
     * Answers a pending request with the ACCEPT enum name. The success path matches userAddFriend:
     * local relation, NORMAL status, XMPP notice and fragment message.
     */
    private void addRequestApproval() {
        RequestParams params = new RequestParams();
        params.add("friendRequestStatusCode", ArgoConstants.FriendRequestSubType.ACCEPT.name());
        ApiHelper.getInstance().responseAddFriend(mUserCallNumber, params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                CustomLog.d("ARGO", "userAddFriend CALL");
                DBHelper.getInstance().updateFriendRelation(mUserCallNumber, ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());

                FriendItem friendItem = DBHelper.getInstance().getFriendUser(mUserCallNumber);
                friendItem.setFriendStatusCode("NORMAL");
                DBHelper.getInstance().updateFriendUser(friendItem);

                Resources resources = Utils.getLocalizedResources(ChatDialogActivity.this, new Locale(userInfo.getLanguageCode()));
                String recvStr = String.format(resources.getString(R.string.LN_FRIEND_RECV_ACCEPT), ArgoConstants.MY_USER_INFO.getUserName());
                sendFriendRelationMessage(mUserCallNumber, recvStr, ArgoConstants.FriendRequestSubType.ACCEPT);

                HashMap<String, Object> map = new HashMap<>();
                map.put("userCallNumber", mUserCallNumber);
                MainActivity activity = MainActivity.getThis();
                if (activity != null) {
                    activity.sendMessageToFragment(11, FragmentMessage.ADD_USER, map);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                super.onFailure(statusCode, headers, responseBytes, error);
                if (statusCode == 403) {
                    Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_FRIEND_STOP_USER);
                } else if (statusCode == 404) {
                    Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_FRIEND_LEAVE_USER);
                }
            }
        });
    }

    /**
     * Answers a pending request with IGNORE, stores that relation, and sends an empty-text
     * relation message. sendFriendRelationMessage then archives the local reject notice.
     */
    private void addRequestDisapproval() {
        RequestParams params = new RequestParams();
        params.add("friendRequestStatusCode", ArgoConstants.FriendRequestSubType.IGNORE.name());
        ApiHelper.getInstance().responseAddFriend(mUserCallNumber, params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                CustomLog.d("ARGO", "userAddFriend CALL");
                DBHelper.getInstance().updateFriendRelation(mUserCallNumber, ArgoConstants.FriendRequestSubType.IGNORE.ordinal());
                sendFriendRelationMessage(mUserCallNumber, "", ArgoConstants.FriendRequestSubType.IGNORE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                super.onFailure(statusCode, headers, responseBytes, error);
                if (statusCode == 403) {
                    Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_FRIEND_STOP_USER);
                } else if (statusCode == 404) {
                    Utils.showSimpleToast(ChatDialogActivity.this, R.string.LN_FRIEND_LEAVE_USER);
                }
            }
        });
    }

    /**
     * Chooses between plain sending and translating first. Both codes are read inside try, so an
     * exception leaves them null and falls through to a plain send. Translation runs only when
     * this user's code is known, differs from the friend's, and the switch is on.
     */
    private void checkTranslate(String targetText) {
        String userLanguageCode = null;
        String myLanguageCode = null;
        try {
            myLanguageCode = ArgoConstants.MY_USER_INFO.getLanguageCode();
            userLanguageCode = userInfo.getLanguageCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (myLanguageCode != null) {
            if (!myLanguageCode.equals(userLanguageCode) && isTranslateChecked) {
                translateMessage(targetText, userLanguageCode);
            } else {
                sendChatMessage(mUserCallNumber, targetText);
            }
        } else {
            sendChatMessage(mUserCallNumber, targetText);
        }
    }

    /**
     * Typed text and relation notices are archived as type 10 sent items. The last-chat row is
     * inserted or updated, and the item is shown through mHandler, so this may be called from
     * network callbacks.
     */
    private void saveChatMessage(String msg) {
        ChatContent send_content = new ChatContent(false, 10, msg);
        DBHelper.getInstance().saveChatArchive(mUserCallNumber, send_content);

        if (DBHelper.getInstance().isInserted("LastChatHistory", mUserCallNumber) == DBHelper.NO_DATA) {
            DBHelper.getInstance().insertLastChat(mUserCallNumber, send_content);
        } else {
            DBHelper.getInstance().updateLastChat(mUserCallNumber, send_content);
        }

        Message send_msg = new Message();
        send_msg.what = UPDATE_CHAT_UI;
        send_msg.obj = send_content;
        mHandler.sendMessage(send_msg);
    }

    /**
     * The message is always archived and shown first. XMPP delivery is skipped when the chat is
     * cut out or the relation, read again here, is RES_IGNORE.
     */
    private void sendChatMessage(String user, String msg) {
        saveChatMessage(msg);
        isResIgnore = DBHelper.getInstance().getFriendRelation(mUserCallNumber) == ArgoConstants.FriendRequestSubType.RES_IGNORE.ordinal();
        if (!isBeCutout && !isResIgnore) {
            ChatXMPP.getInstance().sendMsg(user, msg, ArgoConstants.MY_USER_INFO.getUserName());
        }
    }

    /**
     * Sends the relation change over XMPP first, then archives a local notice for ACCEPT and
     * IGNORE. Other types are only sent.
     */
    private void sendFriendRelationMessage(String user, String msg, ArgoConstants.FriendRequestSubType type) {
        ChatXMPP.getInstance().sendFriendRelationMsg(user, msg, type.ordinal());

        if (type == ArgoConstants.FriendRequestSubType.ACCEPT) {
            saveChatMessage(String.format(getString(R.string.LN_FRIEND_ACCEPT_FRIEND), userInfo.getUserName()));
        } else if (type == ArgoConstants.FriendRequestSubType.IGNORE) {
            saveChatMessage(String.format(getString(R.string.LN_FRIEND_REJECT_FRIEND), userInfo.getUserName()));
        }
    }

    /**
     * Uploads the file with FileTransferHelper. The reply must be JSON with "fileUUID" and may
     * hold "downloadUrl". ChatXMPP then sends the id and caption to the receiver.
     * RequestParams.put throws FileNotFoundException when the file does not exist, which ends in
     * the toast at the bottom.
     */
    private void sendFileMessage(String reciever, String filePath, int msgFileType) {
        try {
            File file = new File(filePath);
            RequestParams params = new RequestParams();
            params.put("file", file);
            FileTransferHelper.getInstance().fileUpload(params, new CallbackHandler(this) {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    CustomLog.e("ARGO", "File Upload result : " + response);

                    try {
                        JSONObject resultObj = new JSONObject(response);
                        // A reply without "fileUUID" throws here and is caught below, so no XMPP
                        // message and no toast follow.
                        String transId = resultObj.getString("fileUUID");
                        String downloadUrl = null;
                        if (resultObj.has("downloadUrl")) {
                            downloadUrl = resultObj.getString("downloadUrl");
                        }
                        String recvStr = "";
                        if (msgFileType == ArgoConstants.TransFileSubType.TRANS_TYPE_IMAGE.ordinal()) {
                            // Image captions are built in the friend's language with this user's
                            // name. File sends use a fixed text.
                            Resources resources = Utils.getLocalizedResources(ChatDialogActivity.this, new Locale(userInfo.getLanguageCode()));
                            recvStr = String.format(resources.getString(R.string.LN_CHAT_RECV_IMAGE2), ArgoConstants.MY_USER_INFO.getUserName());
                        } else if (msgFileType == ArgoConstants.TransFileSubType.TRANS_TYPE_FILE.ordinal()) {
                            recvStr = "file send String";
                        }
                        ChatXMPP.getInstance().sendFileMsg(reciever, msgFileType, transId, recvStr, downloadUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    Toast.makeText(getApplicationContext(), "파일 전송 중 문제", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "파일을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches between two layouts. When the panel is closed, it opens it, shows "x" and puts the
     * chat container above the panel. When open, it hides the panel, restores the attach icon and
     * pins the container to the bottom. Any other visibility is left as it is.
     */
    private void toggleSubMenu() {
        if (findViewById(R.id.chat_send_container).getVisibility() == View.GONE) {
            ((Button) findViewById(R.id.btn_content_send)).setText("x");
            findViewById(R.id.btn_content_send).setBackground(null);
            findViewById(R.id.chat_send_container).setVisibility(View.VISIBLE);
            LinearLayout chat_container = findViewById(R.id.chat_container);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chat_container.getLayoutParams();
            // One rule is removed before the other is added, so ALIGN_PARENT_BOTTOM and ABOVE are
            // never set together.
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ABOVE, R.id.chat_send_container);
            chat_container.setLayoutParams(params);
        } else if (findViewById(R.id.chat_send_container).getVisibility() == View.VISIBLE) {
            ((Button) findViewById(R.id.btn_content_send)).setText(null);
            findViewById(R.id.btn_content_send).setBackgroundResource(R.drawable.icon_file_attach);
            findViewById(R.id.chat_send_container).setVisibility(View.GONE);
            LinearLayout chat_container = findViewById(R.id.chat_container);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chat_container.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            chat_container.setLayoutParams(params);
        }
    }

    /**
     * Sends the message as one combined text when the translation differs, or as the original when
     * it matches. A JSONException also falls back to the original. Any other exception, and any
     * HTTP failure, since no onFailure is added here, ends without a message being sent from this
     * method.
     */
    private void translateMessage(String msg, String trL) {
        ApiHelper.getInstance().translateMessage(msg, trL, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                String response = new String(responseBytes);
                try {
                    JSONObject resultObj = new JSONObject(response);
                    JSONObject dataObj = resultObj.getJSONObject("data");
                    JSONArray translations = dataObj.getJSONArray("translations");
                    // Only the first translation is used. A missing or empty array ends in the
                    // catch and the original text is sent as is.
                    JSONObject translationObject = translations.getJSONObject(0);
                    String translatedText = translationObject.getString("translatedText");
                    CustomLog.d("ARGO", "testTranslate CALL : " + translatedText);
                    if (translatedText.equals(msg)) {
                        sendChatMessage(mUserCallNumber, msg);
                    } else {
                        // Original and translated text are joined by the U+11A0 separator
                        sendChatMessage(mUserCallNumber, msg + "ᆠ" + translatedText);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendChatMessage(mUserCallNumber, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the alarm choice to the server, and on success writes the same "true" or "false" into
     * the friend record. A 403 shows a network toast.
     */
    private void changeFriendAlarmStatus(boolean pushAgree) {
        RequestParams params = new RequestParams();
        params.add("alarm", pushAgree ? "true" : "false");
        ApiHelper.getInstance().changeFriendAlarmStatus(mUserCallNumber, params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                CustomLog.d("ARGO", "userAddFriend CALL");
                FriendItem item = DBHelper.getInstance().getFriendUser(mUserCallNumber);
                item.setAlarm(pushAgree ? "true" : "false");
                DBHelper.getInstance().updateFriendUser(item);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                super.onFailure(statusCode, headers, responseBytes, error);
                if (statusCode == 403) {
                    Toast.makeText(ChatDialogActivity.this, getString(R.string.LN_LOGIN_NETWORK_BAD), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shared click handler for the title bar, drawer and input views, dispatched by view id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                // Same result as onBackPressed: code 2021, the chat number and the empty flag.
                case R.id.chat_title_back:
                    intent = new Intent();
                    intent.putExtra("userCallNumber", mUserCallNumber);
                    intent.putExtra("isEmpty", mChatAdapter.isEmpty());
                    setResult(2021, intent);
                    finish();
                    break;
                case R.id.chat_title_menu:
                    mDrawerLayout.openDrawer(Gravity.END);
                    break;
                // A confirmed exit finishes with code 2022 and the chat number.
                case R.id.slide_menu_back_btn:
                    makeAlertDialog(getString(R.string.LN_CHAT_EXIT_MSG), (dialogInterface, i) -> {
                        Intent exitIntent = new Intent();
                        exitIntent.putExtra("userCallNumber", mUserCallNumber);
                        exitIntent.putExtra("isEmpty", !mChatAdapter.isEmpty());
                        setResult(2022, exitIntent);
                        finish();
                    }).show();
                    break;
                case R.id.slide_menu_back_with_cutout:
                    // Confirming runs backWithCutout, which tells the fragment and then finishes.
                    makeAlertDialog(getString(R.string.LN_CHAT_EXIT_CUTOUT_MSG), (dialogInterface, i) -> backWithCutout()).show();
                    break;
                // The switch has already flipped when onClick runs, so isChecked is the new state
                // to send.
                case R.id.alarm_switch:
                    Switch alarm_switch = (Switch) v;
                    if (alarm_switch.isChecked()) {
                        changeFriendAlarmStatus(true);
                    } else {
                        changeFriendAlarmStatus(false);
                    }
                    break;
                case R.id.bound_content_send:
                    toggleSubMenu();
                    break;
                case R.id.send_content_file:
                    pickFromStorage();
                    break;
                case R.id.send_content_image:
                    pickFromGallery();
                    break;
                case R.id.btn_send_message:
                    // Only the exact empty string is ignored, so whitespace-only text is still
                    // sent. The box is cleared before checkTranslate runs.
                    final String chattingMsg = mEditText.getText().toString();
                    if (chattingMsg.equals("")) return;
                    mEditText.setText("");

                    checkTranslate(chattingMsg);

                    break;
            }
        }


    };

    /**
     * Loads older history when the top of the list comes into view.
     */
    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when one of the first three rows is visible and no load is in progress.
            // isScrolling is read before the lock and set inside it, so a call made while a load
            // is running is skipped.
            if (visibleItemCount != 0) if (firstVisibleItem < 3 && !isScrolling) {
                synchronized (threadLock) {
                    isScrolling = true;
                    // Reads older rows from offset totalItemCount, up to twice totalChatCount. For
                    // example, 50 loaded rows give offset 50 with limit 100; if 100 arrive, the
                    // adapter holds 150 and the next request is offset 150 with limit 300.
                    ArrayList<ChatContent> chatContents = DBHelper.getInstance().loadChatArchiveLimited(totalItemCount, totalChatCount * 2, mUserCallNumber);
                    if (chatContents != null && !chatContents.isEmpty()) {
                        // Walking the page backwards while inserting at 0 keeps the page in its
                        // returned order at the top of the list.
                        for (int i = chatContents.size() - 1; i >= 0; i--) {
                            ChatContent content = chatContents.get(i);
                            if (content.getType() == 15) {
                                content.setMsg(ChatDialogActivity.this.getString(R.string.LN_FRIEND_DIRECTCALL_CANCEL));
                            } else if (content.getType() == 16) {
                                content.setMsg(ChatDialogActivity.this.getString(R.string.LN_FRIEND_DIRECTCALL_REJECT));
                            }

                            mChatAdapter.insert(content, 0);
                        }
                        // Selecting the page size keeps the row that was at the top before the
                        // load on screen, since it now sits at that index.
                        mChatListView.setSelection(chatContents.size());
                        totalChatCount = mChatAdapter.getCount();
                    }
                    isScrolling = false;
                }
            }
        }
    };

    /**
     * Returns an unshown, cancelable dialog whose positive button runs the listener and whose
     * negative button only closes it. Callers must call show().
     */
    private AlertDialog makeAlertDialog(String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.LN_CHAT_EXIT), listener);
        builder.setNegativeButton(getString(R.string.LN_CANCEL), (dialogInterface, i) -> {
        });
        builder.setMessage(msg);
        return builder.create();
    }

    /**
     * Tells the main screen's fragment about the cut-out, then finishes with code 2022 and the
     * chat number. Nothing is written to the database here.
     */
    private void backWithCutout() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userCallNumber", mUserCallNumber);
        MainActivity activity = MainActivity.getThis();
        if (activity != null) {
            activity.sendMessageToFragment(11, FragmentMessage.CUTOUT, map);
        }
        Intent intent = new Intent();
        intent.putExtra("userCallNumber", mUserCallNumber);
        intent.putExtra("isEmpty", !mChatAdapter.isEmpty());
        setResult(2022, intent);
        finish();
    }

    /**
     * Uses the text box's window token, which works whichever view currently has focus.
     */
    private void hideKeyboard() {
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * The "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS tells which system event closed the
     * dialogs. Home and recent-apps drop the XMPP connection, and onResume restores it.
     */
    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        static final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only ACTION_CLOSE_SYSTEM_DIALOGS is in the filter, so the action is expected to
                // be present.
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    if (reason != null) {
                        CustomLog.e(TAG, "receive action:" + action + ",reason:" + reason);
                        // The disconnect happens only on the first home or recent-apps event while
                        // the flag is clear, and only if ChatXMPP exists and is connected.
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY) || reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            if (!isHomeKeyPressed) {
                                isHomeKeyPressed = true;
                                CustomLog.e(TAG, "HomeKeyPressed");

                                if (ChatXMPP.getInstance() != null && ChatXMPP.getInstance().isConnected()) {
                                    ChatXMPP.getInstance().disconnectConnection();
                                }
                            }
                        }
                    }
                }
            }
        }
    };
}
