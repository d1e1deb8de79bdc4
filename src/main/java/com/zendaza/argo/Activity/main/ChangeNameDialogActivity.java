/*
 * Dialog-style screen for editing the current user's name. It prefills the field from the cached
 * user info and keeps a character counter. As the user types it strips characters the name rules
 * reject, and on confirm it sends the sanitized name to the server. Static invoke methods let
 * outside listeners reach the private click handlers, and NameTextWatcher gives the watcher entry
 * points for counting and filtering. A successful update writes the name to the in-memory user
 * info and the local database, then posts UPDATE_DONE, which sets RESULT_OK and finishes.
 */
package com.zendaza.argo.Activity.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.UserNameRules;
import com.zendaza.argo.Utils.Utils;

public class ChangeNameDialogActivity extends BaseActivity {

    private static final int MAX_NAME_LENGTH = 20;

    /**
     * Minimum gap between two unusable-character toasts, so several bad characters typed within
     * 3.5 s produce one toast.
     */
    private static final long UNUSABLE_NOTICE_INTERVAL_MS = 3500;

    ImageView mClearTextBtn;

    private InputMethodManager imm;

    EditText mNameInputView;

    TextView mTextCountView;

    private final String DEFAULT_COUNT = "0/" + MAX_NAME_LENGTH;

    /**
     * Set true before the request and cleared only on failure; after success it stays true until
     * the screen finishes.
     */
    private boolean mUpdating = false;

    /**
     * An elapsedRealtime timestamp; 0 means no notice shown yet.
     */
    private long mUnusableNoticeAt = 0;

    private View mConfirmBtn;

    private static final int UPDATE_DONE = 200;

    private final String TAG = ChangeNameDialogActivity.class.getSimpleName();

