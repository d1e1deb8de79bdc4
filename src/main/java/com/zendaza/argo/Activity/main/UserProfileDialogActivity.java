/*
 * Shows a dialog-style profile for the user whose call number arrives in the launching intent, and
 * lets the viewer like, call or message that user, mark them as a favorite, answer a friend
 * request, or open a state dialog to hide, cut out, delete or report them. initComponent reads the
 * user from the local database, fills the views and loads the stored profile image on a DbExecutor
 * query whose result returns to applyProfileImageResult. Buttons route through one click listener
 * to methods that call the server through ApiHelper. On success these update DBHelper, notify
 * MainActivity's fragments through sendMessageToFragment, and often finish the dialog. Messaging
 * someone with no stored relation first spends tokens through useToken, then adds them as a friend
 * and opens ChatDialogActivity.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.UserStateControlDialog;
import com.zendaza.argo.Manager.FriendCleaner;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.HistoryItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Utils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;


/**
 * Needs the extra userCallNumber; initComponent closes the activity if it is missing, if no stored
 * user matches it, or if ArgoConstants.MY_USER_INFO is not yet set.
 */
public class UserProfileDialogActivity extends BaseActivity {

    private final String TAG = "UserProfileDialogActivity";
    /**
     * Key for every DBHelper lookup and API call made from this screen.
     */
    private String mUserCallNumber;
    private boolean mIsHistory;
    private boolean mIsMatching;
    /**
     * When true, the message button just closes this dialog instead of starting a chat (see
     * startChat).
     */
    private boolean mIsChat;
    /**
     * Current favorite state, seeded from the friend row's status code FAVORITES and flipped on
     * each tap of the favorite button.
     */
    private boolean mIsChecked;
    /**
     * Hides the action buttons and the favorite button; call and message then get no click
     * listener.
     */
    private boolean mIsPendingFriend;
    /**
     * Swaps the action buttons for accept and decline buttons; checked before mIsPendingFriend, so
     * it wins when both are set.
     */
    private boolean mIsReceivedRequest;

    /**
     * Set once in initComponent; the activity finishes when it is null, so later handlers read it
     * without checks.
     */
    private UserInfo userInfo;
    /**
     * Last bitmap decoded by setUserImage, recycled in onDestroy; each new decode replaces the
     * reference.
     */
    private Bitmap mBitmap;
    /**
     * Message code posted to mHandler after a like succeeds.
     */
    private final int LIKE_CHANGED = 100;
    /**
     * Set by the first report request and never cleared, so later report taps in the same activity
     * are ignored.
     */
    private boolean isReporting = false;

