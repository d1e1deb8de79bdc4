/*
 * Lets the user edit their display name and save it to the server. The name field starts with the
 * current name from the shared user info, and a watcher keeps the "length/20" counter and the
 * clear button in step with it. The confirm button skips blank input, rejects names that the
 * prohibited-word filter changes, and otherwise sends the name to the server. On success the
 * in-memory user info and the local database are updated, and an UPDATE_DONE message on the
 * main-looper handler closes the screen with RESULT_OK. onDestroy drops any pending handler work.
 */
package com.zendaza.argo.DialogActivity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseDialogActivity;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import cz.msebera.android.httpclient.Header;

public class ChangeNameDialogActivity extends BaseDialogActivity {
    private final String TAG = ChangeNameDialogActivity.class.getSimpleName();
    /**
     * MAX_NAME_LENGTH is a compile-time constant, so this instance field can use it even though it
     * is declared further down; the result is "0/20".
     */
    private final String DEFAULT_COUNT = "0/" + MAX_NAME_LENGTH;

    private static final int MAX_NAME_LENGTH = 20;
    /**
     * Message code that the handler treats as "the save succeeded, close the screen".
     */
    private static final int UPDATE_DONE = 200;
    private InputMethodManager imm;

    private EditText mNameInputView;
    private TextView mTextCountView;
    private ImageView mClearTextBtn;

    /**
     * Bound to the main looper, so finish() runs on the UI thread whatever thread the network
     * callback uses. It also runs the posted counter updates, which is why onDestroy clears it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_DONE) {
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.dialog_activity_change_name);
        // Stretches the dialog-styled window to fill the screen, so the background tap area covers
        // the whole display.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initComponent();
    }

    private void initComponent() {
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // 전체 화면을 터치하면 키보드를 내린다.
        LinearLayout mainLayout = findViewById(R.id.layout_dialog_activity_change_name);
        mainLayout.setOnClickListener(v -> hideKeyboard());

        mNameInputView = findViewById(R.id.edit_name);
        mNameInputView.setOnEditorActionListener((textView, id, event) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                String name = mNameInputView.getText().toString();
                hideKeyboard();
            }
            // Returning false leaves the IME action unconsumed, so the default Done handling still
            // runs after the keyboard is hidden.
            return false;
        });
        // The watcher shows or hides the clear button, and setText below already runs it.
        mClearTextBtn = findViewById(R.id.clear_text);
        mNameInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged sees the text as it was before the edit, so this shows the
                // button only when the field already held text.
                if (mNameInputView.getText().toString().length() != 0)
                    mClearTextBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Posted instead of set directly: the setText call further down fires this while
                // mTextCountView is still null. The runnable runs after initComponent returns and
                // overwrites the "0/20" default, e.g. "6/20" for a six-character name.
                mHandler.post(() -> {
                    String text = mNameInputView.getText().length() + "/" + MAX_NAME_LENGTH;
                    mTextCountView.setText(text);
                });
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged sees the final text, so clearing the field to empty always
                // hides the button.
                if (mNameInputView.getText().toString().length() == 0)
                    mClearTextBtn.setVisibility(View.GONE);
            }
        });

        UserInfo userinfo = ArgoConstants.MY_USER_INFO;
        String userName = userinfo.getUserName();
        mNameInputView.setText(userName);

        mTextCountView = findViewById(R.id.text_count_view);
        mTextCountView.setText(DEFAULT_COUNT);

        // Resets the counter directly as well, although the text change also posts a "0/20"
        // update.
        mClearTextBtn.setOnClickListener(v -> {
            mNameInputView.setText("");
            mTextCountView.setText(DEFAULT_COUNT);
        });

        // 뒤로 가기 버튼 및 타이틀 이미지 터치
        findViewById(R.id.change_name_title_back).setOnClickListener(view -> finish());

        findViewById(R.id.change_name_title_confirm).setOnClickListener(view -> {
            String inputUserName = mNameInputView.getText().toString();
            // Input that is empty or only whitespace does nothing, with no message and no request.
            // The name that is sent is untrimmed.
            if (inputUserName.trim().length() > 0) {
                // 사용금지단어 검사
                String str = Utils.parseProhibitedWords(inputUserName);
                // Any difference between the filtered string and the input counts as a prohibited
                // word.
                if (!inputUserName.equals(str)) {
                    Utils.showSimpleToast(ChangeNameDialogActivity.this, getString(R.string.LN_FRIEND_PROFILE_NICKNAME_IMPROPER));
                } else {
                    updateUserName(inputUserName);
                }
            }
        });
    }


    private void updateUserName(final String userName) {
        CustomLog.d(TAG, "updateUserName");
        RequestParams params = new RequestParams();
        params.put("userName", userName);

        // CallbackHandler takes this activity; failures get only its default handling.
        ApiHelper.getInstance().updateUserInfo(params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                CustomLog.d(TAG, "updateUserName success.");
                // The shared user info is updated first and then saved under the user's own call
                // number, so both show the new name before the screen closes.
                ArgoConstants.MY_USER_INFO.setUserName(userName);
                DBHelper.getInstance().updateUser(ArgoConstants.MY_CALL_NUMBER, ArgoConstants.MY_USER_INFO);
                mHandler.sendEmptyMessage(UPDATE_DONE);
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable e) {
                super.onFailure(responseCode, headers, responseBody, e);
            }
        });
    }

    // 키보드를 숨기기
    private void hideKeyboard() {
        // Any view attached to this window supplies a usable token; the clear button is just one
        // that is always present.
        imm.hideSoftInputFromWindow(mClearTextBtn.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a pending UPDATE_DONE and posted counter updates so they do not touch a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