    /**
     * Bound to the main looper, so finish runs on the UI thread whichever thread delivers
     * onSuccess; messages arriving while finishing, or with any other what, are dropped.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing() || msg.what != UPDATE_DONE) return;
            setResult(RESULT_OK);
            finish();
        }
    };

    private void hideKeyboard() {
        imm.hideSoftInputFromWindow(mClearTextBtn.getWindowToken(), 0);
    }

    private void initComponent() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        ((LinearLayout) findViewById(R.id.layout_dialog_activity_change_name))
                .setOnClickListener(new ChangeNameClickListener(this, 0));

        mNameInputView = (EditText) findViewById(R.id.edit_name);
        // Returning false lets the editor's default Done handling continue after the keyboard is
        // hidden.
        mNameInputView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String inputText = mNameInputView.getText().toString();
                hideKeyboard();
            }
            return false;
        });

        // The watcher shows or hides the clear button, and setText below already runs it.
        mClearTextBtn = (ImageView) findViewById(R.id.clear_text);
        mNameInputView.addTextChangedListener(new NameInputWatcher(this));



        UserInfo userInfo = ArgoConstants.MY_USER_INFO;
        String userName = "";
        // With no cached user info the field starts empty.
        if (userInfo != null) {
            userName = userInfo.getUserName();
        }
        // Prefilled text goes through the same sanitizer as submissions, so it starts with only
        // allowed characters.
        mNameInputView.setText(UserNameRules.sanitize(userName));

        mTextCountView = (TextView) findViewById(R.id.text_count_view);
        mTextCountView.setText(DEFAULT_COUNT);

        mClearTextBtn.setOnClickListener(new ChangeNameClickListener(this, 1));

        mConfirmBtn = findViewById(R.id.change_name_title_confirm);
        findViewById(R.id.change_name_title_back).setOnClickListener(new ChangeNameClickListener(this, 2));
        mConfirmBtn.setOnClickListener(new ChangeNameClickListener(this, 3));
    }

    public static void invokeHideKeyboardOnTap(ChangeNameDialogActivity activity, View view) {
        activity.hideKeyboardOnTap(view);
    }

    public static void invokeClearNameInput(ChangeNameDialogActivity activity, View view) {
        activity.clearNameInput(view);
    }

    public static void invokeCloseDialog(ChangeNameDialogActivity activity, View view) {
        activity.closeDialog(view);
    }

    public static void invokeConfirmName(ChangeNameDialogActivity activity, View view) {
        activity.confirmName(view);
    }

    private void hideKeyboardOnTap(View view) {
        hideKeyboard();
    }

    private void clearNameInput(View view) {
        // Clearing fires the watcher; the counter is also reset directly to 0/20.
        mNameInputView.setText("");
        mTextCountView.setText(DEFAULT_COUNT);
    }

    private void closeDialog(View view) {
        finish();
    }

    private void confirmName(View view) {
        // Ignores taps while a request is in flight.
        if (mUpdating) return;

        String newName = mNameInputView.getText().toString();
        String sanitized = UserNameRules.sanitize(newName);

        // Non-blank input that sanitizes to blank (only rejected characters) gets the notice, and
        // the check below then skips the request; whitespace-only input does nothing.
        if (sanitized.trim().length() == 0 && newName.trim().length() > 0) {
            showUnusableNotice();
        }

        if (sanitized.trim().length() > 0) {
            // The filter returns altered text when it finds a banned word, so any difference
            // rejects the name.
            String filterNickname = Utils.parseProhibitedWords(sanitized);
            if (!sanitized.equals(filterNickname)) {
                Utils.showSimpleToast(this, getString(R.string.LN_FRIEND_PROFILE_NICKNAME_IMPROPER));
                return;
            }

            // Sends the sanitized text, not the raw field contents.
            updateUserName(sanitized);
        }
    }

    final void removeUnusableChars() {
        // Guards against calls reaching a finishing or destroyed activity.
        if (isFinishing() || isDestroyed() || mNameInputView == null) return;
        Editable editable = mNameInputView.getText();
        String current = editable.toString();
        String filtered = UserNameRules.filterInput(current);
        // Already-filtered text returns here, so a second pass over replaced text changes nothing.
        if (filtered.equals(current)) return;
        // Filtering can change text without hasUnusable reporting it; the text is then still
        // replaced, but silently.
        if (UserNameRules.hasUnusable(current)) {
            showUnusableNotice();
        }

        // Replace only the span between the common prefix and the common suffix.
        int min = Math.min(current.length(), filtered.length());
        int prefix = 0;
        while (prefix < min && current.charAt(prefix) == filtered.charAt(prefix)) prefix++;
        int suffix = 0;
        // Bounding by min - prefix keeps the suffix from overlapping the prefix: "aa" to "a" gives
        // prefix 1 and suffix 0, and only one 'a' is removed.
        while (suffix < min - prefix
                && current.charAt(current.length() - 1 - suffix) == filtered.charAt(filtered.length() - 1 - suffix)) {
            suffix++;
        }
        // Example: "abXcd" to "abcd" gives prefix 2 and suffix 2, so replace(2, 3, filtered, 2, 2)
        // deletes only "X" and leaves the rest of the text in place.
        editable.replace(prefix, current.length() - suffix, filtered, prefix, filtered.length() - suffix);
    }

    private void setUpdating(boolean updating) {
        mUpdating = updating;
        // Disabled and dimmed to 40% while updating.
        mConfirmBtn.setEnabled(!updating);
        mConfirmBtn.setAlpha(updating ? 0.4f : 1f);
    }

    private void showUnusableNotice() {
        long now = SystemClock.elapsedRealtime();
        // The first notice always shows; with notices at 1000 ms and a retry at 3000 ms the retry
        // is suppressed (2000 < 3500), while one at 5000 ms shows.
        if (mUnusableNoticeAt != 0 && now - mUnusableNoticeAt < UNUSABLE_NOTICE_INTERVAL_MS) return;
        mUnusableNoticeAt = now;
        Utils.showSimpleToast(this, getString(R.string.LN_FRIEND_PROFILE_NICKNAME_NO_EMOJI));
    }

    private void updateUserName(final String newName) {
        CustomLog.d(TAG, "updateUserName");
        final ChangeNameDialogActivity context = this;
        setUpdating(true);
        RequestParams params = new RequestParams();
        params.put("userName", newName);

        ApiHelper.getInstance().updateUserInfo(params, new CallbackHandler(context) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(statusCode, headers, bytes, throwable);
                // No UI work once the screen is going away.
                if (context.isFinishing() || context.isDestroyed()) return;
                setUpdating(false);
                // A 400 reply shows the same message as rejected characters.
                if (statusCode == 400) {
                    Utils.showSimpleToast(context, context.getString(R.string.LN_FRIEND_PROFILE_NICKNAME_NO_EMOJI));
                    return;
                }
                // A 401 or an already-reported network failure produces no toast here.
                if (statusCode == 401 || CallbackHandler.isNoticedNetworkFailure(throwable)) {
                    return;
                }
                // Status 0 (no HTTP response) shows the bad-network message; any other code asks
                // the user to retry.
                int messageFlag = (statusCode != 0) ? R.string.LN_RETRY : R.string.LN_LOGIN_NETWORK_BAD;
                Utils.showSimpleToast(context, context.getString(messageFlag));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d(TAG, "updateUserName success.");
                // Updates the in-memory user and the local database before closing, so other
                // screens read the new name.
                ArgoConstants.MY_USER_INFO.setUserName(newName);
                DBHelper.getInstance().updateUser(ArgoConstants.MY_CALL_NUMBER, ArgoConstants.MY_USER_INFO);

                // Finishing goes through the main-thread handler; mUpdating stays true, keeping
                // confirm disabled until the screen closes.
                mHandler.sendEmptyMessage(UPDATE_DONE);
            }
        });
    }

    @Override
    public void onBackPressedCompat() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        isMainSubActivity = true;

        // Window features must be requested before any content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The base class may already have finished the activity; setup is skipped then.
        if (isFinishing()) return;

        setContentView(R.layout.dialog_activity_change_name);

        Window window = this.getWindow();
        // Stretches the dialog window to fill the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);



        initComponent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending UPDATE_DONE so it can't arrive after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The name field's watcher (NameInputWatcher): the posted counter update and input
     * filter run through these entry points.
     */
    abstract static class NameTextWatcher implements TextWatcher {
        abstract void updateTextCount();

        /**
         * Calls the concrete watcher's counter update.
         */
        static void updateTextCount(NameTextWatcher watcher) {
            watcher.updateTextCount();
        }

        /**
         * Runs the activity's character filter, whose own guards make a late call a no-op.
         */
        static void filterNameInput(ChangeNameDialogActivity activity) {
            activity.removeUnusableChars();
        }
    }
}
