/*
 * Lets the user search for another user by call number, shows the match's name and photo, and adds
 * them as a friend. Input from the keyboard search action or the search button is checked by
 * validCheck, then sent to lookupUserInfo. Its callback parses a UserInfo, filters by status and
 * local friend relation, and posts a result code to mHandler. The handler updates the views on the
 * main looper; on success it also starts userProfileImgDownload, which saves the image and posts
 * CHANGE_PROFILE. mUserInfo and mImageByte are the state the callbacks write and the handler and
 * add button read.
 */
package com.zendaza.argo.Activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.Utils.AsciiCase;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Utils;

import java.util.regex.Pattern;

import org.jivesoftware.smack.util.StringUtils;

public class AddUserDialogActivity extends BaseActivity {
    /**
     * Message codes posted to mHandler. Each one selects a single view update in handleMessage,
     * and codes not listed here are ignored by the default branch.
     */
    private static final int ALREADY_FRIEND = 300;
    private static final int CHANGE_PROFILE = 200;
    private static final int INVALID_CALLNUMBER = 102;
    private static final int LEAVE_USER = 500;
    private static final int LOOKUP_FINISH_FAIL = 101;
    private static final int LOOKUP_FINISH_SUCCESS = 100;
    private static final int SUSPEND_USER = 400;
    private InputMethodManager imm;
    private ImageView mClearTextBtn;
    private TextView mFriendNameView;
    /**
     * Set by the image download callback just before CHANGE_PROFILE is posted, then read by the
     * handler when it loads the image.
     */
    private byte[] mImageByte;
    private RadiusImageView mImageView;
    private TextView mSearchResultView;
    private ImageView mSearchUserBtn;
    /**
     * Null until the first lookup response parses. It is set even when the status is SUSPEND,
     * LEAVE or CUTOUT, so the add button's visibility, not this field, limits adding to successful
     * lookups.
     */
    private UserInfo mUserInfo;
    /**
     * Bound to the main looper, so view updates run on the main thread whichever thread sends the
     * message. Messages that arrive while the activity is finishing are dropped.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!AddUserDialogActivity.this.isFinishing()) {
                switch (msg.what) {
                    case AddUserDialogActivity.LOOKUP_FINISH_SUCCESS /*100*/:
                        AddUserDialogActivity.this.mSearchResultView.setVisibility(View.GONE);
                        AddUserDialogActivity.this.mFriendNameView.setVisibility(View.VISIBLE);
                        AddUserDialogActivity.this.mFriendNameView.setText(AddUserDialogActivity.this.mUserInfo.getUserName());
                        AddUserDialogActivity.this.userProfileImgDownload(AddUserDialogActivity.this.mUserInfo.getUserCallNumber());
                        // The add button is disabled when the found user is the signed-in user's
                        // own call number, but it is still made visible below.
                        if (AddUserDialogActivity.this.mUserInfo.getUserCallNumber().equals(ArgoConstants.MY_CALL_NUMBER)) {
                            AddUserDialogActivity.this.findViewById(AppResources.id.btn_add_user).setEnabled(false);
                        } else {
                            AddUserDialogActivity.this.findViewById(AppResources.id.btn_add_user).setEnabled(true);
                        }
                        AddUserDialogActivity.this.findViewById(AppResources.id.btn_add_user).setVisibility(View.VISIBLE);
                        return;
                    case AddUserDialogActivity.LOOKUP_FINISH_FAIL /*101*/:
                        AddUserDialogActivity.this.showErrorView(AddUserDialogActivity.this.getString(AppResources.string.LN_FRIEND_NO_RESULT));
                        return;
                    case AddUserDialogActivity.INVALID_CALLNUMBER /*102*/:
                        AddUserDialogActivity.this.showErrorView(AddUserDialogActivity.this.getString(AppResources.string.LN_FRIEND_VALID_CALLNUMBER));
                        return;
                    // Loads the downloaded bytes into the photo view through Glide with the SOURCE
                    // disk cache strategy.
                    case AddUserDialogActivity.CHANGE_PROFILE /*200*/:
                        if (!AddUserDialogActivity.this.isFinishing()) {
                            com.bumptech.glide.DrawableTypeRequest<byte[]> requestBuilder = com.bumptech.glide.Glide.with(AddUserDialogActivity.this).load(AddUserDialogActivity.this.mImageByte);
                            requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                            requestBuilder.into(AddUserDialogActivity.this.mImageView);
                            return;
                        }
                        return;
                    case AddUserDialogActivity.ALREADY_FRIEND /*300*/:
                        AddUserDialogActivity.this.showErrorView(AddUserDialogActivity.this.getString(AppResources.string.LN_FRIEND_EXIT_FRIEND));
                        return;
                    case AddUserDialogActivity.SUSPEND_USER /*400*/:
                        AddUserDialogActivity.this.showErrorView(AddUserDialogActivity.this.getString(AppResources.string.LN_FRIEND_STOP_USER));
                        return;
                    case AddUserDialogActivity.LEAVE_USER /*500*/:
                        AddUserDialogActivity.this.showErrorView(AddUserDialogActivity.this.getString(AppResources.string.LN_FRIEND_LEAVE_USER));
                        return;
                    default:
                        return;
                }
            }
        }
    };

    @Override
    public void onBackPressedCompat() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs. The window feature is requested before any content view
        // is set, as Android requires.
        isMainSubActivity = true;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity. In that case no layout is
        // inflated and initComponent is skipped.
        if (!isFinishing()) {
            setContentView(AppResources.layout.dialog_activity_add_user);
            // -1 is MATCH_PARENT, so the dialog-style window fills the screen in both directions.
            getWindow().setLayout(-1, -1);
            initComponent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending message so that queued results do not touch views after destroy.
        // Anything sent later still hits the isFinishing guard.
        this.mHandler.removeCallbacksAndMessages(null);
    }

    private void initComponent() {
        // "input_method" is the INPUT_METHOD_SERVICE key; imm is used only by hideKeyboard.
        this.imm = (InputMethodManager) getSystemService("input_method");
        ((LinearLayout) findViewById(AppResources.id.layout_dialog_activity_add_user)).setOnClickListener(new AddUserClickListener(this, 0));
        final EditText search_id = (EditText) findViewById(AppResources.id.search_id);
        search_id.setOnEditorActionListener((v, actionId, event) -> {
            // 3 is the IME search action. Returning false leaves the editor's default handling in
            // place. This follows the same validate, look up, hide-keyboard path as the search
            // button.
            if (actionId == 3) {
                String serachId = search_id.getText().toString();
                if (validCheck(serachId)) {
                    lookupUserInfo(serachId);
                } else {
                    AddUserDialogActivity.this.mHandler.sendEmptyMessage(INVALID_CALLNUMBER);
                }
                AddUserDialogActivity.this.hideKeyboard();
            }
            return false;
        });
        // Forces the search text to lowercase. Typing "A" at index 2 of "ab" gives "abA", which is
        // rewritten to "aba" with the cursor at 3. The setText call fires this watcher again, but
        // the text is then already lowercase, so the check stops the recursion.
        search_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String namestr = search_id.getText().toString();
                if (StringUtils.isNotEmpty(namestr) && !namestr.equals(AsciiCase.lower(namestr))) {
                    search_id.setText(AsciiCase.lower(namestr));
                    search_id.setSelection(start + 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear button once the field is empty after any edit, including the one
                // made by clearSearchText.
                if (search_id.getText().toString().length() == 0) {
                    AddUserDialogActivity.this.mClearTextBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Reads the text before the edit, so the button is shown only when the field
                // already held text as the edit began.
                if (search_id.getText().toString().length() != 0) {
                    AddUserDialogActivity.this.mClearTextBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        this.mSearchUserBtn = (ImageView) findViewById(AppResources.id.search_user_btn);
        // A failed validation posts INVALID_CALLNUMBER instead of calling the server. The keyboard
        // is hidden in both cases.
        this.mSearchUserBtn.setOnClickListener(view -> {
            String serachId = search_id.getText().toString();
            if (validCheck(serachId)) {
                lookupUserInfo(serachId);
            } else {
                AddUserDialogActivity.this.mHandler.sendEmptyMessage(INVALID_CALLNUMBER);
            }
            AddUserDialogActivity.this.hideKeyboard();
        });
        this.mClearTextBtn = (ImageView) findViewById(AppResources.id.clear_text);
        this.mClearTextBtn.setOnClickListener(new ViewClickDispatcher(search_id, 0));
        this.mSearchResultView = (TextView) findViewById(AppResources.id.search_result_view);
        this.mFriendNameView = (TextView) findViewById(AppResources.id.friend_name_view);
        this.mImageView = (RadiusImageView) findViewById(AppResources.id.friend_img_view);
        findViewById(AppResources.id.btn_add_user).setOnClickListener(new AddUserClickListener(this, 1));
        findViewById(AppResources.id.chat_title_back).setOnClickListener(new AddUserClickListener(this, 2));
        ((TextView) findViewById(AppResources.id.my_id_view)).setText(ArgoConstants.MY_CALL_NUMBER);
    }

    /**
     * Uses the search button's window token, so it relies on initComponent having assigned
     * mSearchUserBtn before any listener fires.
     */
    private void hideKeyboard() {
        this.imm.hideSoftInputFromWindow(this.mSearchUserBtn.getWindowToken(), 0);
    }

    private void onLayoutClicked(View view) {
        hideKeyboard();
    }

    /**
     * Does nothing before a lookup has produced a user. Otherwise it starts the add, returns
     * result code 2011 to the caller and closes without waiting for the add to finish.
     */
    private void onAddUserClicked(View view) {
        if (this.mUserInfo != null) {
            checkRelationAndAddFriend(this.mUserInfo.getUserCallNumber(), false, null);
            setResult(2011);
            finish();
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Server failure posts LOOKUP_FINISH_FAIL. A success is parsed and mapped to exactly one
     * message code, which the handler then turns into a view update.
     */
    private void lookupUserInfo(String callNumber) {
        ApiHelper.getInstance().lookupUserInfo(callNumber, new CallbackHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Message message = new Message();
                message.what = AddUserDialogActivity.LOOKUP_FINISH_FAIL;
                AddUserDialogActivity.this.mHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Decoded with the platform default charset, which is UTF-8 on Android, then
                    // parsed into UserInfo.
                    String jsonString = new String(responseBody);
                    CustomLog.d("ARGO", "CALL : " + jsonString);
                    AddUserDialogActivity.this.mUserInfo = Utils.parseJsonData(jsonString, UserInfo.class);
                    // Status checks run in order: SUSPEND and LEAVE get their own messages, and
                    // CUTOUT is reported with the ALREADY_FRIEND message.
                    if (AddUserDialogActivity.this.mUserInfo.getUserStatus().equals("SUSPEND")) {
                        AddUserDialogActivity.this.mHandler.sendEmptyMessage(AddUserDialogActivity.SUSPEND_USER);
                    } else if (AddUserDialogActivity.this.mUserInfo.getUserStatus().equals("LEAVE")) {
                        AddUserDialogActivity.this.mHandler.sendEmptyMessage(AddUserDialogActivity.LEAVE_USER);
                    } else if (AddUserDialogActivity.this.mUserInfo.getUserStatus().equals("CUTOUT")) {
                        AddUserDialogActivity.this.mHandler.sendEmptyMessage(AddUserDialogActivity.ALREADY_FRIEND);
                    } else {
                        // The user is stored locally before the relation is read. The add is
                        // allowed only when there is no relation, or when it is IGNORE or RECV.
                        // Any other relation value counts as already a friend.
                        DBHelper.getInstance().checkInsertUser(AddUserDialogActivity.this.mUserInfo);
                        int relation = DBHelper.getInstance().getFriendRelation(AddUserDialogActivity.this.mUserInfo.getUserCallNumber());
                        if (relation == DBHelper.NO_DATA || relation == ArgoConstants.FriendRequestSubType.IGNORE.ordinal() || relation == ArgoConstants.FriendRequestSubType.RECV.ordinal()) {
                            AddUserDialogActivity.this.mHandler.sendEmptyMessage(AddUserDialogActivity.LOOKUP_FINISH_SUCCESS);
                        } else {
                            AddUserDialogActivity.this.mHandler.sendEmptyMessage(AddUserDialogActivity.ALREADY_FRIEND);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in parsing or the checks, for example a null status, is
                    // reported as a failed lookup rather than crashing.
                    e.printStackTrace();
                    AddUserDialogActivity.this.mHandler.sendEmptyMessage(AddUserDialogActivity.LOOKUP_FINISH_FAIL);
                }
            }
        });
    }

    /**
     * Shared by every error code. It resets the photo to the placeholder, shows the message
     * instead of the name, and hides the add button.
     */
    private void showErrorView(String msg) {
        try {
            if (!isFinishing()) {
                com.bumptech.glide.DrawableTypeRequest<Integer> requestBuilder = com.bumptech.glide.Glide.with(this).load(AppResources.drawable.img_photo);
                requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                requestBuilder.into(this.mImageView);
                this.mSearchResultView.setVisibility(View.VISIBLE);
                this.mFriendNameView.setVisibility(View.GONE);
                this.mSearchResultView.setText(msg);
                // 4 is INVISIBLE, so the button keeps its layout space while hidden.
                findViewById(AppResources.id.btn_add_user).setVisibility(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the found user's photo. It is started only from the success branch of the handler,
     * so mUserInfo is set when the failure path reads its gender code.
     */
    private void userProfileImgDownload(String callNumber) {
        ApiHelper.getInstance().userProfileImgDownload(callNumber, new CallbackHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // On failure it shows the default profile image for the user's gender code.
                AddUserDialogActivity.this.mImageView.setImageResource(GlobalApplication.getDefaultProfileResId(AddUserDialogActivity.this.mUserInfo.getGenderCode()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body is ignored and the current image stays. Otherwise the bytes are
                // cached in the DB under this call number and then shown through CHANGE_PROFILE.
                if (responseBody != null) {
                    AddUserDialogActivity.this.mImageByte = responseBody;
                    if (AddUserDialogActivity.this.mImageByte != null) {
                        DBHelper.getInstance().insertProfileImg(callNumber, AddUserDialogActivity.this.mImageByte);
                    }
                    Message message = new Message();
                    message.what = AddUserDialogActivity.CHANGE_PROFILE;
                    AddUserDialogActivity.this.mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Accepts only ASCII letters and digits: "abc123" passes and "ab-1" fails. Because of *, an
     * empty field also passes and is sent to lookupUserInfo.
     */
    private boolean validCheck(String callNumber) {
        return Pattern.compile("^[a-zA-Z0-9]*$").matcher(callNumber).matches();
    }

    /**
     * Empties the field; afterTextChanged then hides the clear button.
     */
    private static void clearSearchText(EditText search_id, View view) {
        search_id.setText("");
    }

    /**
     * Static bridges that let the separate listener classes reach these private handlers.
     */
    public static void invokeLayoutClick(AddUserDialogActivity addUserDialogActivity, View view) {
        addUserDialogActivity.onLayoutClicked(view);
    }

    public static void invokeAddUserClick(AddUserDialogActivity addUserDialogActivity, View view) {
        addUserDialogActivity.onAddUserClicked(view);
    }

    public static void invokeBackClick(AddUserDialogActivity addUserDialogActivity, View view) {
        addUserDialogActivity.onBackClicked(view);
    }

    public static void invokeClearClick(EditText editText, View view) {
        clearSearchText(editText, view);
    }

}
