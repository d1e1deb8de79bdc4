/*
 * Shows another user's profile as a screenshot-protected dialog screen, built from local database
 * rows for the call number passed in the launch intent. Setup reads the user, like count, friend
 * row and cached image, then wires the buttons. Their handlers call the server through ApiHelper
 * and, on success, mirror the change into DBHelper and notify MainActivity's fragments. Starting a
 * chat opens ChatDialogActivity at once when any friend relation exists. Otherwise it spends
 * tokens or offers a purchase, adds the user as a friend from the joined history, stores a first
 * chat line and then opens the chat.
 */
package com.zendaza.argo.DialogActivity;

import android.content.Intent;
import android.content.res.Resources;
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

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.PurchaseActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseDialogActivity;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.CustomConfirmDialog;
import com.zendaza.argo.Dialog.UserStateControlDialog;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.HistoryItem;
import com.zendaza.argo.Model.LikeItModel;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 사용자 프로필 참조 액티비티
 */
public class UserProfileDialogActivity extends BaseDialogActivity {
    private final String TAG = "UserProfileDialogActivity";

    /**
     * Call number of the profile being shown; it is the key for every database lookup and API
     * request in this screen.
     */
    private String mUserCallNumber;
    private boolean mIsHistory;
    private boolean mIsMatching;
    /**
     * Mirrors the favorite button's selected state; it starts from the stored friend status and is
     * flipped on each tap before changeFavorite runs.
     */
    private boolean mIsChecked;
    /**
     * When true, the message button does nothing, so a chat is never opened or paid for from this
     * screen.
     */
    private boolean mIsChat;
    private UserInfo userInfo;

