/*
 * Full-screen dialog activity for finding a user by call number and sending or accepting a friend
 * request. A search (keyboard action or button) is validated, looked up over the API, and the
 * outcome is posted as a message code to mHandler, which updates the views on the main thread; a
 * found user also triggers a profile image download. The add button picks a server call from the
 * relation stored locally, then the activity sets result 2011 and closes without waiting. On
 * success the friend is written to the local database, a relation message goes out over XMPP, and
 * MainActivity's fragments are notified.
 */
package com.zendaza.argo.DialogActivity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseDialogActivity;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class AddUserDialogActivity extends BaseDialogActivity {
    /**
     * Message codes for mHandler: each lookup or download outcome posts one of these and
     * handleMessage turns it into a view change. The values only need to be distinct.
     */
    private final static int CHANGE_PROFILE = 200;
    private final static int LOOKUP_FINISH_SUCCESS = 100;
    private final static int LOOKUP_FINISH_FAIL = 101;
    private final static int INVALID_CALLNUMBER = 102;
    private final static int ALREADY_FRIEND = 300;
    private final static int SUSPEND_USER = 400;
    private final static int LEAVE_USER = 500;

    private ImageView mClearTextBtn, mSearchUserBtn;
    private TextView mSearchResultView, mFriendNameView;
    private RadiusImageView mImageView;

    private InputMethodManager imm;

    private byte[] mImageByte;
    private UserInfo mUserInfo;

    /**
     * Bound to the main looper so API callbacks can post results here and every view change in
     * handleMessage runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_PROFILE : {
                    // Skipped once the activity is finishing, so the image is not loaded into a
                    // view that is about to go away.
                    if (!isFinishing()) {
                        Glide.with(AddUserDialogActivity.this)
                                .load(mImageByte)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(mImageView);
                    }
                } break;

                case LOOKUP_FINISH_SUCCESS : {
                    mSearchResultView.setVisibility(View.GONE);
                    mFriendNameView.setVisibility(View.VISIBLE);
                    // Relies on mUserInfo having been assigned in lookupUserInfo before this code
                    // was posted.
                    mFriendNameView.setText(mUserInfo.getUserName());

                    // Starts a fresh image download for the found user; its result arrives later
                    // as CHANGE_PROFILE, or a default picture is set on failure.
                    userProfileImgDownload(mUserInfo.getUserCallNumber());

                    // Looking up one's own call number still shows the user, but the add button
                    // stays disabled so no request to oneself can be sent.
                    if (mUserInfo.getUserCallNumber().equals(ArgoConstants.MY_CALL_NUMBER)) {
                        findViewById(R.id.btn_add_user).setEnabled(false);
                    } else {
                        findViewById(R.id.btn_add_user).setEnabled(true);
                    }
                    findViewById(R.id.btn_add_user).setVisibility(View.VISIBLE);
                } break;

                // This and the codes below differ only in the text passed to showErrorView, which
                // hides the name and the add button.
                case LOOKUP_FINISH_FAIL: {
                    showErrorView(getString(R.string.LN_FRIEND_NO_RESULT));
                } break;

                case INVALID_CALLNUMBER: {
                    showErrorView(getString(R.string.LN_FRIEND_VALID_CALLNUMBER));
                } break;

                case ALREADY_FRIEND : {
                    showErrorView(getString(R.string.LN_FRIEND_EXIT_FRIEND));
                } break;

                case SUSPEND_USER : {
                    showErrorView(getString(R.string.LN_FRIEND_STOP_USER));
                } break;

                case LEAVE_USER : {
                    showErrorView(getString(R.string.LN_FRIEND_LEAVE_USER));
                } break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Already requested by the base onCreate; it still comes before setContentView, as the
        // window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.dialog_activity_add_user);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initComponent();
    }

    private void initComponent() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        ((LinearLayout)findViewById(R.id.layout_dialog_activity_add_user)).setOnClickListener(view -> {
            hideKeyboard();
        });

        EditText searchIdView = (EditText)findViewById(R.id.search_id);
        // Only the keyboard's search action triggers a lookup; returning false leaves the event to
        // default handling as well.
        searchIdView.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String callNumber = searchIdView.getText().toString();
                // Same validate-then-look-up path as the search button; an invalid entry goes
                // straight to INVALID_CALLNUMBER without a network call.
                if (validCheck(callNumber))
                    lookupUserInfo(callNumber);
                else
                    mHandler.sendEmptyMessage(INVALID_CALLNUMBER);
                hideKeyboard();
            }
            return false;
        });

        searchIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Checks the text as it was before this edit; together with afterTextChanged, the
                // clear button is shown while there is text and hidden once the field becomes
                // empty.
                if(searchIdView.getText().toString().length() != 0) {
                    mClearTextBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(searchIdView.getText().toString().length() == 0) {
                    mClearTextBtn.setVisibility(View.GONE);
                }
            }
        });

        // hideKeyboard takes its window token from this button, so it has to be found before any
        // search or tap can call hideKeyboard.
        mSearchUserBtn = (ImageView)findViewById(R.id.search_user_btn);
        mSearchUserBtn.setOnClickListener(view -> {
            String callNumber = searchIdView.getText().toString();
            if (validCheck(callNumber))
                lookupUserInfo(callNumber);
            else
                mHandler.sendEmptyMessage(INVALID_CALLNUMBER);
            hideKeyboard();
        });

        // Assigned after the watcher above is attached; the watcher only runs on later edits, by
        // which time this field is set.
        mClearTextBtn = (ImageView)findViewById(R.id.clear_text);
        mClearTextBtn.setOnClickListener(view -> {
            searchIdView.setText("");
        });

        mSearchResultView = (TextView)findViewById(R.id.search_result_view);
        mFriendNameView = (TextView)findViewById(R.id.friend_name_view);
        mImageView = (RadiusImageView)findViewById(R.id.friend_img_view);

        findViewById(R.id.btn_add_user).setOnClickListener(view -> {
            // Null until a lookup response has been parsed, so a tap before that does nothing.
            if (mUserInfo == null) {
                return;
            }

            // The stored relation picks the call: RECV means the other user already asked, so the
            // request is accepted; IGNORE goes through userAddFriend saved as accepted; no row
            // sends a new request. Any other stored status, e.g. REQ or ACCEPT, makes the tap do
            // nothing.
            int status = DBHelper.getInstance().getFriendRelation(mUserInfo.getUserCallNumber());
            if (status == ArgoConstants.FriendRequestSubType.RECV.ordinal()) {  // 상대방으로부터 친구요청 받는 경우
                addRequestApproval();
            } else if (status == ArgoConstants.FriendRequestSubType.IGNORE.ordinal()) {
                userAddFriend(true);
            } else if (status == DBHelper.NO_DATA) {
                userAddFriend(false);
            }
        });

        findViewById(R.id.chat_title_back).setOnClickListener(view -> { finish(); });

        ((TextView)findViewById(R.id.my_id_view)).setText(ArgoConstants.MY_CALL_NUMBER);
    }

    /**
     * Sends the add-friend request; isIgnored only changes how saveUserData records the result, as
     * an accepted relation instead of an outgoing request.
     */
    private void userAddFriend(boolean isIgnored) {
        CustomLog.d("ARGO", "userAddFriend CALL");

        ApiHelper.getInstance().userAddFriend(mUserInfo.getUserCallNumber(), new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 saves the friend locally; any other success code leaves the
                // database untouched.
                if (statusCode == 200) {
                    saveUserData(isIgnored);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // 403 and 404 get the suspended and left-user toasts; other failures are handled
                // only by the base CallbackHandler.
                if (statusCode == 403) {
                    Utils.showSimpleToast(AddUserDialogActivity.this, R.string.LN_FRIEND_STOP_USER);
                } else if (statusCode == 404) {
                    Utils.showSimpleToast(AddUserDialogActivity.this, R.string.LN_FRIEND_LEAVE_USER);
                }
            }
        });

        // Runs right after the request is queued, not after its response, so the screen closes at
        // once and the callbacks arrive after the activity has begun finishing, still using
        // mUserInfo and mHandler.
        setResult(2011);
        finish();
    }

    private void saveUserData(boolean isIgnored){
        // Posted to the main-thread handler, so the database writes, XMPP send and MainActivity
        // calls run on the UI thread in queue order.
        mHandler.post(() -> {
            try {
                String callNumber = mUserInfo.getUserCallNumber();

                FriendItem mFrinedUser = new FriendItem();
                mFrinedUser.setModDateGMT( mUserInfo.getModDateGMT() );
                mFrinedUser.setFriendStatusCode( "NORMAL" );
                mFrinedUser.setFriendUserCallNumber( callNumber );
                mFrinedUser.setFriendUser( mUserInfo );
                // Starts as an outgoing request (REQ); the isIgnored branch below overrides it
                // with ACCEPT.
                mFrinedUser.setRelationStatus(ArgoConstants.FriendRequestSubType.REQ.ordinal());
                // The text sent to the other user is built from resources for their language code,
                // while the local chat line further down uses the device's own resources.
                Resources res = Utils.getLocalizedResources(this, new Locale(mUserInfo.getLanguageCode()));

                String resString = String.format(res.getString(R.string.LN_FRIEND_RECV_FRIEND), ArgoConstants.MY_USER_INFO.getUserName());
                // Example: isIgnored true stores ACCEPT, sends LN_FRIEND_RECV_ACCEPT and saves
                // LN_FRIEND_ACCEPT_FRIEND locally; false stores REQ, sends LN_FRIEND_RECV_FRIEND
                // and saves LN_FRIEND_SEND_FRIEND.
                if (isIgnored) {
                    mFrinedUser.setRelationStatus(ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());

                    resString = String.format(res.getString(R.string.LN_FRIEND_RECV_ACCEPT), ArgoConstants.MY_USER_INFO.getUserName());
                }

                // Sends the relation message before any database insert; sendAddFriendMessage
                // skips it for numbers listed in BeCutoutTable.
                sendAddFriendMessage(callNumber, resString, isIgnored);
                String name = mUserInfo.getUserName();
                String chatMessage = null;
                if (isIgnored) {
                    chatMessage = String.format(getString(R.string.LN_FRIEND_ACCEPT_FRIEND), name);
                } else {
                    chatMessage = String.format(getResources().getString(R.string.LN_FRIEND_SEND_FRIEND), name);
                }

                saveChatMessage(chatMessage);

                // Both the user and the friend row are inserted; the image is stored only when
                // userProfileImgDownload filled mImageByte.
                DBHelper.getInstance().insertUser(mUserInfo);
                DBHelper.getInstance().insertFriend(mFrinedUser);
                if (mImageByte != null) {
                    DBHelper.getInstance().insertProfileImg(mUserInfo.getUserCallNumber(), mImageByte);
                }

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("userCallNumber", callNumber);

                // MainActivity.getThis() can be null when the main screen is gone; then no
                // fragment is notified and only the database reflects the change. Both messages
                // carry the call number under userCallNumber.
                MainActivity mainActivity = MainActivity.getThis();
                if (mainActivity != null) {
                    mainActivity.sendMessageToFragment(
                            11,
                            FragmentMessage.ADD_USER,
                            hashMap);
                    mainActivity.sendMessageToFragment(
                            12,
                            FragmentMessage.REFRESH,
                            hashMap);
                }
            } catch (Exception e){
                // Any exception stops the remaining steps and is only logged; steps that already
                // ran, such as the XMPP send, are not undone.
                CustomLog.d("ARGO", "CATCH : " + e.toString());
                e.printStackTrace();
            }
        });
    }

    /**
     * Accepts ASCII letters and digits only; because of the star an empty string also passes, e.g.
     * "" and "abc123" pass, "ab-12" fails.
     */
    private boolean validCheck(String callNumber) {
        String pattern = "^[a-zA-Z0-9]*$";
        return Pattern.compile(pattern).matcher(callNumber).matches();
    }

    /**
     * Accepts a request the other user sent by posting friendRequestStatusCode=ACCEPT, then closes
     * the screen right away, as userAddFriend does.
     */
    private void addRequestApproval() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("friendRequestStatusCode", ArgoConstants.FriendRequestSubType.ACCEPT.name());

        ApiHelper.getInstance().responseAddFriend(mUserInfo.getUserCallNumber(), requestParams, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d("ARGO", "userAddFriend CALL");

                // Sets the stored relation to ACCEPT first, then reloads the friend row and marks
                // it NORMAL; this expects the RECV row seen by the add button to still be present.
                DBHelper.getInstance().updateFriendRelation(mUserInfo.getUserCallNumber(), ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());
                FriendItem item = DBHelper.getInstance().getFriendUser(mUserInfo.getUserCallNumber());
                item.setFriendStatusCode("NORMAL");
                DBHelper.getInstance().updateFriendUser(item);

                Resources res = Utils.getLocalizedResources(AddUserDialogActivity.this, new Locale(mUserInfo.getLanguageCode()));
                String resString = String.format(res.getString(R.string.LN_FRIEND_RECV_ACCEPT), ArgoConstants.MY_USER_INFO.getUserName());
                // Tells the other user in their language and saves the local accept line through
                // sendFriendRelationMessage; only the ADD_USER target is notified here.
                sendFriendRelationMessage(mUserInfo.getUserCallNumber(), resString, ArgoConstants.FriendRequestSubType.ACCEPT);

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("userCallNumber", mUserInfo.getUserCallNumber());
                MainActivity mainActivity = MainActivity.getThis();
                if (mainActivity != null) {
                    mainActivity.sendMessageToFragment(11, FragmentMessage.ADD_USER, hashMap);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Same 403 and 404 toast mapping as in userAddFriend.
                if (statusCode == 403) {
                    Utils.showSimpleToast(AddUserDialogActivity.this, R.string.LN_FRIEND_STOP_USER);
                } else if (statusCode == 404) {
                    Utils.showSimpleToast(AddUserDialogActivity.this, R.string.LN_FRIEND_LEAVE_USER);
                }
            }
        });

        setResult(2011);
        finish();
    }

    /**
     * Sends over XMPP with the sub-type's ordinal, then stores a local chat line for ACCEPT or
     * IGNORE; other sub-types are only sent.
     */
    private void sendFriendRelationMessage(String callNumber, String message, ArgoConstants.FriendRequestSubType requestSubType) {
        ChatXMPP.getInstance().sendFriendRelationMsg(callNumber, message, requestSubType.ordinal());
        if (requestSubType == ArgoConstants.FriendRequestSubType.ACCEPT) {
            saveChatMessage(String.format(getString(R.string.LN_FRIEND_ACCEPT_FRIEND), mUserInfo.getUserName()));
        } else if (requestSubType == ArgoConstants.FriendRequestSubType.IGNORE) {
            saveChatMessage(String.format(getString(R.string.LN_FRIEND_REJECT_FRIEND), mUserInfo.getUserName()));
        }
    }

    /**
     * Stores a line in the found user's chat: appended to the archive and written as that
     * conversation's last chat, inserting the row when isInserted reports none and updating it
     * otherwise.
     */
    private void saveChatMessage(String message) {
        ChatContent chatContent = new ChatContent(false, 10, message);
        DBHelper.getInstance().saveChatArchive(mUserInfo.getUserCallNumber(), chatContent);
        if (DBHelper.getInstance().isInserted("LastChatHistory", mUserInfo.getUserCallNumber()) == DBHelper.NO_DATA) {
            DBHelper.getInstance().insertLastChat(mUserInfo.getUserCallNumber(), chatContent);
        } else {
            DBHelper.getInstance().updateLastChat(mUserInfo.getUserCallNumber(), chatContent);
        }
    }

    /**
     * Asynchronous lookup; every outcome reaches the UI through mHandler, and nothing is posted if
     * parsing throws, so the views keep their previous state.
     */
    private void lookupUserInfo(String callNumber) {
        ApiHelper.getInstance().lookupUserInfo(callNumber, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody);
                    CustomLog.d("ARGO", "CALL : " + responseString);

                    // mUserInfo is replaced even when the status check below rejects the user; the
                    // error view hides the add button, so it cannot be tapped for that user.
                    mUserInfo = Utils.parseJsonData(responseString, UserInfo.class);
                    if (mUserInfo.getUserStatus().equals("SUSPEND")) {
                        mHandler.sendEmptyMessage(SUSPEND_USER);
                        return;
                    } else if (mUserInfo.getUserStatus().equals("LEAVE")) {
                        mHandler.sendEmptyMessage(LEAVE_USER);
                        return;
                    } else if (mUserInfo.getUserStatus().equals("CUTOUT")) {
                        mHandler.sendEmptyMessage(ALREADY_FRIEND);
                        return;
                    }

                    // Only users with no local relation, a previously ignored one, or a request
                    // sent to us (RECV) can be added; e.g. a stored REQ or ACCEPT yields
                    // ALREADY_FRIEND.
                    int status = DBHelper.getInstance().getFriendRelation(mUserInfo.getUserCallNumber());

                    if (status == DBHelper.NO_DATA ||
                            status == ArgoConstants.FriendRequestSubType.IGNORE.ordinal() ||
                            status == ArgoConstants.FriendRequestSubType.RECV.ordinal()) {
                        mHandler.sendEmptyMessage(LOOKUP_FINISH_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(ALREADY_FRIEND);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // A failed lookup, whatever the status code, shows the no-result text.
                Message msg = new Message();
                msg.what = LOOKUP_FINISH_FAIL;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void userProfileImgDownload(String callNumber) {
        // Cleared first so a previous user's picture is never saved with this user in
        // saveUserData.
        mImageByte = null;
        ApiHelper.getInstance().userProfileImgDownload(callNumber, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body keeps the current picture and posts nothing.
                if (responseBody != null) {
                    mImageByte = responseBody;
                    Message msg = new Message();
                    msg.what = CHANGE_PROFILE;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);

                // Gender code F picks the woman placeholder; any other value picks the man one.
                if (mUserInfo.getGenderCode().equals("F")) {
                    mImageView.setImageResource(R.drawable.img_profile_woman);
                } else {
                    mImageView.setImageResource(R.drawable.img_profile_man);
                }
            }
        });
    }

    /**
     * Shared by all error codes: shows a placeholder picture and the message, hides the name, and
     * hides the add button so it cannot be tapped for a rejected lookup.
     */
    private void showErrorView(String message) {
        try {
            if (!isFinishing()) {
                Glide.with(AddUserDialogActivity.this)
                        .load(R.drawable.img_photo)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(mImageView);
                mSearchResultView.setVisibility(View.VISIBLE);
                mFriendNameView.setVisibility(View.GONE);
                mSearchResultView.setText(message);
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift.
                findViewById(R.id.btn_add_user).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAddFriendMessage(String callNumber, String message, boolean isIgnored) {
        // 해당 유저가 잘라내기한 유저인지 검색해본다.
        boolean isCutout = DBHelper.getInstance().isInserted("BeCutoutTable", callNumber) != DBHelper.NO_DATA;
        // Numbers present in BeCutoutTable get no XMPP message, but saveUserData still saves the
        // friend locally.
        if (!isCutout) {
            // REQ for a new request, ACCEPT when re-adding a user whose request was ignored.
            int mRequestSubType = ArgoConstants.FriendRequestSubType.REQ.ordinal();
            if (isIgnored)
                mRequestSubType = ArgoConstants.FriendRequestSubType.ACCEPT.ordinal();
            ChatXMPP.getInstance().sendFriendRelationMsg(callNumber, message, mRequestSubType);
        }
    }

    private void hideKeyboard() {
        // Uses the search button's window token, which belongs to the same window as every view on
        // this screen.
        imm.hideSoftInputFromWindow(mSearchUserBtn.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages and runnables still queued at this point, so pending lookup or image
        // results do not touch views after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }
}