    /**
     * Bound to the main looper so API callbacks can post UI work; messages that arrive after
     * finish() are dropped.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                super.handleMessage(msg);
                if (msg.what == LIKE_CHANGED) {
                    CustomLog.i(TAG, "like count : " + msg.obj);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class
        // initialises.
        isMainSubActivity = true;
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity during its own onCreate; all setup
        // is skipped then.
        if (isFinishing()) {
            return;
        }
        setContentView(AppResources.layout.dialog_activity_user_profile);

        // Every boolean extra defaults to false, so a bare intent with only userCallNumber opens
        // the normal layout.
        if (getIntent() != null) {
            mUserCallNumber	= getIntent().getStringExtra("userCallNumber");
            mIsHistory = getIntent().getBooleanExtra("isHistory", false);
            mIsMatching = getIntent().getBooleanExtra("isMatching", false);
            mIsChat = getIntent().getBooleanExtra("isChat", false);
            mIsPendingFriend = getIntent().getBooleanExtra("isPendingFriend", false);
            mIsReceivedRequest = getIntent().getBooleanExtra("isReceivedRequest", false);
        }

		// FLAG_SECURE keeps the window out of screenshots and recent-apps thumbnails whenever the
		// constant asks for it.
		if (ArgoConstants.shouldApplyFlagSecure()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

        initComponent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the decoded profile image's pixel memory once the screen is gone.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Runs every step of screen setup in order: database guard, user lookup, image load, labels,
     * button mode, favorite state, and the dev panel.
     */
    private void initComponent() {

        // Creates the DBHelper singleton if this screen is the first to need it, since every later
        // step reads through it.
        if(DBHelper.getInstance() == null) {
            DBHelper.setInstance(this);
        }

        // Later code formats messages with the signed-in user's name from MY_USER_INFO, so the
        // screen cannot work without it.
        if (ArgoConstants.MY_USER_INFO == null) {
            finish();
            return;
        }

        userInfo = DBHelper.getInstance().getUser(mUserCallNumber);

        if (StringUtils.isNullOrEmpty(mUserCallNumber) || userInfo == null) {
            finish();
            return;
        }

        // Shows the gender-based default image at once while the stored image loads; download is
        // false so this first pass never starts a network fetch.
        setUserImage(null, false);
        // A local copy lets the background lambda capture a fixed value rather than the mutable
        // field.
        final String queryCallNumber = mUserCallNumber;
        // Load the stored profile image off the main thread
        DbExecutor.query(() -> fetchProfileImageArray(queryCallNumber), this::applyProfileImageResult);
        TextView userNameTV = (TextView)findViewById(AppResources.id.profile_user_name);
        userNameTV.setText(userInfo.getUserNameWithAppType());

        TextView regionName = (TextView)findViewById(AppResources.id.profile_region_name);
        regionName.setText(UserInfo.getDisplayCountryCode(userInfo.getCountryCode()));

        ImageView profileRegionFlag = findViewById(AppResources.id.profile_region_flag);
        // Maps the user's country code to a flag entry whose drawable Glide scales into the flag
        // view.
        FlagData.Country country = FlagData.valueOf(userInfo.getCountryCode());
        DrawableTypeRequest<Integer> tempRequest = Glide.with(this).load(country.getDrawableId());
        tempRequest.fitCenter();
        tempRequest.into(profileRegionFlag);

        TextView likeCountTV = (TextView)findViewById(AppResources.id.like_count_tv);
        // A null or empty stored count is shown as 0.
        if(!StringUtils.isNullOrEmpty(userInfo.getLikeItCount()))
            likeCountTV.setText(userInfo.getLikeItCount());
        else
            likeCountTV.setText("0");

        // Three layouts: a received request shows accept and decline, a pending request shows only
        // a banner, and otherwise the normal action buttons stay.
        if(mIsReceivedRequest) {
            findViewById(AppResources.id.action_buttons_container).setVisibility(View.GONE);
            findViewById(AppResources.id.received_request_action_container).setVisibility(View.VISIBLE);
            findViewById(AppResources.id.btn_accept_friend).setOnClickListener(mOnclickListener);
            findViewById(AppResources.id.btn_decline_friend).setOnClickListener(mOnclickListener);
        } else if(mIsPendingFriend) {
            findViewById(AppResources.id.action_buttons_container).setVisibility(View.GONE);
            findViewById(AppResources.id.pending_friend_banner).setVisibility(View.VISIBLE);
        }

        findViewById(AppResources.id.btn_like).setOnClickListener(mOnclickListener);
        // Call and message are wired only in the normal layout; in the other two their container
        // is hidden anyway.
        if(!mIsPendingFriend && !mIsReceivedRequest) {
            findViewById(AppResources.id.call_btn).setOnClickListener(mOnclickListener);
            findViewById(AppResources.id.message_btn).setOnClickListener(mOnclickListener);
        }
        findViewById(AppResources.id.user_profile_dismiss).setOnClickListener(mOnclickListener);
        findViewById(AppResources.id.show_user_status_dialog).setOnClickListener(mOnclickListener);

        Button favoriteBtn = (Button) findViewById(AppResources.id.profile_favorite);
        if(mIsPendingFriend) {
            favoriteBtn.setVisibility(View.GONE);
        }
        // With no friend row, mIsChecked stays false and the button starts unselected.
        FriendItem friend = DBHelper.getInstance().getFriendUser(mUserCallNumber);
        if (friend != null) {
            String freindList = friend.getFriendStatusCode();
            mIsChecked = freindList.equals("FAVORITES");
            favoriteBtn.setSelected(mIsChecked);
        }

        favoriteBtn.setOnClickListener(this::onToggleFavoriteClick);

        // Debug panel with the user's raw fields; the null checks skip it when the layout has no
        // such views.
        if (ArgoConstants.DEV_MODE && userInfo != null) {
            View devModeContainer = findViewById(AppResources.id.dev_mode_info_container);
            TextView devModeInfoText = (TextView) findViewById(AppResources.id.dev_mode_info_text);
            if (devModeContainer != null && devModeInfoText != null) {
                devModeInfoText.setText("[DEV] User Detail\n" +
                        "CallNo: " + userInfo.getUserCallNumber() + "\n" +
                        "Name: " + userInfo.getUserName() + "\n" +
                        "Gender: " + userInfo.getGenderCode() + "\n" +
                        "Birth: " + userInfo.getBirthYear() + "\n" +
                        "Country: " + userInfo.getCountryCode() + "\n" +
                        "Lang: " + userInfo.getLanguageCode() + "\n" +
                        "AppType: " + userInfo.getAppType() + "\n" +
                        "UserType: " + userInfo.getUserType() + "\n" +
                        "Status: " + userInfo.getUserStatus() + "\n" +
                        "PhoneCert: " + userInfo.isPhoneCertified() + "\n" +
                        "Timezone: " + userInfo.getTimezone() + "\n" +
                        "ModDate: " + userInfo.getModDateGMT());
                devModeContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the DbExecutor worker. The stored bytes are wrapped in a one-element array so a user
     * with no image still yields a non-null array; null is returned only when DBHelper is missing.
     */
    private static Object[] fetchProfileImageArray(String userCallNumber) {
        DBHelper dbHelper = DBHelper.getInstance();
        if (dbHelper == null) return null;
        return new Object[]{ dbHelper.getUserProfileImg(userCallNumber) };
    }

    /**
     * Called with the worker's result; it is ignored once the activity is finishing or destroyed.
     * A null array and a null image both end in the default image, and download is true here so
     * setUserImage may start a server fetch.
     */
    private void applyProfileImageResult(Object[] profileImgArray) {
        if (isFinishing() || isDestroyed()) return;
        if (profileImgArray == null) {
            setUserImage(null, true);
            return;
        }
        byte[] imgData = (byte[]) profileImgArray[0];
        setUserImage(imgData, true);
    }

    /**
     * Flips the state, updates the button, then stores it; this button bypasses the shared
     * listener, so it has no one-second tap lock.
     */
    private void onToggleFavoriteClick(View view) {
        mIsChecked = !mIsChecked;
        view.setSelected(mIsChecked);
        changeFavorite(mIsChecked);
    }

    /**
     * Posted one second after each click handled by the shared listener, to undo the temporary
     * disable.
     */
    private static void enableView(View view) {
        view.setEnabled(true);
    }

    /**
     * Positive-button handler for the favorite confirmation; it does nothing because AlertDialog
     * closes itself on a button click.
     */
    static void dismissFavoriteDialog(DialogInterface dialog, int which) {
    }

    /**
     * Dispatches on the clicked view's id; whatever the id, the tapped view is then disabled and
     * re-enabled one second later.
     */
    View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.id.user_profile_dismiss) {
                finish();
            } else if(v.getId() == AppResources.id.show_user_status_dialog) {
                // Records CASH_KEY_USER_STATE_NORMAL as the user state type in DataCash before the
                // state dialog is built.
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_USER_STATE_TYPE, "CASH_KEY_USER_STATE_NORMAL");
                showStateControlDialog();

            } else if(v.getId() == AppResources.id.message_btn) {
                startChat();
            } else if(v.getId() == AppResources.id.call_btn) {
                // Starts a direct call to this user in their language code, tagged with the
                // FRIEND_PAY_DIRECT_CALL event type.
                procDirectCall(mUserCallNumber, userInfo.getLanguageCode(), ArgoConstants.AppEventType.FRIEND_PAY_DIRECT_CALL, null);
            } else if(v.getId() == AppResources.id.btn_like) {
                likeItUser();
            } else if(v.getId() == AppResources.id.btn_accept_friend) {
                acceptFriendRequest();
            } else if(v.getId() == AppResources.id.btn_decline_friend) {
                declineFriendRequest();
            }
            // Block repeated taps for a second
            v.setEnabled(false);
            // postDelayed runs on the view's own thread, so the re-enable touches the view from
            // the UI thread.
            v.postDelayed(() -> enableView(v), 1000);
        }
    };

    private void showSendFriendMessage() {
        // Formats the send-friend string with the profile user's name.
        Utils.showSimpleToast(UserProfileDialogActivity.this, String.format(getString(AppResources.string.LN_FRIEND_SEND_FRIEND), userInfo.getUserName()));
    }

    /**
     * Runs after a successful token payment; the toast goes through mHandler so it reaches the
     * main thread, then the user is added as a friend or the chat opens directly.
     */
    private void startChatWithUserInternal() {
        mHandler.post(this::showSendFriendMessage);
        startChatAndAddUser(mUserCallNumber);
    }

    /**
     * Positive button of the payment alert: spends tokens under use code P004, and only a SUCCESS
     * result goes on to startChatWithUserInternal.
     */
    private void confirmTokenPaymentInternal(DialogInterface dialog, int which) {
        useToken("P004", this::startChatWithUserInternal);
    }

    @Override
    public void onBackPressedCompat() {
        // Back simply closes the dialog with no result.
        finish();
    }

    /**
     * The toast appears before the server answers. On success the stored like count goes up by one
     * and an XMPP like message is sent.
     */
    private void likeItUser() {
        Utils.showSimpleToast(this, AppResources.string.LN_CALL_SEND_LIKEIT, 0);
        ApiHelper.getInstance().likeItUser(mUserCallNumber, new CallbackHandler(UserProfileDialogActivity.this) {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                super.onFailure(statusCode, headers, response, e);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // With a stored count of "12", the parse and increment save "13" to the database;
                // a null count skips the update but still sends the XMPP message.
                if (userInfo.getLikeItCount() != null) {
                    int likeItCount = Integer.parseInt(userInfo.getLikeItCount());
                    userInfo.setLikeItCount(Integer.toString(likeItCount + 1));
                    DBHelper.getInstance().updateUser(mUserCallNumber, userInfo);

                    // mHandler receives the new count under LIKE_CHANGED and logs it.
                    Message message = new Message();
                    message.what = LIKE_CHANGED;
                    message.obj = userInfo.getLikeItCount();
                    mHandler.sendMessage(message);
                }

                ChatXMPP.getInstance().sendLikeItMsg(userInfo.getUserCallNumber());
            }
        });
    }


    /**
     * Fetches the full profile image from the server, saves it with updateUserProfileImg and
     * redraws it.
     */
    private void profileImgDownload(String userCallNumber, UserInfo user) {
        CustomLog.d("ARGO", "profileImgDownload CALL : " + userCallNumber + " " + user.getUserName());
        // The callback is built on the application context rather than on this activity.
        ApiHelper.getInstance().userProfileImgDownload(userCallNumber, new CallbackHandler(getApplicationContext()) {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                super.onFailure(statusCode, headers, response, e);
                CustomLog.d("ARGO", "userThumbImgDownload onFailure : " + userCallNumber + " === user : " + user.getUserCallNumber());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                byte[] ret = response;

                if (ret != null) {
                    try {
                        DBHelper.getInstance().updateUserProfileImg(userCallNumber, ret);
                        CustomLog.d("ARGO", "profileImgDownload onSuccess : " + userCallNumber + " === user : " + user.getUserCallNumber());
                        // download is false so this redraw cannot start another fetch, even while
                        // getNeedProfileImg is still true.
                        setUserImage(ret, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends a report with the user's stored image resized to 720 by 480; if resizing fails the
     * report goes out without an image. An exception while reading or resizing is logged and no
     * report is sent.
     */
    private void reportUser(final String userCallNumber, final String reportCode) {
        try {
            byte[] imageData = DBHelper.getInstance().getUserProfileImg(userCallNumber);

            Utils.resizeImageWithSize(imageData, 720, 480, new Utils.ImageResizeListener() {
                @Override
                public void onComplete(InputStream is) {
                    CustomLog.e("ARGO", "create report image");
                    uploadReportPicture(userCallNumber, reportCode, is);
                }

                @Override
                public void onFail() {
                    CustomLog.e("ARGO", "Failed creating report image");
                    uploadReportPicture(userCallNumber, reportCode, null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Archives a status chat entry for the user, then inserts or updates their LastChatHistory row
     * depending on whether one exists.
     */
    private void saveChatMessage(final String status, final String userCallNumber) {
        final ChatContent chat = new ChatContent(false, 10, status);
        DBHelper.getInstance().saveChatArchive(userCallNumber, chat);

        if (DBHelper.getInstance().isInserted("LastChatHistory", userCallNumber) == DBHelper.NO_DATA) {
            DBHelper.getInstance().insertLastChat(userCallNumber, chat);
        } else {
            DBHelper.getInstance().updateLastChat(userCallNumber, chat);
        }

    }

    /**
     * Runs after the server accepts a friend add. The new friend is built from the joined history
     * record with status NORMAL and relation REQ. If there is no history record, nothing is saved
     * and no chat opens.
     */
    private void saveUserData(final String userCallNumber) {
        HistoryItem historyUser = DBHelper.getInstance().getJoinedHistoryUser(userCallNumber);
        if(historyUser == null) {
            return;
        }
        UserInfo friend = historyUser.getUserInfo();
        FriendItem userFriend = new FriendItem();
        userFriend.setModDateGMT(friend.getModDateGMT());
        userFriend.setFriendStatusCode("NORMAL");
        userFriend.setFriendUserCallNumber(userCallNumber);
        userFriend.setFriendUser(friend);
        userFriend.setRelationStatus(ArgoConstants.FriendRequestSubType.REQ.ordinal());

        byte[] profileImg = DBHelper.getInstance().getUserProfileImg(userCallNumber);

        if (profileImg != null) {
            // Copies the history user's stored image under the friend's call number so the friend
            // list can show it.
            DBHelper.getInstance().insertProfileImg(friend.getUserCallNumber(), profileImg);
        }

        HashMap<String, Object> msgData = new HashMap<String, Object>();
        msgData.put("userCallNumber", userCallNumber);
        MainActivity activity = MainActivity.getThis();
        if (activity != null) {
            // Lets the fragment registered as 11 add the user to its list.
            activity.sendMessageToFragment(11, FragmentMessage.ADD_USER, msgData);
        }

        // The request text is localized to the friend's language code and names the signed-in
        // user, so the recipient reads it in their own language.
        String msg = String.format(Utils.getLocalizedResources(activity, Utils.safeLocale(friend.getLanguageCode())).getString(AppResources.string.LN_FRIEND_RECV_FRIEND), ArgoConstants.MY_USER_INFO.getUserName());
        // Runs before the friend row is inserted below; sendAddFriendMessage sends only while
        // getFriendRelation reports NO_DATA.
        sendAddFriendMessage(userCallNumber, msg);

        String sendFriend = String.format(getResources().getString(AppResources.string.LN_FRIEND_SEND_FRIEND), friend.getUserName());

        DBHelper.getInstance().insertUser(friend);
        DBHelper.getInstance().insertFriend(userFriend);

        // Opens the chat and closes this dialog.
        startChatActivity(userCallNumber);

    }

    /**
     * Sends a friend request message over XMPP with relation REQ, unless the receiver has a row in
     * BeCutoutTable or a friend relation is already stored.
     */
    private void sendAddFriendMessage(String recverCallNumber, String msg) {

        int relation = DBHelper.getInstance().getFriendRelation(recverCallNumber);
        int pkRd = DBHelper.getInstance().isInserted("BeCutoutTable", recverCallNumber);
        if (pkRd != DBHelper.NO_DATA) {
            return;
        }

        if (relation == DBHelper.NO_DATA && relation != ArgoConstants.FriendRequestSubType.IGNORE.ordinal()) {
            ChatXMPP.getInstance().sendFriendRelationMsg(recverCallNumber, msg, ArgoConstants.FriendRequestSubType.REQ.ordinal());
        }
    }

    /**
     * Decodes non-empty bytes into the real image view and hides the default; null or empty bytes
     * show the gender default instead. When download is true and the user is flagged as needing a
     * profile image, the server fetch starts.
     */
    private void setUserImage(byte[] profileImg, boolean download) {
        ImageView mUserImageView = (ImageView) findViewById(AppResources.id.user_profile_img);
        ImageView mDefaultImg = (ImageView) findViewById(AppResources.id.default_profile_img);

        if(profileImg != null && profileImg.length != 0) {
            mBitmap = BitmapFactory.decodeByteArray(profileImg, 0, profileImg.length);
            mUserImageView.setImageBitmap(mBitmap);
            mUserImageView.setVisibility(View.VISIBLE);
            mDefaultImg.setVisibility(View.GONE);

        } else {
            int defaultImgId = GlobalApplication.getDefaultProfileResId(userInfo.getGenderCode(), true, false);
            mDefaultImg.setImageResource(defaultImgId);
            mUserImageView.setVisibility(View.GONE);
            mDefaultImg.setVisibility(View.VISIBLE);

        }

        if (userInfo.getNeedProfileImg() && download) {
            profileImgDownload(userInfo.getUserCallNumber(), userInfo);
        }
    }

    /**
     * Each listener callback maps a choice in UserStateControlDialog to a server request and local
     * cleanup.
     */
    private void showStateControlDialog() {

        new UserStateControlDialog(this, userInfo.getUserName(), new UserStateControlDialog.UserStateControlListener() {
            @Override
            public void onUserBackToFriendList() {
                // Restores the status to NORMAL and leaves this dialog open.
                friendStatusChange(mUserCallNumber, "NORMAL");
            }

            @Override
            public void onUserCutout() {
                // The request keeps running after finish(); its callback still updates the local
                // friend row.
                friendStatusChange(mUserCallNumber, "CUTOUT");
                finish();
            }

            @Override
            public void onUserDelete() {
                // The local friend row is removed only after the server confirms the delete.
                ApiHelper.getInstance().deleteFriend(mUserCallNumber, new CallbackHandler(UserProfileDialogActivity.this) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        super.onFailure(statusCode, headers, response, e);
                        // When FriendCleaner.onFriendApiFailure returns true the dialog just
                        // closes; otherwise a 403 shows the bad-network toast.
                        if (FriendCleaner.onFriendApiFailure(mUserCallNumber, statusCode, response)) {
                            finish();
                            return;
                        }
                        if(statusCode == 403) {
                            Utils.showSimpleToast(UserProfileDialogActivity.this, AppResources.string.LN_LOGIN_NETWORK_BAD);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        DBHelper.getInstance().deleteFriendUser(mUserCallNumber);

                        HashMap<String, Object> msgData = new HashMap<String, Object>();
                        msgData.put("userCallNumber", mUserCallNumber);
                        MainActivity activity = MainActivity.getThis();
                        if (activity != null) {
                            activity.sendMessageToFragment(11, FragmentMessage.REMOVE_USER, msgData);
                        }

                        Utils.showSimpleToast(UserProfileDialogActivity.this, AppResources.string.LN_FRIEND_DELETE_DONE, 0);
                        finish();
                    }
                });
            }

            @Override
            public void onUserHide() {
                friendStatusChange(mUserCallNumber, "HIDE");
                finish();
            }

            @Override
            public void onUserReport() {
                // Guards against sending more than one report from this screen.
                if (isReporting) return;

                isReporting = true;
                Utils.showSimpleToast(UserProfileDialogActivity.this, AppResources.string.LN_CALL_REPORT_RESULT, 0);
                // Local removal below does not wait for the report's server result.
                reportUser(mUserCallNumber, "IMPROPER_PHOTO");

                DBHelper.getInstance().deleteFriendUser(mUserCallNumber);

                HashMap<String, Object> msgData = new HashMap<String, Object>();
                msgData.put("userCallNumber", mUserCallNumber);
                MainActivity activity = MainActivity.getThis();
                if (activity != null) {
                    activity.sendMessageToFragment(11, FragmentMessage.REMOVE_USER, msgData);
                    // The same user is removed from both the friend list and the history list.
                    activity.sendMessageToFragment(13, FragmentMessage.DELETE_HISTORY_USER, msgData);
                }

                DBHelper.getInstance().deleteHistoryUser(mUserCallNumber);

                finish();
            }
        }, false).show();

    }

    /**
     * Saves the favorite state locally with no server call, and only when a friend row exists;
     * otherwise the button flips but nothing is stored. The confirmation dialog appears only when
     * a favorite is added.
     */
    private void changeFavorite(boolean favoriteState) {

        FriendItem friend = DBHelper.getInstance().getFriendUser(mUserCallNumber);

        if (friend != null) {

            if(favoriteState){
                friend.setFriendStatusCode("FAVORITES");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(getString(AppResources.string.LN_CONFIRM), UserProfileDialogActivity::dismissFavoriteDialog);
                builder.setMessage(getString(AppResources.string.LN_FRIEND_ADD_FAVORITE));
                builder.create().show();
            } else {
                friend.setFriendStatusCode("NORMAL");
            }

            DBHelper.getInstance().updateFriendUser(friend);

            HashMap<String, Object> msgData = new HashMap<String, Object>();
            msgData.put("userCallNumber", mUserCallNumber);
            MainActivity activity = MainActivity.getThis();
            if (activity != null) {
                // Asks the fragment registered as 11 to redraw this user's status.
                activity.sendMessageToFragment(11, FragmentMessage.REFRESH_STATUS, msgData);
            }
        }
    }

    /**
     * Sends the new status code to the server. On success it reloads the friend row, stores the
     * code and, for HIDE or CUTOUT, removes the user from the fragment registered as 11.
     */
    private void friendStatusChange(final String userCallNUmber, final String friendStatusCode) {
        CustomLog.e("ARGO", "UserProfileDialogActivity friendStatusChange : " + userCallNUmber + " , HIDE");

        RequestParams params = new RequestParams();
        params.add("friendStatusCode", friendStatusCode);
        ApiHelper.getInstance().friendStatusChange(userCallNUmber, params, new CallbackHandler(UserProfileDialogActivity.this) {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                super.onFailure(statusCode, headers, response, e);
                FriendCleaner.onFriendApiFailure(userCallNUmber, statusCode, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // A missing friend row throws here and is caught below, leaving local data
                    // unchanged.
                    FriendItem friend = DBHelper.getInstance().getFriendUser(mUserCallNumber);
                    friend.setFriendStatusCode(friendStatusCode);

                    DBHelper.getInstance().updateFriendUser(friend);

                    HashMap<String, Object> msgData = new HashMap<String, Object>();
                    msgData.put("userCallNumber", userCallNUmber);
                    MainActivity activity = MainActivity.getThis();
                    if (activity != null) {
                        if(friendStatusCode.equals("HIDE") || friendStatusCode.equals("CUTOUT")) {
                            activity.sendMessageToFragment(11, FragmentMessage.REMOVE_USER, msgData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Negative button of the payment alert; no action is needed beyond the dialog closing.
     */
    static void dismissStartChatDialog(DialogInterface dialog, int which) {
    }

    /**
     * Any stored friend relation opens the chat at once. Without one, the chat costs the P004
     * entry of the cached token cost table; if the table is not cached, the tap does nothing.
     */
    private void startChat() {

        if (mIsChat) {
            finish();
            return;
        }

        int relation = DBHelper.getInstance().getFriendRelation(mUserCallNumber);

        if (relation != DBHelper.NO_DATA) {
            startChatActivity(mUserCallNumber);
        } else {
            HashMap<String, Object> tokenCost = (HashMap<String, Object>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_COST);
            if (tokenCost == null) {
                return;
            }

            int chatCost = (Integer) tokenCost.get("P004");
            // With a cost of 5, the payment message is the localized LN_MATCH_PAYMENT text with 5
            // in it.
            String contentMessage = String.format(getString(AppResources.string.LN_MATCH_PAYMENT), chatCost);

            // Enough tokens leads to a confirmation alert; too few opens the purchase dialog with
            // the same message.
            if (Utils.checkToken(this, chatCost)) {
                Utils.createContinueAlert(this, contentMessage, this::confirmTokenPaymentInternal, UserProfileDialogActivity::dismissStartChatDialog);
            } else {
                showPurchaseDialog(contentMessage);
            }
        }
    }

    /**
     * When MainActivity is alive, the chat is started from it with request code 2020 so the result
     * goes there; otherwise it starts from here. This dialog finishes in both cases.
     */
    private void startChatActivity(String userCallNumber) {
        MainActivity activity = MainActivity.getThis();
        Intent intent = new Intent(this, ChatDialogActivity.class);
        intent.putExtra("userCallNumber", userCallNumber);
        // FLAG_ACTIVITY_NO_USER_ACTION keeps the launch from being treated as a user leaving the
        // current activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            startActivity(intent);
        } else {
            activity.startActivityForResult(intent, 2020);
        }

        finish();
    }

    private void startChatAndAddUser(final String userCallNumber) {
        // A user not yet in FriendTable is added through the server first; saveUserData then opens
        // the chat.
        if (DBHelper.getInstance().isInserted("FriendTable", userCallNumber) == DBHelper.NO_DATA) {

            addFriendFromHistoryUser(userCallNumber);
        } else {
            startChatActivity(userCallNumber);
        }
    }

    /**
     * Accepts the request on the server. On success the local row gets relation ACCEPT and status
     * NORMAL, the requester gets an ACCEPT message in their language, and the dialog closes.
     */
    private void acceptFriendRequest() {
        RequestParams params = new RequestParams();
        params.add("friendRequestStatusCode", "ACCEPT");
        ApiHelper.getInstance().responseAddFriend(mUserCallNumber, params, new CallbackHandler(UserProfileDialogActivity.this) {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                super.onFailure(statusCode, headers, response, e);
                if (FriendCleaner.onFriendApiFailure(mUserCallNumber, statusCode, response)) {
                    finish();
                    return;
                }
                if(statusCode == 403) {
                    Utils.showSimpleToast(UserProfileDialogActivity.this, AppResources.string.LN_LOGIN_NETWORK_BAD);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                FriendItem userFriend = DBHelper.getInstance().getFriendUser(mUserCallNumber);
                if (userFriend != null) {
                    userFriend.setRelationStatus(ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());
                    userFriend.setFriendStatusCode("NORMAL");
                    DBHelper.getInstance().updateFriendUser(userFriend);
                }

                String msg = String.format(Utils.getLocalizedResources(UserProfileDialogActivity.this, Utils.safeLocale(userInfo.getLanguageCode())).getString(AppResources.string.LN_FRIEND_RECV_ACCEPT), ArgoConstants.MY_USER_INFO.getUserName());
                ChatXMPP.getInstance().sendFriendRelationMsg(mUserCallNumber, msg, ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());

                HashMap<String, Object> msgData = new HashMap<String, Object>();
                msgData.put("userCallNumber", mUserCallNumber);
                HashMap<String, Object> msgData2 = new HashMap<String, Object>();
                msgData2.put("userCallNumber", mUserCallNumber);
                
                MainActivity activity = MainActivity.getThis();
                if (activity != null) {
                    // Removing and re-adding the user makes the fragment rebuild the entry from
                    // the updated row; each message gets its own map.
                    activity.sendMessageToFragment(11, FragmentMessage.REMOVE_USER, msgData);
                    activity.sendMessageToFragment(11, FragmentMessage.ADD_USER, msgData2);
                }

                finish();
            }
        });
    }

    /**
     * Declining uses the same delete-friend endpoint as deleting a friend, and drops the local row
     * on success.
     */
    private void declineFriendRequest() {
        ApiHelper.getInstance().deleteFriend(mUserCallNumber, new CallbackHandler(UserProfileDialogActivity.this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                super.onFailure(statusCode, headers, response, e);
                if (FriendCleaner.onFriendApiFailure(mUserCallNumber, statusCode, response)) {
                    finish();
                    return;
                }
                if(statusCode == 403) {
                    Utils.showSimpleToast(UserProfileDialogActivity.this, AppResources.string.LN_LOGIN_NETWORK_BAD);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                DBHelper.getInstance().deleteFriendUser(mUserCallNumber);

                HashMap<String, Object> msgData = new HashMap<String, Object>();
                msgData.put("userCallNumber", mUserCallNumber);
                MainActivity activity = MainActivity.getThis();
                if (activity != null) {
                    activity.sendMessageToFragment(11, FragmentMessage.REMOVE_USER, msgData);
                }

                finish();
            }
        });
    }

    /**
     * Asks the server to add the user as a friend; 403 shows the stopped-user toast and 404 the
     * user-left toast.
     */
    private void addFriendFromHistoryUser(final String userCallNumber) {
        ApiHelper.getInstance().userAddFriend(userCallNumber, null, new CallbackHandler(UserProfileDialogActivity.this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                super.onFailure(statusCode, headers, response, e);
                if(statusCode == 403) {
                    Utils.showSimpleToast(UserProfileDialogActivity.this, AppResources.string.LN_FRIEND_STOP_USER);
                } else if(statusCode == 404) {
                    Utils.showSimpleToast(UserProfileDialogActivity.this, AppResources.string.LN_FRIEND_LEAVE_USER);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Only a 200 response saves the friend and opens the chat; other success codes do
                // nothing.
                if(statusCode == 200) {
                    saveUserData(userCallNumber);
                }
            }
        });
    }

    /**
     * Posts a USER-category report with the given code and an optional image stream. On success it
     * records the report time, formatted yyyy-MM-dd HH:mm:ss in local time, under the user's call
     * number in the cached report list.
     */
    private void uploadReportPicture(final String userCallNumber, final String reportCode, InputStream imageStream) {
        RequestParams params = new RequestParams();
        params.add("reportCode", reportCode);
        params.add("reportCategory", "USER");
        ApiHelper.getInstance().reportUser(userCallNumber, params, new CallbackHandler(UserProfileDialogActivity.this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                super.onFailure(statusCode, headers, response, e);
                Utils.showSimpleToast(UserProfileDialogActivity.this, AppResources.string.LN_RETRY);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Date d = new Date();
                SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String strDate = transFormat.format(d);

                // The report list is read from DataCash and updated in place before being stored
                // back.
                HashMap<String, Object> reportList = (HashMap<String, Object>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_REPORT_USER_LIST);
                reportList.put(userCallNumber, strDate);
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_REPORT_USER_LIST, reportList);
            }
        }, imageStream);
    }

    /**
     * Spends tokens for the given use code. The response is a JSON array whose first object has
     * result and, on SUCCESS, tokenBalances; for example a balance of 40 is saved to preferences
     * before the listener runs.
     */
    private void useToken(String whereUseCode, final DoneListener listener) {
        RequestParams params = new RequestParams();

        if (whereUseCode != null) {
            params.add("whereUseCode", whereUseCode);
        }

        ApiHelper.getInstance().useToken(params, new CallbackHandler(UserProfileDialogActivity.this) {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                super.onFailure(statusCode, headers, response, e);
                // 402 means the balance is too low for this use.
                if (statusCode == 402) {
                    Utils.showSimpleToast(UserProfileDialogActivity.this, UserProfileDialogActivity.this.getString(AppResources.string.LN_CASH_NEED));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] resp) {
                byte[] response = resp;
                String msg = new String(response);

                try {
                    JSONArray array = new JSONArray(msg);
                    String result = array.getJSONObject(0).getString("result");
                    int resultToken;

                    if (result.equals("SUCCESS")) {
                        resultToken = array.getJSONObject(0).getInt("tokenBalances");
                        Utils.putSharedPrefInt(UserProfileDialogActivity.this.getString(AppResources.string.pref_remain_token), resultToken);
                        MainActivity activity = MainActivity.getThis();
                        if (activity != null) {
                            // Tells the fragment registered as 14 to refresh its token display.
                            activity.sendMessageToFragment(14, FragmentMessage.PREVIEW_UPDATE_TOKEN, null);
                        }

                        // Any result other than SUCCESS, and any parse error, ends without calling
                        // the listener.
                        if (listener != null) {
                            listener.done();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CustomLog.e("ARGO", "Exception UserProfileDialogActivity useToken: " + e.toString());
                }
            }
        });
    }

    // Static entry points used by UserProfileCallback, UserProfileClickListener and the shared
    // dispatchers (DialogButtonListener, DialogClickRouter, DeferredActionRunnable,
    // ValueDispatchCallable).
    static void startChatWithUser(UserProfileDialogActivity activity) {
        activity.startChatWithUserInternal();
    }

    /**
     * Same worker-side lookup as fetchProfileImageArray, returning null only when DBHelper is
     * missing.
     */
    static Object[] loadProfileImageData(String userCallNumber) {
        return fetchProfileImageArray(userCallNumber);
    }

    static void applyProfileImage(UserProfileDialogActivity activity, Object[] profileImgArray) {
        activity.applyProfileImageResult(profileImgArray);
    }

    /**
     * Goes through the shared listener, so the click also gets the one-second tap lock.
     */
    static void handleActionClick(UserProfileDialogActivity activity, View view) {
        activity.mOnclickListener.onClick(view);
    }

    static void toggleFavoriteClick(UserProfileDialogActivity activity, View view) {
        activity.onToggleFavoriteClick(view);
    }

    static void onProfileDialogClick(UserProfileDialogActivity activity, DialogInterface dialog, int which) {
        activity.confirmTokenPaymentInternal(dialog, which);
    }

    /**
     * Re-enables a view that the shared listener disabled.
     */
    static void reEnableView(View view) {
        enableView(view);
    }

    /**
     * Shows the send-friend toast directly, without posting it through mHandler.
     */
    static void showSendFriendToast(UserProfileDialogActivity activity) {
        activity.showSendFriendMessage();
    }
}