    /**
     * Message code posted after a successful like; the handler below only logs the new count
     * carried in msg.obj.
     */
    private final int LIKE_CHANGED = 100;
    /**
     * Bound to the main looper, so work posted from network callbacks (the like log, the token
     * toast) runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == LIKE_CHANGED) {
                CustomLog.i(TAG, "like count : " + msg.obj);
            }
        }
    };

    /**
     * Like count between the local user and the viewed user; null is shown as zero.
     */
    private LikeItModel likeItModel;
    /**
     * Bitmap decoded from the profile bytes, kept so onDestroy can recycle it.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_user_profile);
        setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        if (getIntent() != null) {
            mUserCallNumber = getIntent().getStringExtra("userCallNumber");
            mIsHistory = getIntent().getBooleanExtra("isHistory", false);
            mIsMatching = getIntent().getBooleanExtra("isMatching", false);
            mIsChat = getIntent().getBooleanExtra("isChat", false);
        }

        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Runs after the extras are read because every lookup in initComponent uses
        // mUserCallNumber.
        initComponent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initComponent() {
        // DBHelper is a lazily set singleton; it is created here with this activity if no other
        // screen has set it yet.
        if(DBHelper.getInstance() == null) {
            DBHelper.setInstance(UserProfileDialogActivity.this);
        }

        // userInfo is read without null checks here and in every handler below, so the call number
        // is expected to have a stored user row.
        userInfo = DBHelper.getInstance().getUser(mUserCallNumber);
        likeItModel = DBHelper.getInstance().getUserLikeCount(ArgoConstants.MY_USER_INFO.getUserCallNumber(), mUserCallNumber);

        byte[] bytes = DBHelper.getInstance().getUserProfileImg(userInfo.getUserCallNumber());
        // Passing true lets setUserImage start a server download; that download calls back with
        // false, so it happens at most once per opening.
        setUserImage(bytes, true);

        ((TextView) findViewById(R.id.profile_user_name)).setText(userInfo.getUserNameWithAppType());
        ((TextView) findViewById(R.id.profile_region_name)).setText(new Locale("", userInfo.getCountryCode()).getDisplayCountry(Locale.US));
        ImageView flagView = findViewById(R.id.profile_region_flag);
        // The upper-cased country code must name a FlagData.Country constant; valueOf throws
        // IllegalArgumentException for any other code.
        FlagData.Country country = FlagData.Country.valueOf(userInfo.getCountryCode().toUpperCase());
        Glide.with(this).load(country.getDrawableId()).fitCenter().into(flagView);

        TextView likeCount = findViewById(R.id.preview_like_count);
        // likeItModel is null when no like row exists for this pair of users, so the label falls
        // back to "0".
        if (likeItModel != null) {
            likeCount.setText(String.valueOf(likeItModel.getLikeItCount()));
        } else {
            likeCount.setText("0");
        }

        findViewById(R.id.btn_like).setOnClickListener(mOnclickListener);
        findViewById(R.id.call_btn).setOnClickListener(mOnclickListener);
        findViewById(R.id.message_btn).setOnClickListener(mOnclickListener);
        findViewById(R.id.user_profile_dismiss).setOnClickListener(mOnclickListener);
        findViewById(R.id.show_user_status_dialog).setOnClickListener(mOnclickListener);

        Button profileFavorite = findViewById(R.id.profile_favorite);
        FriendItem mItem = DBHelper.getInstance().getFriendUser(mUserCallNumber);
        // Favorite state is only loaded when a friend row exists; otherwise mIsChecked stays false
        // and the button starts unselected.
        if(mItem != null) {
            mIsChecked = mItem.getFriendStatusCode().equals("FAVORITES");
            profileFavorite.setSelected(mIsChecked);
        }

        // The selected state flips on the view first; changeFavorite then persists it, and does
        // nothing when there is no friend row.
        profileFavorite.setOnClickListener(view -> {
            mIsChecked = !mIsChecked;
            view.setSelected(mIsChecked);
            changeFavorite(mIsChecked);
        });
    }

    /**
     * Changes the favorite flag only in the local database: FAVORITES when checked (with an info
     * dialog whose button just dismisses), NORMAL otherwise. It then asks MainActivity's fragment
     * 11 to refresh that user. No server request is made here.
     */
    private void changeFavorite(boolean isChecked) {
        FriendItem mItem = DBHelper.getInstance().getFriendUser(mUserCallNumber);
        if(mItem != null) {
            if(isChecked) {
                mItem.setFriendStatusCode("FAVORITES");
                AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileDialogActivity.this)
                        .setPositiveButton(getString(R.string.LN_CONFIRM), (dialogInterface, i) -> {

                        })
                        .setMessage(getString(R.string.LN_FRIEND_ADD_FAVORITE));
                builder.create().show();
            } else {
                mItem.setFriendStatusCode("NORMAL");
            }
            DBHelper.getInstance().updateFriendUser(mItem);

            HashMap<String, Object> datas = new HashMap<>();
            datas.put("userCallNumber", mUserCallNumber);

            MainActivity mainActivity = MainActivity.getThis();
            if(mainActivity != null) {
                mainActivity.sendMessageToFragment(11, FragmentMessage.REFRESH_STATUS, datas);
            }
        }
    }

    private void directCall() {
        // The relation is stored as the ordinal of ArgoConstants.FriendRequestSubType, so it is
        // compared against ordinals.
        int index = DBHelper.getInstance().getFriendRelation(mUserCallNumber);

        // Only ACCEPT or RES_ACCEPT relations may call; any other value, such as REQ or NO_DATA,
        // shows the cannot-call toast.
        if(index == ArgoConstants.FriendRequestSubType.ACCEPT.ordinal() || index == ArgoConstants.FriendRequestSubType.RES_ACCEPT.ordinal()){
            Intent callerIntent = new Intent(UserProfileDialogActivity.this, DirectCallActivity.class);
            callerIntent.putExtra("type", "Caller");
            callerIntent.putExtra("userCallNumber", mUserCallNumber);
            callerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(callerIntent);
        } else {
            Utils.showSimpleToast(this, R.string.LN_CHAT_CANNOT_CALL);
        }
    }

    /**
     * Sends a like to the server. On success the like count kept as a string in userInfo is raised
     * by one, e.g. "4" becomes "5", and saved back. An XMPP like message and a toast follow
     * whether or not that count was present.
     */
    private void likeItUser() {
        ApiHelper.getInstance().likeItUser(mUserCallNumber, new CallbackHandler(UserProfileDialogActivity.this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A null count skips the local increment and the log message but not the XMPP
                // message or toast.
                if (userInfo.getLikeItCount() != null) {
                    int likeCount = Integer.parseInt(userInfo.getLikeItCount());
                    userInfo.setLikeItCount(Integer.toString(likeCount + 1));
                    DBHelper.getInstance().updateUser(mUserCallNumber, userInfo);

                    Message msg = new Message();
                    msg.what = LIKE_CHANGED;
                    msg.obj = userInfo.getLikeItCount();
                    mHandler.sendMessage(msg);
                }

                ChatXMPP.getInstance().sendLikeItMsg(userInfo.getUserCallNumber());
                Utils.showSimpleToast(UserProfileDialogActivity.this, R.string.LN_CALL_SEND_LIKEIT);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                super.onFailure(statusCode, headers, response, error);
                // 409 means this user was already liked; other failures get only the base
                // handler's handling.
                if(statusCode == 409) {
                    Utils.showSimpleToast(UserProfileDialogActivity.this, R.string.LN_CALL_ALLREADY_LIKEIT);
                }
            }
        });
    }

    /**
     * Single listener for all profile buttons, dispatched by view id.
     */
    View.OnClickListener mOnclickListener = view -> {
        switch (view.getId()) {
            case R.id.call_btn:
                directCall();
                break;

            case R.id.message_btn:
                startChat();
                break;

            case R.id.btn_like:
                likeItUser();
                break;

            case R.id.user_profile_dismiss:
                finish();
                break;

            case R.id.show_user_status_dialog:
                // The NORMAL state type is put into the shared DataCash under the user-state key
                // before the dialog is built.
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_USER_STATE_TYPE, "CASH_KEY_USER_STATE_NORMAL");
                showStateControlDialog();
                break;

            default:
                break;
        }
    };

    // 1:1 채팅 시작
    private void startChat() {
        if (!mIsChat) {
            // Any existing friend relation row, whatever its value, opens the chat directly with
            // no token cost.
            if (DBHelper.getInstance().getFriendRelation(mUserCallNumber) != DBHelper.NO_DATA) {
                startChatActivity(mUserCallNumber);
            } else {
                // The cached token-cost map must be present with a "P004" entry; a missing map or
                // entry throws when it is read or unboxed.
                HashMap<String, Integer> tokenCost = (HashMap<String, Integer>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_COST);
                int cost = tokenCost.get("P004");
                // The price is put into the localized message that both the spend dialog and the
                // purchase dialog show.
                String str = String.format(getString(R.string.LN_MATCH_PAYMENT), cost);

                //토큰 구매모달은 여기서 생성된다.
                if (Utils.checkToken(UserProfileDialogActivity.this, cost)) {
                    showUseTokenDialog(str);
                } else {
                    //create purchase pop
                    CustomConfirmDialog dialog = createPurchaseDialog(str);
                    dialog.show();
                }
            }
        }
    }

    /**
     * 사용자 상태 변경 다이얼로그 출력
     */
    private void showStateControlDialog() {
        UserStateControlDialog controlDialog = new UserStateControlDialog(this, userInfo.getUserName(),
                new UserStateControlDialog.UserStateControlListener() {
                    @Override
                    public void onUserHide() {
                        friendStatusChange(mUserCallNumber, "HIDE");
                        finish();
                    }

                    @Override
                    public void onUserCutout() {
                        friendStatusChange(mUserCallNumber, "CUTOUT");
                        finish();
                    }

                    @Override
                    public void onUserBackToFriendList() {
                        //switch to avaliable status
                        friendStatusChange(mUserCallNumber, "NORMAL");
                    }
                });
        controlDialog.show();
    }

    /**
     * 사용자 상태 변경 작업 처리
     */
    private void friendStatusChange(final String friendUserCallNumber, final String status) {
        CustomLog.e("ARGO", "friendStatusChange : " + friendUserCallNumber + " , " + "HIDE");
        RequestParams params = new RequestParams();
        params.add("friendStatusCode", status);

        ApiHelper.getInstance().friendStatusChange(friendUserCallNumber, params, new CallbackHandler(UserProfileDialogActivity.this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The row is looked up by mUserCallNumber; every caller passes that same
                    // number as friendUserCallNumber.
                    FriendItem item = DBHelper.getInstance().getFriendUser(mUserCallNumber);
                    item.setFriendStatusCode(status);
                    DBHelper.getInstance().updateFriendUser(item);

                    HashMap<String, Object> datas = new HashMap<>();
                    datas.put("userCallNumber", friendUserCallNumber);

                    MainActivity mainActivity = MainActivity.getThis();
                    if (mainActivity != null) {
                        if (status.equals("HIDE") || status.equals("CUTOUT")) {
                            mainActivity.sendMessageToFragment(11, FragmentMessage.REMOVE_USER, datas);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                super.onFailure(statusCode, headers, response, error);
            }
        });
    }

    /**
     * 이력 및 매칭 사용자와 채팅을 시작할 때 친구 추가를 요청한다.
     */
    private void addFriendFromHistoryUser(final String userCallNumber) {
        ApiHelper.getInstance().userAddFriend(userCallNumber, new CallbackHandler(
                UserProfileDialogActivity.this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode == 200) {
                    saveUserData(userCallNumber);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                super.onFailure(statusCode, headers, response, error);

                if (statusCode == 403) {
                    Utils.showSimpleToast(UserProfileDialogActivity.this, R.string.LN_FRIEND_STOP_USER);
                } else if (statusCode == 404) {
                    Utils.showSimpleToast(UserProfileDialogActivity.this, R.string.LN_FRIEND_LEAVE_USER);
                }
            }
        });
    }

    /**
     * Builds a local friend entry from the joined history record, with status NORMAL and relation
     * REQ. It notifies fragments, sends the friend request message and stores a first chat line
     * before opening the chat. Returns quietly, opening nothing, when there is no joined history
     * record.
     */
    private void saveUserData(String userCallNumber) {
        HistoryItem joinedUser = DBHelper.getInstance().getJoinedHistoryUser(userCallNumber);
        if (joinedUser == null) {
            return;
        }
        UserInfo user = joinedUser.getUserInfo();
        FriendItem item = new FriendItem();
        item.setModDateGMT(user.getModDateGMT());
        item.setFriendStatusCode("NORMAL");
        item.setFriendUserCallNumber(userCallNumber);
        item.setFriendUser(user);
        item.setRelationStatus(ArgoConstants.FriendRequestSubType.REQ.ordinal());

        // matching list 썸네일을 친구 썸네일로 적용
        byte[] thumbnail = DBHelper.getInstance().getUserProfileImg(userCallNumber);
        // Writes the cached matching-list thumbnail again under the same call number, so the
        // friend entry uses it as its profile image.
        if (thumbnail != null) {
            DBHelper.getInstance().insertProfileImg(user.getUserCallNumber(), thumbnail);
        }

        HashMap<String, Object> datas = new HashMap<>();
        datas.put("userCallNumber", userCallNumber);

        MainActivity mainActivity = MainActivity.getThis();
        if (mainActivity != null) {
            mainActivity.sendMessageToFragment(11, FragmentMessage.ADD_USER, datas);
        }

        //friend add message
        Locale locale = new Locale(user.getLanguageCode());
        Resources res = Utils.getLocalizedResources(mainActivity, locale);

        String msg = String.format(res.getString(R.string.LN_FRIEND_RECV_FRIEND),
                ArgoConstants.MY_USER_INFO.getUserName());
        // Runs before insertFriend, while this method has not yet written a relation row, which is
        // what sendAddFriendMessage requires before sending.
        sendAddFriendMessage(userCallNumber, msg);

        String friendUserName = user.getUserName();
        // The local copy of the notice uses this app's own language and the friend's name; it
        // becomes the stored chat line.
        String name = String.format(getResources().getString(R.string.LN_FRIEND_SEND_FRIEND), friendUserName);

        DBHelper.getInstance().insertUser(user);
        DBHelper.getInstance().insertFriend(item);
        saveChatMessage(name, userCallNumber);
        // startChatActivity finishes this screen, so it must stay the last step.
        startChatActivity(userCallNumber);
    }

    /**
     * 설명 : 친구 추가 모달 xmpp 메시지
     */
    private void sendAddFriendMessage(String userCallNumber, String msg) {
        int index = DBHelper.getInstance().getFriendRelation(userCallNumber);
        int id = DBHelper.getInstance().isInserted("BeCutoutTable", userCallNumber);

        boolean isBeCutout = false;
        if (id != DBHelper.NO_DATA) {
            isBeCutout = true;
        }

        //be cutout은 무시, 이미 친구와 ignore도 무시
        if (!isBeCutout && index == DBHelper.NO_DATA && index != ArgoConstants.FriendRequestSubType.IGNORE.ordinal()) {
            ChatXMPP.getInstance()
                    .sendFriendRelationMsg(userCallNumber, msg,
                            ArgoConstants.FriendRequestSubType.REQ.ordinal());
        }
    }

    /**
     * 설명 : 채팅 저장(마지막 채팅 내역)
     */
    private void saveChatMessage(String msg, String userCallNumber) {
        ChatContent chatContent = new ChatContent(false, 10, msg);
        DBHelper.getInstance().saveChatArchive(userCallNumber, chatContent);

        if (DBHelper.getInstance().isInserted("LastChatHistory", userCallNumber) == DBHelper.NO_DATA) {
            DBHelper.getInstance().insertLastChat(userCallNumber, chatContent);
        } else {
            DBHelper.getInstance().updateLastChat(userCallNumber, chatContent);
        }
    }

    /**
     * 시작할 토큰 사용 여부 팝업
     */
    private void showUseTokenDialog(String str) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UserProfileDialogActivity.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.LN_CONTINUE), (dialog, which) -> useToken("P004"));

        alertDialogBuilder.setNegativeButton(R.string.LN_CANCEL, (dialog, which) -> {
        });
        alertDialogBuilder.setMessage(str);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * 시작시 토큰 사용 모달 선택시 토큰 갯수 호출
     */
    private void useToken(String whereCode) {
        RequestParams m_parameterMap = new RequestParams();
        if (whereCode != null) {
            m_parameterMap.add("whereUseCode", whereCode);
        }

        ApiHelper.getInstance().useToken(m_parameterMap, new CallbackHandler(UserProfileDialogActivity.this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String resultStr = new String(response);
                try {
                    JSONArray jsonResultObject = new JSONArray(resultStr);
                    String result = jsonResultObject.getJSONObject(0).getString("result");

                    if (result.equals("SUCCESS")) {
                        int remainToken = jsonResultObject.getJSONObject(0).getInt("tokenBalances");
                        Utils.putSharedPrefInt(getString(R.string.pref_remain_token), remainToken);

                        MainActivity mainActivity = MainActivity.getThis();
                        if (mainActivity != null) {
                            mainActivity.sendMessageToFragment(14, FragmentMessage.UPDATE_TOKEN, null);
                        }

                        mHandler.post(() -> {
                            String str = String.format(getString(R.string.LN_FRIEND_SEND_FRIEND), userInfo.getUserName());
                            Utils.showSimpleToast(UserProfileDialogActivity.this, str);
                        });

                        startChatAndAddUser(mUserCallNumber);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomLog.e("ARGO", "Exception UserProfileDialogActivity useToken: " + e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                super.onFailure(statusCode, headers, response, error);
                // 402 is answered with the not-enough-cash toast.
                if (statusCode == 402) {
                    Utils.showSimpleToast(UserProfileDialogActivity.this, getString(R.string.LN_CASH_NEED));
                }
            }
        });
    }

    /**
     * Confirm-only dialog that starts PurchaseActivity from MainActivity with request code 2030,
     * so the purchase result returns to MainActivity, and then closes this screen.
     */
    private CustomConfirmDialog createPurchaseDialog(String contentText) {
        CustomConfirmDialog goPurchaseDialog = new CustomConfirmDialog(this);
        goPurchaseDialog.setTitleText(getString(R.string.LN_CASH_NEED));
        goPurchaseDialog.setContentText(contentText);
        goPurchaseDialog.setConfirmText(getString(R.string.LN_CASH_GO_PURCHASE));
        goPurchaseDialog.showCancelButton(false);
        goPurchaseDialog.addConfirmDialogListener(new CustomConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                MainActivity mainActivity = MainActivity.getThis();
                Intent intent = new Intent(mainActivity, PurchaseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                mainActivity.startActivityForResult(intent, 2030);
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        return goPurchaseDialog;
    }

    /**
     * 채팅 시작 및 친구 추가 로직. 친구 목록에 없으면 친구 추가 후 채팅을 시작한다.
     */
    private void startChatAndAddUser(String userCallNumber) {
        int index = DBHelper.getInstance().isInserted("FriendTable", userCallNumber);

        if (index == DBHelper.NO_DATA) {
            addFriendFromHistoryUser(userCallNumber);
        } else {
            startChatActivity(userCallNumber);
        }
    }

    /**
     * @ desc : 채팅 액티비티 시작
     */
    private void startChatActivity(String userCallNumber) {
        MainActivity mainActivity = MainActivity.getThis();

        Intent intent = new Intent(mainActivity, ChatDialogActivity.class);
        intent.putExtra("userCallNumber", userCallNumber);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        if (mainActivity != null) {
            mainActivity.startActivityForResult(intent, 2020);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the bitmap decoded in setUserImage is recycled; the default images are resources.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    /**
     * Shows the decoded picture when imgData has at least one byte; otherwise shows the default
     * picture, the woman image for gender code "F" and the man image for any other code. When the
     * user row asks for a new picture and needDownload is true, a download starts.
     */
    private void setUserImage(byte[] imgData, boolean needDownload) {
        ImageView imgView = findViewById(R.id.user_profile_img);
        ImageView defaultProfileImg = findViewById(R.id.default_profile_img);
        if (imgData != null && imgData.length != 0) {
            mBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            imgView.setImageBitmap(mBitmap);

            imgView.setVisibility(View.VISIBLE);
            defaultProfileImg.setVisibility(View.GONE);
        } else {
            if (userInfo.getGenderCode().equals("F")) {
                defaultProfileImg.setImageResource(R.drawable.img_profile_woman_big);
            } else {
                defaultProfileImg.setImageResource(R.drawable.img_profile_man_big);
            }

            imgView.setVisibility(View.GONE);
            defaultProfileImg.setVisibility(View.VISIBLE);
        }

        if (userInfo.getNeedProfileImg() && needDownload) {
            profileImgDownload(userInfo.getUserCallNumber(), userInfo);
        }
    }

    /**
     * desc : 신규 사용자 유저 썸네일 데이터 가져오기
     */
    private void profileImgDownload(final String downloadCallNumber, final UserInfo user) {
        CustomLog.d("ARGO", "profileImgDownload CALL : " + downloadCallNumber + " " + user.getUserName());

        ApiHelper.getInstance().userProfileImgDownload(downloadCallNumber, new CallbackHandler(getApplicationContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response != null) {
                    try {
                        DBHelper.getInstance().updateUserProfileImg(downloadCallNumber, response);
                        CustomLog.d("ARGO",
                                "profileImgDownload onSuccess : " + downloadCallNumber + " === user : "
                                        + user.getUserCallNumber());

                        setUserImage(response, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                super.onFailure(statusCode, headers, response, error);
                CustomLog.d("ARGO",
                        "userThumbImgDownload onFailure : " + downloadCallNumber + " === user : "
                                + user.getUserCallNumber());
            }
        });
    }
}
