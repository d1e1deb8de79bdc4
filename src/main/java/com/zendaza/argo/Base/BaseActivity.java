/*
 * Shared base for the app's screens: it runs the launch sync pipeline and the common account,
 * friend, purchase and paid-call flows. The sync uses two queues of category names:
 * cmd1_3_getSyncDate fills mCmd_1 and mCmd_2, requestCategory_1/2 start one request per queued
 * name, and each handler ends in checkCategoryRequest, which drops its name and runs the queue's
 * listener once the queue is empty. Failed requests go through retryLaunchSync with growing
 * delays. mBaseHandler, bound to the main looper, carries queue work, direct-call messages, dialog
 * steps and delayed finishes, and onDestroy empties it. Replies update SharedPreferences, DataCash
 * and the DB, and MainActivity fragments are told through sendMessageToFragment.
 */
package com.zendaza.argo.Base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.CertifyPhoneActivity;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.main.DirectCallActivity;
import com.zendaza.argo.Activity.main.PurchaseActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Async.SignalHelper;
import com.zendaza.argo.Async.VFHelper;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.CustomConfirmDialog;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Manager.DirectCallBridgeManger;
import com.zendaza.argo.Manager.FriendCleaner;
import com.zendaza.argo.Manager.SanctionCenter;
import com.zendaza.argo.Manager.UpdateCenter;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.RecommendVideoSetting;
import com.zendaza.argo.Model.ServerInfo;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Common base of the app's screens: the launch/sync command pipeline (cmd1_x / cmd2_x, categories of
 * DBHelper.SYNC_CATEGORY), the shared handler and DB fields, account/certify dialogs and the
 * listener types the screens pass around.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    /** Google API key (translate / cloud vision). */
    public static String TRANSLATE_KEY = SecureKeys.getTranslateKey();

    // mBaseHandler messages
    public static final int MSG_DIRECT_CALL = 906;          // incoming direct call (obj = HashMap, arg1 = DirectCallSubType)
    public static final int MSG_START_DIRECT_CALL = 1001;   // start the DirectCallActivity intent in obj

    private static final int REQUEST_PURCHASE = 2030;
    private static final int REQUEST_PHONE_CERTIFY = 3000;
    /**
     * 24 hours in milliseconds (86,400,000): the minimum gap requestFriendFullSyncIfDue keeps
     * between full friend comparisons.
     */
    private static final long FRIEND_FULL_SYNC_INTERVAL_MS = 24L * 60L * 60L * 1000L;
    private static final String PREF_FRIEND_FULL_SYNC_AT = "friendFullSyncAt";

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     * checkCategoryRequest relies on this to touch the queues from one thread only.
     */
    public Handler mBaseHandler = new Handler(Looper.getMainLooper(), this::handleBaseMessage);
    public DBHelper helper;
    /**
     * Pending category names for the first launch queue. Names may repeat, and
     * checkCategoryRequest removes every copy at once.
     */
    public List<String> mCmd_1 = new ArrayList<>();
    public List<String> mCmd_2 = new ArrayList<>();
    public ServerInfo mServerInfo;
    public String gcmRegId;
    public LoadingDialog mLoadingDialog;
    public boolean isMainSubActivity = false;
    public long backPressedTime = 0;

    /**
     * Kept until its queue empties, then cleared before it is called, so it fires at most once per
     * requestCategory call.
     */
    private DoneListener mCategory1Listener;
    private DoneListener mCategory2Listener;
    /**
     * Attempt count per category name. This class never resets it, so a category that keeps
     * failing keeps its longer delay for the life of the activity.
     */
    private final Map<String, Integer> mLaunchRetryCount = new HashMap<>();
    private int mLaunchRetryTotal = 0;
    private AlertDialog mAccountBlockDialog;
    private AlertDialog mCertifyPhoneDialog;

    public interface DoneListener {
        void done();
    }

    public interface CheckListener {
        void check(boolean result);
    }

    public interface DataListener {
        void get(String data);
    }

    /** Result of the friend list sync (FriendListParseTask). */
    public static class FriendSyncResult {
        public boolean success;
        public boolean changed;
        /**
         * Stale friend call numbers; onFriendListSynced passes each one to
         * FriendCleaner.verifyAndClean.
         */
        public final List<String> cleanCandidates = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The DB singleton and helper are set before super.onCreate runs, so code reached from it
        // already sees a non-null helper.
        if (DBHelper.getInstance() == null) DBHelper.setInstance(getApplicationContext());
        helper = DBHelper.getInstance();
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new CompatBackCallback(this, true));
        // 파일 경로 (아이템, 이미지, 다운로드): 로그인 전 화면도 쓴다
        ArgoConstants.initFilePath(this);
        // 로그인 상태와 맞지 않는 화면이면 앱을 재시작한다 (ArgoStateMgr 가 RestartApp 을 호출)
        if (!ArgoConstants.getArgoStateMgr().check(this)) {
            // onCreate still returns normally after finish(), so subclass code that follows
            // super.onCreate keeps running.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SanctionCenter.get().onActivityResumed(this);
        UpdateCenter.get().onActivityResumed(this);
        // The dialog shows only on screens that opt in, only for a blocked account, and never over
        // a sanction dialog that is already open.
        if (checksAccountBlockOnResume() && ArgoConstants.isAccountBlocked()
                && !SanctionCenter.get().isDialogShowing()) {
            showAccountBlockDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SanctionCenter.get().onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        if (mBaseHandler != null) {
            // Dropping queued messages keeps delayed finishes, retries and dialog steps from
            // touching a destroyed activity.
            mBaseHandler.removeCallbacksAndMessages(null);
        }
        dismissDialog(mAccountBlockDialog);
        dismissDialog(mCertifyPhoneDialog);
        SanctionCenter.get().onActivityDestroyed(this);
        UpdateCenter.get().onActivityDestroyed(this);
        super.onDestroy();
    }

    private static void dismissDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean handleBaseMessage(Message msg) {
        switch (msg.what) {
            case MSG_DIRECT_CALL:
                // The payload is cast without a check; a null obj is ignored by
                // onDirectCallMessage.
                onDirectCallMessage((HashMap<String, String>) msg.obj, msg.arg1);
                return true;
            case MSG_START_DIRECT_CALL:
                // The intent is started only while the screen is not finishing; any other obj is
                // dropped.
                if (msg.obj instanceof Intent && !isFinishing()) {
                    startActivity((Intent) msg.obj);
                }
                return true;
            default:
                return false;
        }
    }

    /** XMPP direct call message (MainChatEvents → sendDirectCallMessage → 906). */
    private void onDirectCallMessage(HashMap<String, String> data, int subType) {
        if (data == null) {
            return;
        }
        String userCallNumber = data.get("userCallNumber");
        // subType travels in msg.arg1, so it is compared with the enum ordinals.
        if (subType == ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_REQUEST.ordinal()) {
            // 오프라인에 쌓여 있던 통화 요청은 이미 끝난 통화이므로 띄우지 않는다
            if ("true".equals(data.get("isDelay"))) {
                return;
            }
            HashMap<String, Object> changeDirectCall = new HashMap<>();
            changeDirectCall.put("userCallNumber", userCallNumber);
            changeDirectCall.put("roomId", data.get("roomId"));
            changeDirectCall.put("languageCode", data.get("languageCode"));
            changeDirectCall.put("free", data.get("free"));
            changeDirectCall.put("alreadyAccept", "0");
            // The pending call is stored in DataCash with alreadyAccept "0" before either branch
            // below runs.
            DataCash.getInstance().put(DataCashKeys.CASH_KEY_CHANGE_DIRECT_CALL, changeDirectCall);
            MainActivity main = MainActivity.getThis();
            if (this instanceof DirectCallActivity || (main != null && main.isCallTabSelected())) {
                // 통화 중이거나 카메라를 쓰는 중(영상통화 탭)이면 전환 여부를 묻는다
                DirectCallBridgeManger.showChangeCallDialog(this, userCallNumber, data.get("free"));
            } else {
                DirectCallBridgeManger.changeDirectCall(this);
            }
        } else if (subType == ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_CANCEL.ordinal()) {
            DirectCallBridgeManger.cancelDirectCall(this, userCallNumber, data.get("roomId"));
        } else if (subType == ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_REJECT.ordinal()) {
            DirectCallBridgeManger.rejectDirectCall(userCallNumber);
        }
    }

    // ------------------------------------------------------------------
    // Hooks
    // ------------------------------------------------------------------

    /** Back key / gesture (CompatBackCallback). A second press within two seconds closes the screen. */
    public void onBackPressedCompat() {
        long currentTime = System.currentTimeMillis();
        // The gap is negative if the clock moved back; that counts as a first press, not a close.
        long gapTime = currentTime - backPressedTime;
        // For example, presses at 10,000 and 11,500 ms give a gap of 1,500 and close the screen; a
        // gap of 2,001 stores the new time and shows the toast again.
        if (0 <= gapTime && 2000 >= gapTime) {
            finish();
        } else {
            backPressedTime = currentTime;
            Utils.showSimpleToast(this, R.string.LN_ETC_BACK, Toast.LENGTH_SHORT);
        }
    }

    /** Pre-login screens return false: they never show the account block popup. */
    public boolean checksAccountBlockOnResume() {
        return true;
    }

    /** Asked by SanctionCenter before it shows a sanction dialog on this screen. */
    public boolean allowsAccountPopups() {
        // By default this follows checksAccountBlockOnResume, so screens that turn off the block
        // check also refuse sanction popups unless they override this.
        return checksAccountBlockOnResume();
    }

    /**
     * Empty hooks for subclasses; this class never calls them itself.
     */
    public void onSanctionDialogShown() {
    }

    public void onUpdateDialogShown() {
    }

    public void savePrefrence() {
    }

    protected int getDp(int px) {
        return Utils.getDp(px, getResources().getDisplayMetrics().density);
    }

    protected void setStatusBarColor(int color) {
        // Applies only on API 21 and above; older devices keep their status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    // ------------------------------------------------------------------
    // Account block / phone certification dialogs
    // ------------------------------------------------------------------

    public void showAccountBlockDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // 제재(정지/일시정지) 다이얼로그는 SanctionCenter 가 먼저 맡는다
        SanctionCenter.get().showIfNeeded(this);
        // If SanctionCenter opened its own dialog, the block dialog is skipped.
        if (SanctionCenter.get().isDialogShowing()) {
            return;
        }
        // Prevents a second block dialog from stacking when onResume runs again.
        if (mAccountBlockDialog != null && mAccountBlockDialog.isShowing()) {
            return;
        }
        UserInfo info = ArgoConstants.MY_USER_INFO;
        String status = info != null ? info.getUserStatus() : null;
        String message;
        // SUSPEND and LEAVE get fixed messages. Any other blocked status is treated as a pause,
        // with the deadline and reason lines added only when present.
        if ("SUSPEND".equals(status)) {
            message = getString(R.string.LN_FRIEND_STOP_USER);
        } else if ("LEAVE".equals(status)) {
            message = getString(R.string.LN_FRIEND_LEAVE_USER);
        } else {
            StringBuilder sb = new StringBuilder(getString(R.string.LN_MY_ACCOUNT_PAUSED));
            if (info != null && info.getAccountPauseStopDateGMT() != null) {
                sb.append("\n").append(getString(R.string.LN_ACCOUNT_PAUSE_DEADLINE, info.getAccountPauseStopDateGMT()));
            }
            if (info != null && info.getReportCode() != null) {
                sb.append("\n").append(getString(R.string.LN_PAUSE_REASON, info.getReportCode()));
            }
            message = sb.toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.LN_CONFIRM), new BaseActivityClickListener(this, 1));
        mAccountBlockDialog = builder.create();
        mAccountBlockDialog.show();
    }

    public static void showAccountBlockDialogIfActive(BaseActivity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.showAccountBlockDialog();
        }
    }

    public static void onAccountBlockConfirmed(BaseActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        UserInfo info = ArgoConstants.MY_USER_INFO;
        String status = info != null ? info.getUserStatus() : null;
        // LEAVE restarts the app from login and SUSPEND closes the whole task. Any other status
        // only dismisses the dialog and stays on the screen.
        if ("LEAVE".equals(status)) {
            // 탈퇴한 계정: 로그인 화면부터 다시 시작
            Utils.RestartApp(activity);
        } else if ("SUSPEND".equals(status)) {
            activity.finishAffinity();
        }
    }

    public static void showCertifyPhoneDialog(BaseActivity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (activity.mCertifyPhoneDialog != null && activity.mCertifyPhoneDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(activity.getString(R.string.LN_CERTIFY_PHONE_DETAIL));
        builder.setPositiveButton(activity.getString(R.string.LN_CERTIFY_PHONE), new BaseActivityClickListener(activity, 0));
        activity.mCertifyPhoneDialog = builder.create();
        activity.mCertifyPhoneDialog.show();
    }

    public static void onCertifyPhoneConfirmed(BaseActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(activity, CertifyPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Tells the certify screen whether it was opened from the main area.
        intent.putExtra(CertifyPhoneActivity.IS_MAIN_STATUS_KEY, activity.isMainSubActivity || activity instanceof MainActivity);
        activity.startActivityForResult(intent, REQUEST_PHONE_CERTIFY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The requirement is cleared only by a successful certify that returns the PHONE_NUM_KEY
        // extra as true. A cancel leaves it set, so procMyInfo can show the dialog again.
        if (requestCode == REQUEST_PHONE_CERTIFY && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra(CertifyPhoneActivity.PHONE_NUM_KEY, false)) {
            ArgoConstants.setNeedPhoneCertify(false);
        }
    }

    public static void onCameraChangeCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onHostDirectCallDialogIgnored(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void finishActivity(BaseActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void showErrorToast(BaseActivity activity, String message) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && message != null) {
            Utils.showSimpleToast(activity, message);
        }
    }

    public static void runIfActive(BaseActivity activity, Runnable task) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && task != null) {
            task.run();
        }
    }

    public void finishOnError(int delayMs) {
        finishOnError(delayMs, null);
    }

    public void finishOnError(int delayMs, String message) {
        if (message != null) {
            // The message runnable is posted at once and the finish step after delayMs; both are
            // dropped if the screen is destroyed first.
            mBaseHandler.post(new BaseActivityStringRunnable(this, message, 0));
        }
        mBaseHandler.postDelayed(new BaseActivityStepRunnable(this, 0), delayMs);
    }

    // ------------------------------------------------------------------
    // Purchase
    // ------------------------------------------------------------------

    public void GotoPurchaseActivity() {
        Intent intent = new Intent(this, PurchaseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, REQUEST_PURCHASE);
    }

    public void showPurchaseDialog(String message) {
        CustomConfirmDialog dialog = Utils.createPurchaseDialog(this, message);
        // createPurchaseDialog may return null, in which case no confirm listener is attached.
        if (dialog != null) {
            dialog.addConfirmDialogListener(new PurchaseConfirmListener(this));
        }
    }

    /** Purchase dialog: confirm opens the purchase screen. */
    static final class PurchaseConfirmListener implements CustomConfirmDialog.ConfirmDialogListener {
        private final BaseActivity activity;

        PurchaseConfirmListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm() {
            activity.GotoPurchaseActivity();
        }
    }

    // ------------------------------------------------------------------
    // Request plumbing
    // ------------------------------------------------------------------

    interface SuccessAction {
        void run(int statusCode, byte[] body);
    }

    interface FailureAction {
        void run(int statusCode, byte[] body, Throwable error);
    }

    /** CallbackHandler driven by lambdas (the base onFailure always runs first). */
    static final class RequestCallback extends CallbackHandler {
        private final SuccessAction success;
        private final FailureAction failure;

        RequestCallback(BaseActivity activity, String tag, SuccessAction success, FailureAction failure) {
            super(activity);
            // Overwrites the base handler's TAG so its logs carry the caller's tag.
            this.TAG = tag;
            this.success = success;
            this.failure = failure;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            if (success != null) {
                success.run(statusCode, body);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            // The base failure handling always runs before the caller's action; a null action adds
            // nothing.
            super.onFailure(statusCode, headers, body, error);
            if (failure != null) {
                failure.run(statusCode, body, error);
            }
        }
    }

    private void postRetryToast() {
        mBaseHandler.post(() -> Utils.showSimpleToast(this, R.string.LN_RETRY));
    }

    /** Reads the first object of an array response, or the object itself. */
    private static JSONObject firstObject(String response) throws Exception {
        // For example, "[{"a":1},{"a":2}]" yields {"a":1}, and "[]" yields an empty object, so opt
        // calls return defaults while getInt throws. A null response throws, and the callers catch
        // it.
        String trimmed = response.trim();
        if (trimmed.startsWith("[")) {
            JSONArray array = new JSONArray(trimmed);
            return array.length() > 0 ? array.getJSONObject(0) : new JSONObject();
        }
        return new JSONObject(trimmed);
    }

    // ------------------------------------------------------------------
    // Launch pipeline: category 1
    // ------------------------------------------------------------------

    public void cmd1_1_lookUpRemainToken(DoneListener listener) {
        cmd1_1_lookUpRemainToken(listener, true);
    }

    /** GET user/{me}/token: the remaining token and heart balances. */
    public void cmd1_1_lookUpRemainToken(DoneListener listener, boolean showRetryToast) {
        ApiHelper.getInstance().remainTokenLookup(new RequestCallback(this, TAG, (statusCode, body) -> {
            try {
                // A null body throws here and lands in the catch, but listener.done() below still
                // runs.
                String response = new String(body);
                CustomLog.d(TAG, "ARLAUNCHDETAIL cmd1_1_lookUpRemainToken : " + response);
                JSONObject json = firstObject(response);
                // Missing keys leave the stored balances unchanged.
                if (json.has("tokenBalances")) {
                    Utils.putSharedPrefInt(getString(R.string.pref_remain_token), json.getInt("tokenBalances"));
                }
                if (json.has("heartBalances")) {
                    Utils.putSharedPrefInt(getString(R.string.pref_remain_heart), json.getInt("heartBalances"));
                }
            } catch (Exception e) {
                CustomLog.e(TAG, "Exception : " + e.toString());
            }
            // done() runs after any success, even when parsing fails, but a failed request never
            // calls it.
            if (listener != null) {
                listener.done();
            }
        }, (statusCode, body, error) -> {
            if (showRetryToast) {
                postRetryToast();
            }
        }));
    }

    public void cmd1_2_lookupMyInfo(CheckListener listener, boolean showPopup) {
        cmd1_2_lookupMyInfo(listener, showPopup, true, null);
    }

    public void cmd1_2_lookupMyInfo(CheckListener listener, boolean showPopup, boolean finishOnError) {
        cmd1_2_lookupMyInfo(listener, showPopup, finishOnError, null);
    }

    /** GET user/{me}: handled by CheckFlow. */
    public void cmd1_2_lookupMyInfo(CheckListener listener, boolean showPopup, boolean finishOnError, Runnable onFailure) {
        ApiHelper.getInstance().lookupUserInfo(ArgoConstants.MY_CALL_NUMBER,
                new CheckFlow(this, this, listener, showPopup, onFailure, finishOnError));
    }

    /** GET user/{me}/dataSync: DoneFlow fills mCmd_1 / mCmd_2. */
    public void cmd1_3_getSyncDate(DoneListener listener) {
        ApiHelper.getInstance().getSyncDate(new DoneFlow(this, this, listener));
    }

    /** GET token/info: handled by RunFlow. */
    public void cmd1_4_tokenInfoLookup() {
        ApiHelper.getInstance().tokenInfoLookup(new RunFlow(this, this));
    }

    /** GET server: handled by ServerInfoCallback. */
    public void cmd1_5_serverDataLookup() {
        ApiHelper.getInstance().serverDataLookup(new ServerInfoCallback(this, this));
    }

    public void requestCategory_1(DoneListener listener) {
        CustomLog.d(TAG, "ARLAUNCHDETAIL requestCategory_1 : " + mCmd_1);
        // An empty queue completes at once, without storing the listener.
        if (mCmd_1.isEmpty()) {
            if (listener != null) {
                listener.done();
            }
            return;
        }
        // This replaces any listener from an earlier call that is still waiting on this queue.
        mCategory1Listener = listener;
        // The loop runs over a copy because the else branch calls checkCategoryRequest on the main
        // thread, which removes names from mCmd_1 during the loop and would otherwise throw
        // ConcurrentModificationException.
        for (String category : new ArrayList<>(mCmd_1)) {
            if (DBHelper.SYNC_CATEGORY.TOKEN_INFO.name().equals(category)) {
                cmd1_4_tokenInfoLookup();
            } else if (DBHelper.SYNC_CATEGORY.SERVER.name().equals(category)) {
                cmd1_5_serverDataLookup();
            } else {
                // Categories with no request of their own here are marked done straight away.
                checkCategoryRequest(category);
            }
        }
    }

    public void requestCategory_2(DoneListener listener) {
        CustomLog.d(TAG, "ARLAUNCHDETAIL requestCategory_2 : " + mCmd_2);
        if (mCmd_2.isEmpty()) {
            if (listener != null) {
                listener.done();
            }
            return;
        }
        mCategory2Listener = listener;
        for (String category : new ArrayList<>(mCmd_2)) {
            if (DBHelper.SYNC_CATEGORY.FRIEND.name().equals(category)) {
                // A null key set means the launch sync does not look for stale friends, and true
                // marks the lookup as part of this queue.
                cmd2_1_userFriendListLookup(null, true);
            } else if (DBHelper.SYNC_CATEGORY.FRIEND_INFO.name().equals(category)) {
                cmd2_2_checkMyFriendsInfo();
            } else if (DBHelper.SYNC_CATEGORY.BE_CUTOUT.name().equals(category)) {
                cmd2_3_beCutoutLookup();
            } else if (DBHelper.SYNC_CATEGORY.COUNTRY_FILTER_CHARGE.name().equals(category)) {
                cmd2_4_regionFilterChargeLookup();
            } else if (DBHelper.SYNC_CATEGORY.COUNTRY_FILTER.name().equals(category)) {
                cmd2_5_regionFilterLookup();
            } else if (DBHelper.SYNC_CATEGORY.TOKEN_HEART_INFO.name().equals(category)) {
                cmd2_6_tokenHeartInfoLookup();
            } else if (DBHelper.SYNC_CATEGORY.RECOMMEND_VIDEO_SETTING.name().equals(category)) {
                cmd2_7_recommendVideoSettingLookup();
            } else if (DBHelper.SYNC_CATEGORY.PROHIBITED_WORDS.name().equals(category)) {
                cmd2_8_lookupProhibitedWords();
            } else {
                checkCategoryRequest(category);
            }
        }
    }

    /**
     * A category's response was handled: it leaves its queue, and the queue's listener runs when
     * the queue is empty. Categories outside both queues (SYNC_DATE, MY_INFO) change nothing.
     */
    public void checkCategoryRequest(String category) {
        // Off the main thread the call is reposted to mBaseHandler, so the queues and listeners
        // are only touched on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mBaseHandler.post(() -> checkCategoryRequest(category));
            return;
        }
        CustomLog.d(TAG, "ARLAUNCHDETAIL checkCategoryRequest : " + category);
        // A category found in mCmd_1 is not looked for in mCmd_2.
        if (removeAll(mCmd_1, category)) {
            if (mCmd_1.isEmpty() && mCategory1Listener != null) {
                // The field is cleared before done(), so a new requestCategory call made inside
                // the listener can install its own.
                DoneListener listener = mCategory1Listener;
                mCategory1Listener = null;
                listener.done();
            }
        } else if (removeAll(mCmd_2, category)) {
            if (mCmd_2.isEmpty() && mCategory2Listener != null) {
                DoneListener listener = mCategory2Listener;
                mCategory2Listener = null;
                listener.done();
            }
        }
    }

    private static boolean removeAll(List<String> queue, String category) {
        boolean removed = false;
        // List.remove(Object) removes one match per call, so the loop clears duplicates; for
        // example, removing A from [A, B, A] leaves [B] and returns true.
        while (queue.remove(category)) {
            removed = true;
        }
        return removed;
    }

    /** Runs a failed launch request again, a little later each time, while the screen is alive. */
    public void retryLaunchSync(String category, Runnable retry) {
        Integer count = mLaunchRetryCount.get(category);
        // For example, a category's first failure waits 1 s, the second 2 s, the third 3 s with a
        // retry toast, and the fifth and later 5 s each.
        int attempt = (count == null ? 0 : count) + 1;
        mLaunchRetryCount.put(category, attempt);
        mLaunchRetryTotal++;
        CustomLog.w(TAG, "ARLAUNCHDETAIL retryLaunchSync : " + category + " attempt=" + attempt);
        if (attempt % 3 == 0) {
            postRetryToast();
        }
        long delay = Math.min(1000L * attempt, 5000L);
        // The retry is dropped if onDestroy clears the handler before the delay ends.
        mBaseHandler.postDelayed(new BaseActivityStringRunnable(this, retry, 1), delay);
    }

    public int getLaunchRetryTotal() {
        return mLaunchRetryTotal;
    }

    // ------------------------------------------------------------------
    // Launch pipeline: category 2
    // ------------------------------------------------------------------

    /** GET user/{me}/friend: handled by FriendListCallback; localKeysBefore (full sync only) finds stale friends. */
    void cmd2_1_userFriendListLookup(Set localKeysBefore, boolean inCategory2) {
        ApiHelper.getInstance().friendListLookup(null, new FriendListCallback(this, this, localKeysBefore, inCategory2));
    }

    /** GET user/{me}/friend/userInfo: handled by FriendsInfoCallback. */
    void cmd2_2_checkMyFriendsInfo() {
        ApiHelper.getInstance().checkMyFriendsInfo(new FriendsInfoCallback(this, this));
    }

    /** GET user/{me}/friend/beCutout: handled by BeCutoutCallback. */
    void cmd2_3_beCutoutLookup() {
        ApiHelper.getInstance().beCutout(new BeCutoutCallback(this, this));
    }

    /** GET country/filter/charge: whether the region filter costs tokens (pref countryFilterCharge). */
    void cmd2_4_regionFilterChargeLookup() {
        String category = DBHelper.SYNC_CATEGORY.COUNTRY_FILTER_CHARGE.name();
        ApiHelper.getInstance().regionFilterChargeLookup(null, new RequestCallback(this, TAG, (statusCode, body) -> {
            try {
                String response = new String(body);
                CustomLog.d(TAG, "ARLAUNCHDETAIL cmd2_4_regionFilterChargeLookup : " + response);
                JSONObject json = firstObject(response);
                Utils.putSharedPrefBoolean("countryFilterCharge", json.optBoolean("countryFilterCharge", false));
                // The sync date is recorded only after a successful parse, while
                // checkCategoryRequest runs either way, so a bad reply still completes the
                // category.
                helper.insertSyncDate(category);
            } catch (Exception e) {
                CustomLog.e(TAG, "Exception : " + e.toString());
            }
            checkCategoryRequest(category);
        }, (statusCode, body, error) -> retryLaunchSync(category, this::cmd2_4_regionFilterChargeLookup)));
    }

    /** GET country/filter: handled by RegionFilterCallback. */
    void cmd2_5_regionFilterLookup() {
        RequestParams params = new RequestParams();
        if (ArgoConstants.LANGUAGE_CODE != null) {
            params.put("languageCode", ArgoConstants.LANGUAGE_CODE);
        }
        ApiHelper.getInstance().regionFilterLookup(params, new RegionFilterCallback(this, this));
    }

    /** GET token/heart/info: handled by TokenHeartInfoCallback. */
    void cmd2_6_tokenHeartInfoLookup() {
        ApiHelper.getInstance().tokenHeartInfoLookup(new TokenHeartInfoCallback(this, this));
    }

    /** GET recommendVideo/setting: cached in DataCash and the pref RecommendVideoSetting. */
    void cmd2_7_recommendVideoSettingLookup() {
        String category = DBHelper.SYNC_CATEGORY.RECOMMEND_VIDEO_SETTING.name();
        ApiHelper.getInstance().getRecommendVideoSetting(null, new RequestCallback(this, TAG, (statusCode, body) -> {
            try {
                String response = new String(body);
                CustomLog.d(TAG, "ARLAUNCHDETAIL cmd2_7_recommendVideoSettingLookup : " + response);
                RecommendVideoSetting setting = new Gson().fromJson(response, RecommendVideoSetting.class);
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_SETTING, setting);
                // The parsed object goes to DataCash and the raw JSON to preferences.
                Utils.putSharedPrefString("RecommendVideoSetting", response);
                helper.insertSyncDate(category);
            } catch (Exception e) {
                CustomLog.e(TAG, "Exception : " + e.toString());
            }
            checkCategoryRequest(category);
        }, (statusCode, body, error) -> retryLaunchSync(category, this::cmd2_7_recommendVideoSettingLookup)));
    }

    /** GET prohibited: handled by ProhibitedWordsCallback. */
    void cmd2_8_lookupProhibitedWords() {
        ApiHelper.getInstance().getProhibited(new ProhibitedWordsCallback(this, this));
    }

    /** Once a day the whole friend list is compared with the local one to find stale friends. */
    public void requestFriendFullSyncIfDue() {
        long now = System.currentTimeMillis();
        // 0 means never synced, which always passes the interval test.
        long last = Utils.getSharedPrefLong(PREF_FRIEND_FULL_SYNC_AT, 0L);
        // The sync is skipped only when less than a day has passed and the clock has not gone
        // backwards. For example, last = now - 3,600,000 skips, while a stored time in the future
        // forces a sync.
        if (now - last < FRIEND_FULL_SYNC_INTERVAL_MS && now >= last) {
            return;
        }
        // The timestamp is stored before the request, so a failed sync still waits a full day
        // before the next try.
        Utils.putSharedPrefLong(PREF_FRIEND_FULL_SYNC_AT, now);
        // The value from the DB executor is used as the local key set, and the lookup runs outside
        // the launch queue (inCategory2 false).
        DbExecutor.query(new BaseCallable(1, this), localKeys -> cmd2_1_userFriendListLookup((Set) localKeys, false));
    }

    public static Object getFriendUserCallNumbers(BaseActivity activity) {
        // A copy of the keys, so later DB changes do not alter the set being compared.
        return new HashSet<>(activity.helper.getAllFriendUser().keySet());
    }

    /** Stale candidates are checked one by one; changes outside the launch sync refresh the list. */
    public void onFriendListSynced(FriendSyncResult result, boolean inCategory2) {
        if (result == null || !result.success) {
            return;
        }
        for (String callNumber : result.cleanCandidates) {
            FriendCleaner.verifyAndClean(callNumber);
        }
        MainActivity main = MainActivity.getThis();
        // Changes found during the launch sync skip this step; only a later full sync refreshes
        // fragment 11.
        if (result.changed && !inCategory2 && main != null) {
            main.sendMessageToFragment(11, FragmentMessage.REFRESH, null);
        }
    }

    /** GET user/{me}/token/last/P003: expiry of the paid region filter. */
    public void lookUpRegionExpireDate() {
        lookUpTokenExpireDate(ArgoConstants.USE_TOKEN_TYPE_COUNTRY, R.string.pref_country_expiry_date);
    }

    /** GET user/{me}/token/last/P006: expiry of the paid camera change. */
    public void lookUpCameraChangeExpireDate() {
        lookUpTokenExpireDate(ArgoConstants.USE_TOKEN_TYPE_CAMERA_CHANGE, R.string.pref_camera_change_expiry_date);
    }

    private void lookUpTokenExpireDate(String whereUseCode, int prefKey) {
        ApiHelper.getInstance().tokenLastHistoryLookup(whereUseCode, new RequestCallback(this, TAG, (statusCode, body) -> {
            try {
                // An empty body keeps the stored date; return here only ends this success action.
                if (body == null || body.length == 0) {
                    return;
                }
                String response = new String(body);
                CustomLog.d(TAG, "lookUpTokenExpireDate " + whereUseCode + " : " + response);
                // A missing field stores "", which isBeforeExpiry treats as expired.
                String expiryDate = firstObject(response).optString("expiryDateGMT", "");
                Utils.putSharedPrefString(getString(prefKey), expiryDate);
                // Only the region filter recomputes its lock at once; camera change is checked
                // when the user clicks.
                if (ArgoConstants.USE_TOKEN_TYPE_COUNTRY.equals(whereUseCode)) {
                    checkRegionExpireTime();
                }
            } catch (Exception e) {
                CustomLog.e(TAG, "Exception : " + e.toString());
            }
        }, null));
    }

    /** True while the GMT date "yyyy-MM-dd HH:mm:ss" lies in the future. */
    private static boolean isBeforeExpiry(String expiryDateGMT) {
        if (expiryDateGMT == null || expiryDateGMT.length() == 0) {
            return false;
        }
        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe. The
            // string is read as GMT, and any string that does not fit the pattern counts as
            // expired.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date expiry = format.parse(expiryDateGMT);
            return expiry != null && expiry.getTime() > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    /** The region filter stays unlocked while its paid period lasts. */
    public void checkRegionExpireTime() {
        boolean valid = isBeforeExpiry(Utils.getSharedPrefString(getString(R.string.pref_country_expiry_date)));
        // The lock is the inverse of validity: it is TRUE whenever no paid period is running.
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_COUNTRY_LOCK, valid ? Boolean.FALSE : Boolean.TRUE);
    }

    // ------------------------------------------------------------------
    // Push token
    // ------------------------------------------------------------------

    public void lookUpGcmRegId() {
        new PushTokenTask(this).executeOnExecutor(new Void[0]);
    }

    /** POST user/{n}/device */
    public void userDeviceInfoSave(String callNumber) {
        if (callNumber == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.add("osType", "ANDROID");
        params.add("osVersion", String.valueOf(ArgoConstants.OS_VERSION));
        params.add("deviceModel", ArgoConstants.DEVICE_MODEL);
        // A missing push token is sent as an empty string.
        params.add("deviceToken", gcmRegId != null ? gcmRegId : "");
        params.add("deviceImei", DeviceInfo.getInstance().getImei());
        params.add("appVersion", ArgoConstants.APP_VERSION);
        ApiHelper.getInstance().userDeviceInfoSave(callNumber, params, new RequestCallback(this, TAG,
                (statusCode, body) -> CustomLog.d(TAG, "userDeviceInfoSave : " + statusCode), null));
    }

    // ------------------------------------------------------------------
    // My info, users and friends
    // ------------------------------------------------------------------

    /** Applies my info from the server; the listener hears false while the account is blocked. */
    public void procMyInfo(UserInfo info, CheckListener listener, boolean showPopup) {
        ArgoConstants.setMyUserInfo(info);
        SanctionCenter.get().onMyInfo(info);
        // MY_USER_INFO is set first, and the DB save runs later on DbExecutor, not on this thread.
        DbExecutor.execute(new FriendRequestRunnable(this, ArgoConstants.MY_CALL_NUMBER, info));
        boolean blocked = ArgoConstants.isAccountBlocked();
        // A blocked account gets dialog step 2; otherwise a required phone certification gets step
        // 1. Posting runs the dialogs on the main looper after this call returns.
        if (showPopup) {
            if (blocked) {
                mBaseHandler.post(new BaseActivityStepRunnable(this, 2));
            } else if (ArgoConstants.needsPhoneCertify()) {
                mBaseHandler.post(new BaseActivityStepRunnable(this, 1));
            }
        }
        if (listener != null) {
            // Called even when showPopup is false; the result is true unless the account is
            // blocked.
            listener.check(!blocked);
        }
    }

    public static void procMyInfoSave(BaseActivity activity, String myCallNumber, UserInfo info) {
        // Falls back to the singleton when helper has not been set on this activity.
        DBHelper dbHelper = activity.helper != null ? activity.helper : DBHelper.getInstance();
        if (dbHelper == null || info == null || myCallNumber == null) {
            return;
        }
        // Inserts when no row exists for my number, otherwise updates it.
        if (dbHelper.isInserted("UserTable", myCallNumber) == DBHelper.NO_DATA) {
            dbHelper.insertUser(info);
        } else {
            dbHelper.updateUser(myCallNumber, info);
        }
    }

    /** GET user/{n}: handled by UserInfoLookupCallback. */
    public void lookupUserInfo(String userCallNumber, ArgoConstants.FriendRequestSubType requestSubType, DoneListener listener) {
        ApiHelper.getInstance().lookupUserInfo(userCallNumber, new UserInfoLookupCallback(this, this, userCallNumber, requestSubType, listener));
    }

    /** GET user/{n}/profile/image: handled by DoneNotifier. */
    public void userProfileImgDownload(String userCallNumber, DoneListener listener) {
        ApiHelper.getInstance().userProfileImgDownload(userCallNumber, new DoneNotifier(this, this, userCallNumber, listener));
    }

    /**
     * Adds a friend by the stored relation: a received request is accepted, an ignored one is
     * re-added with accept semantics, no relation sends a new request. Others change nothing.
     */
    public void checkRelationAndAddFriend(String userCallNumber, boolean showToast, DoneListener listener) {
        int relation = helper.getFriendRelation(userCallNumber);
        // A received request is answered with friendRequestStatusCode ACCEPT, and success stores
        // the ACCEPT relation.
        if (relation == ArgoConstants.FriendRequestSubType.RECV.ordinal()) {
            RequestParams params = new RequestParams();
            params.add("friendRequestStatusCode", ArgoConstants.FriendRequestSubType.ACCEPT.name());
            ApiHelper.getInstance().responseAddFriend(userCallNumber, params, new RequestCallback(this, TAG,
                    (statusCode, body) -> saveAddedFriend(userCallNumber, ArgoConstants.FriendRequestSubType.ACCEPT, showToast, listener),
                    (statusCode, body, error) -> onAddFriendFailed(userCallNumber, statusCode, body)));
        } else if (relation == ArgoConstants.FriendRequestSubType.IGNORE.ordinal() || relation == DBHelper.NO_DATA) {
            // isIgnored is true for an ignored relation and false for no row; it picks ACCEPT or
            // REQ as the relation stored on success.
            boolean isIgnored = relation != DBHelper.NO_DATA;
            ApiHelper.getInstance().userAddFriend(userCallNumber, null, new RequestCallback(this, TAG,
                    (statusCode, body) -> saveAddedFriend(userCallNumber,
                            isIgnored ? ArgoConstants.FriendRequestSubType.ACCEPT : ArgoConstants.FriendRequestSubType.REQ, showToast, listener),
                    (statusCode, body, error) -> onAddFriendFailed(userCallNumber, statusCode, body)));
        } else if (listener != null) {
            listener.done();
        }
    }

    private void onAddFriendFailed(String userCallNumber, int statusCode, byte[] body) {
        // FriendCleaner gets the first chance. Only when it does not handle the failure is a toast
        // shown: 403 for a stopped user, 404 for a user who left, and a generic failure otherwise.
        if (!FriendCleaner.onFriendApiFailure(userCallNumber, statusCode, body)) {
            if (statusCode == 403) {
                Utils.showSimpleToast(getApplicationContext(), R.string.LN_FRIEND_STOP_USER);
            } else if (statusCode == 404) {
                Utils.showSimpleToast(getApplicationContext(), R.string.LN_FRIEND_LEAVE_USER);
            } else {
                Utils.showSimpleToast(getApplicationContext(), R.string.LN_FRIEND_FAIL_ADD);
            }
        }
    }

    /** Tells the peer (unless they cut me out), then stores the friend row on the DB thread. */
    private void saveAddedFriend(String userCallNumber, ArgoConstants.FriendRequestSubType relation, boolean showToast, DoneListener listener) {
        UserInfo userInfo = helper.getUser(userCallNumber);
        UserInfo me = ArgoConstants.MY_USER_INFO;
        // The relation message goes out only when both the peer's and my info are known and the
        // peer is not in BeCutoutTable.
        if (userInfo != null && me != null && helper.isInserted("BeCutoutTable", userCallNumber) == DBHelper.NO_DATA) {
            Locale locale = Utils.safeLocale(userInfo.getLanguageCode());
            int textId = relation == ArgoConstants.FriendRequestSubType.ACCEPT ? R.string.LN_FRIEND_RECV_ACCEPT : R.string.LN_FRIEND_RECV_FRIEND;
            // The text uses the peer's language and is formatted with my name.
            String message = String.format(Utils.getLocalizedResources(this, locale).getString(textId), me.getUserName());
            ChatXMPP.getInstance().sendFriendRelationMsg(userCallNumber, message, relation.ordinal());
        }
        if (showToast) {
            Utils.showSimpleToast(getApplicationContext(), R.string.LN_FRIEND_SEND_ADD);
        }
        // userInfo may be null, in which case saveFriendRow stores a row without profile data. The
        // listener below runs without waiting for this DB write.
        DbExecutor.query(() -> saveFriendRow(userCallNumber, userInfo, relation), new BaseResultCallback(1, userCallNumber));
        if (listener != null) {
            listener.done();
        }
    }

    private static Boolean saveFriendRow(String userCallNumber, UserInfo userInfo, ArgoConstants.FriendRequestSubType relation) {
        DBHelper dbHelper = DBHelper.getInstance();
        if (dbHelper == null) {
            return false;
        }
        // When isInserted returns 25535 the existing row gets the new relation and a NORMAL
        // status; otherwise a new row is inserted.
        if (dbHelper.isInserted("FriendTable", userCallNumber) == 25535) {
            dbHelper.updateFriendRelation(userCallNumber, relation.ordinal());
            FriendItem item = dbHelper.getFriendUser(userCallNumber);
            if (item != null) {
                item.setFriendStatusCode("NORMAL");
                dbHelper.updateFriendUser(item);
            }
            return true;
        }
        FriendItem item = new FriendItem();
        item.setFriendStatusCode("NORMAL");
        item.setFriendUserCallNumber(userCallNumber);
        item.setRelationStatus(relation.ordinal());
        if (userInfo != null) {
            item.setFriendUser(userInfo);
            item.setModDateGMT(userInfo.getModDateGMT());
        }
        dbHelper.insertFriend(item);
        return true;
    }

    public static void notifyFriendSaved(String userCallNumber, Boolean saved) {
        MainActivity main = MainActivity.getThis();
        // Only a TRUE result notifies (not false or null), and only while MainActivity exists.
        if (!Boolean.TRUE.equals(saved) || main == null) {
            return;
        }
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("userCallNumber", userCallNumber);
        // Fragment 11 gets the added user, then fragment 12 refreshes.
        main.sendMessageToFragment(11, FragmentMessage.ADD_USER, payload);
        main.sendMessageToFragment(12, FragmentMessage.REFRESH, payload);
    }

    // ------------------------------------------------------------------
    // Recommended videos
    // ------------------------------------------------------------------

    /** VF GET /api/recommendVideo/{me}/myInfo: handled by RecommendHostInfoCallback. */
    public void lookupRecommendVideoHostInfo(DoneListener listener) {
        VFHelper.getInstance().getRecommendVideoHostInfo(ArgoConstants.MY_CALL_NUMBER, new RecommendHostInfoCallback(this, this, listener));
    }

    /**
     * Asks the signalling server (recommendVideo) for the hosts with videos; the list goes to
     * DataCash (HOST_LIST) and, joined by commas, to HOST_LIST_RAW for the infos request. The main
     * screen's recommended-video entries show while the list holds hosts.
     */
    public void getRecommendUserList(DoneListener listener) {
        // runOnUiThread puts the DataCash writes and fragment messages on the UI thread, whatever
        // thread the reply arrives on.
        SignalHelper.getInstance().getRecommendVideo(data -> runOnUiThread(() -> {
            List<String> hosts = parseRecommendHosts(data);
            // For example, hosts [a, b, c] give raw "a,b,c"; an empty list gives "" and hides the
            // menu entries.
            StringBuilder raw = new StringBuilder();
            for (String host : hosts) {
                if (raw.length() > 0) {
                    raw.append(',');
                }
                raw.append(host);
            }
            DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_LIST, hosts);
            DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_LIST_RAW, raw.toString());
            CustomLog.d(TAG, "ARRCVIDEO getRecommendUserList : " + raw);
            MainActivity main = MainActivity.getThis();
            if (main != null) {
                HashMap<String, Object> param = new HashMap<>();
                param.put("visible", hosts.isEmpty() ? View.GONE : View.VISIBLE);
                main.sendMessageToFragment(MainActivity.USER_LIST_FRAGMENT, FragmentMessage.UPDATE_RECOMMEND_VIDEO_MENU, param);
                main.sendMessageToFragment(MainActivity.CHAT_FRAGMENT, FragmentMessage.UPDATE_RECOMMEND_VIDEO_MENU, param);
                main.sendMessageToFragment(MainActivity.CALL_PAGER_FRAGMENT, FragmentMessage.UPDATE_RECOMMEND_VIDEO_MENU, param);
            }
            if (listener != null) {
                listener.done();
            }
        }));
    }

    /** The envelope's msg is the signalling reply {"type":"recommendVideo","list":[host call numbers]}. */
    private static List<String> parseRecommendHosts(String data) {
        List<String> hosts = new ArrayList<>();
        if (data == null || data.length() == 0) {
            return hosts;
        }
        try {
            // msg holds a JSON string that is parsed a second time. Any missing key or bad JSON
            // keeps the hosts read so far and logs the stack trace; for example,
            // {"msg":"{\"list\":[\"1\",\"2\"]}"} gives [1, 2].
            JSONArray array = new JSONObject(new JSONObject(data).getString("msg")).getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                hosts.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hosts;
    }

    // ------------------------------------------------------------------
    // Paid direct call and camera change
    // ------------------------------------------------------------------

    private static int tokenCost(String tokenId) {
        // Unchecked cast. A missing table or a non-Integer value yields -1, which callers treat as
        // "not loaded yet".
        HashMap<String, Object> costs = (HashMap<String, Object>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_COST);
        if (costs == null) {
            return -1;
        }
        Object cost = costs.get(tokenId);
        return cost instanceof Integer ? (Integer) cost : -1;
    }

    /**
     * Outgoing paid direct call: friends only for a friend call; the cost (P005, or the host's
     * token id) must be covered, otherwise the purchase dialog opens.
     */
    public void procDirectCall(String userCallNumber, String languageCode, ArgoConstants.AppEventType eventType, String tokenId) {
        if (eventType == ArgoConstants.AppEventType.FRIEND_PAY_DIRECT_CALL) {
            int relation = helper.getFriendRelation(userCallNumber);
            if (relation != ArgoConstants.FriendRequestSubType.ACCEPT.ordinal()
                    && relation != ArgoConstants.FriendRequestSubType.RES_ACCEPT.ordinal()) {
                Utils.showSimpleToast(this, R.string.LN_CHAT_CANNOT_CALL);
                return;
            }
        }
        // P005 is the default cost id when the caller passes none; the chosen id is also handed to
        // DirectCallActivity.
        String costId = tokenId != null ? tokenId : "P005";
        int cost = tokenCost(costId);
        if (cost < 0) {
            // 토큰 비용표가 아직 없으면 통화를 시작하지 않는다
            Utils.showSimpleToast(this, R.string.LN_RETRY);
            return;
        }
        String message = getString(R.string.LN_DIRECTCALL_COST, String.valueOf(cost), getString(R.string.LN_ARGO));
        // checkToken decides whether the balance covers the cost. If it does, a continue alert
        // confirms before the call starts; otherwise the purchase dialog shows the same cost
        // message.
        if (Utils.checkToken(this, cost)) {
            Utils.createContinueAlert(this, message,
                    (dialog, which) -> startDirectCall(userCallNumber, languageCode, eventType, costId),
                    new DialogClickDispatcher(1));
        } else {
            showPurchaseDialog(message);
        }
    }

    private void startDirectCall(String userCallNumber, String languageCode, ArgoConstants.AppEventType eventType, String tokenId) {
        RequestParams params = new RequestParams();
        params.add("userCallNumber", ArgoConstants.MY_CALL_NUMBER);
        params.add("eventType", eventType.name());
        params.add("targetCallNumber", userCallNumber);
        // The app event is posted without waiting, and the call screen opens whether or not it
        // succeeds.
        ApiHelper.getInstance().postAppEvent(params, new RequestCallback(this, TAG, null, null));

        Intent callerIntent = new Intent(this, DirectCallActivity.class);
        callerIntent.putExtra("type", "Caller");
        callerIntent.putExtra("userCallNumber", userCallNumber);
        callerIntent.putExtra("languageCode", languageCode);
        callerIntent.putExtra("tokenId", tokenId);
        callerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(callerIntent);
    }

    /**
     * Camera direction change (mode 1 preview, 2 in call): free while the paid period lasts,
     * otherwise it costs a P006 token after a confirm.
     */
    public void onClickCameraChange(int mode, Runnable onChange, Runnable onTokenUsed) {
        // During a paid period the camera changes at once, no token is used, and onTokenUsed does
        // not run.
        if (isBeforeExpiry(Utils.getSharedPrefString(getString(R.string.pref_camera_change_expiry_date)))) {
            onChange.run();
            return;
        }
        int cost = tokenCost(ArgoConstants.USE_TOKEN_TYPE_CAMERA_CHANGE);
        if (cost < 0) {
            // 토큰 비용표가 아직 없으면 전환하지 않는다
            Utils.showSimpleToast(this, R.string.LN_RETRY);
            return;
        }
        // A zero cost skips both the confirm and the token request.
        if (cost == 0) {
            onChange.run();
            return;
        }
        if (Utils.checkToken(this, cost)) {
            // For example, cost 3 in mode 2 shows the in-call continue text with 3; any other mode
            // uses the preview text.
            int textId = mode == 2 ? R.string.LN_CASH_NEED_CAMERA_CHANGE_CONTINUE : R.string.LN_CASH_NEED_CAMERA_CHANGE;
            Utils.createContinueAlert(this, getString(textId, cost),
                    (dialog, which) -> useCameraChangeToken(onChange, onTokenUsed),
                    new DialogClickDispatcher(0));
        } else {
            showPurchaseDialog(getString(R.string.LN_CASH_NEED_CAMERA_CHANGE_CANNOT, cost));
        }
    }

    /** PUT user/{me}/token whereUseCode P006. */
    private void useCameraChangeToken(Runnable onChange, Runnable onTokenUsed) {
        RequestParams params = new RequestParams();
        params.add("whereUseCode", ArgoConstants.USE_TOKEN_TYPE_CAMERA_CHANGE);
        ApiHelper.getInstance().useToken(params, new RequestCallback(this, TAG, (statusCode, body) -> {
            try {
                JSONObject result = firstObject(new String(body));
                // PAYMENT_ALREADY leaves the stored balance untouched. Otherwise tokenBalances
                // must be present, or getInt throws and the change is abandoned.
                if (!"PAYMENT_ALREADY".equals(result.optString("result"))) {
                    Utils.putSharedPrefInt(getString(R.string.pref_remain_token), result.getInt("tokenBalances"));
                }
                // The new expiry makes later clicks free until it passes.
                Utils.putSharedPrefString(getString(R.string.pref_camera_change_expiry_date), result.optString("expiryDateGMT", ""));
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_CAMERA_CHANGE_USE, Boolean.TRUE);
            } catch (Exception e) {
                CustomLog.e(TAG, "Exception : " + e.toString());
                // A parse failure returns before onChange, so the camera does not change.
                return;
            }
            runOnUiThread(() -> {
                onChange.run();
                if (onTokenUsed != null) {
                    onTokenUsed.run();
                }
            });
        }, (statusCode, body, error) -> {
            // Only 402 shows the need-tokens toast; other failures add nothing beyond the base
            // handler.
            if (statusCode == 402) {
                Utils.showSimpleToast(this, R.string.LN_CASH_NEED);
            }
        }));
    }
}
