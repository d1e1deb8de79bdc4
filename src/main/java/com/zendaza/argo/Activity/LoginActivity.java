/*
 * Drives app start-up from the network check to the main screen. After the network check, it
 * requests an OAuth token. It then either logs in automatically from saved preferences or shows
 * LoginFragment, whose onUserCheck callback rejoins the same path. Both paths pass through
 * loginProcess, which warms caches and calls loginDoneListener (or nextPage for a direct call).
 * nextPage runs the gates in order: local age verification, a server gender check, then onboarding
 * for new sign-ups or MainActivity. Shared fields (mIsSignUpNow, loginDoneListener,
 * mCertifyPhoneListener, mAgeVerifyCheckRunning) carry state across asynchronous callbacks and
 * activity results, so the order of these calls matters.
 */
package com.zendaza.argo.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import logging.HttpLogger;

import com.zendaza.argo.R;
import com.zendaza.argo.Activity.main.AgeVerificationActivity;
import com.zendaza.argo.Activity.main.OnboardingActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.AgeVerifyPolicy;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Base.DeviceInfo;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Fragment.LoginFragment;
import com.zendaza.argo.Manager.MarketingEvents;
import com.zendaza.argo.Manager.UpdateCenter;
import com.zendaza.argo.Model.RecommendVideoHostInfo;
import com.zendaza.argo.Model.RecommendVideoSetting;
import com.zendaza.argo.Model.ServerInfo;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import analytics.EventLogger;
import fbsdk.AccessToken;
import androidx.appcompat.app.AlertDialog;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import authsupport.AccessTokenHolder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.TreeMap;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private final String TAG = "LoginActivity";

    private LoginFragment mLoginFragment;
    /**
     * True when the user has just signed up. onUserCheck sets it, and nextPage also forces it to
     * true after it launches age verification. startOnboardingOrMain reads it to pick onboarding
     * over MainActivity.
     */
    boolean mIsSignUpNow;
    /**
     * Set once in checkDirectCall and never reset here. When true, loginProcess goes straight to
     * nextPage instead of calling loginDoneListener.
     */
    private boolean isDirectCall;
    /**
     * Read from AccessTokenHolder after a token is obtained; in this class it is only written to
     * the log.
     */
    AccessToken mFbToken;

    /**
     * Bound to the main looper, so posted work (retry tasks, loading-dialog changes from the
     * fragment listener) runs on the UI thread. onDestroy clears everything still queued.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Request codes that onActivityResult dispatches on; they must stay distinct from
     * REQUEST_PHONE_CERTIFY (3000) and from any code the fragment uses.
     */
    private static final int REQUEST_ONBOARDING  = 9401;
    private static final int REQUEST_AGE_VERIFY  = 9402;

    // loginProcess 가 끝나면 호출되는 리스너
    DoneListener loginDoneListener;

    /** 성별 규칙 서버 확인 중(비동기 서버 조회). 중복 호출 방지. */
    private boolean mAgeVerifyCheckRunning = false;
    /**
     * Kept so that showCertifyPhoneRequiredDialog never stacks a second dialog, and so that
     * onDestroy can dismiss the one that is open.
     */
    private AlertDialog mCertifyRequiredDialog;
    /**
     * The continuation held across the certification activity. onActivityResult runs it only on
     * RESULT_OK; otherwise it stays set for the retry started from the dialog.
     */
    private DoneListener mCertifyPhoneListener;

    /**
     * 본인인증이 필요하면 본인인증 화면부터 띄우고, 아니면 바로 listener 를 호출한다.
     */
    final void checkCertifyPhone(DoneListener listener) {
        if (ArgoConstants.requiresPhoneCertification()) {
            // The flag is raised before launching the screen; onActivityResult lowers it again
            // once certification returns RESULT_OK.
            ArgoConstants.setNeedPhoneCertify(true);
            mCertifyPhoneListener = listener;
            startCertifyPhoneActivity();
        } else {
            listener.done();
        }
    }

    @Override
    public boolean checksAccountBlockOnResume() {
        // Returning false opts this screen out of the BaseActivity behaviour that is enabled when
        // this method returns true on resume.
        return false;
    }

    /**
     * Replaces whatever is in main_fragment_layout. commitAllowingStateLoss lets a network
     * callback swap fragments even after state was saved, instead of throwing
     * IllegalStateException; any exception is only printed.
     */
    private void changeFragment(Fragment fragment, String tag) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_fragment_layout, fragment, tag);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commitAllowingStateLoss();
            return;
        }
        catch(Exception e) {
            e.printStackTrace();
            return;
        }
    }
    private void removeFragment(Fragment fragment)
    {
        try {
            // Skipped while finishing so no transaction is committed on an activity that is going
            // away.
            if(!isFinishing())
            {
                FragmentManager fm = getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the value is already in place while
        // BaseActivity.onCreate runs.
        isMainSubActivity = false;
        super.onCreate(savedInstanceState);

        CustomLog.d(TAG, "ARLAUNCH LoginActivity onCreate ======================================");

        setContentView(R.layout.activity_login);

        // Must run before the network check, because it creates mLoadingDialog and
        // getOAuthAccessToken shows that dialog without a null check.
        initComponent();

        // 1. 네트워크 상태 체크
        checkNetwork(new DoneListener() {
            @Override
            public void done() {
                // 1-1 성공시) getOAuthToken
                startUiAndToken();
            }
        });
    }

    @Override
    public void onDestroy() {
        CustomLog.d(TAG, "ARLAUNCH LoginActivity onDestroy ======================================");
        super.onDestroy();
        // Drops pending retry tasks and posted dialog work so that none of them fires against a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);

        // 열린 다이얼로그 정리
        if (mCertifyRequiredDialog != null && mCertifyRequiredDialog.isShowing()) {
            mCertifyRequiredDialog.dismiss();
        }
        mCertifyRequiredDialog = null;
    }

    private void initComponent() {
        CustomLog.d(TAG, "ARLAUNCH initComponent");
        // Lets the layout draw behind the system bars while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        setRandomBackground();

        // Get Screen Size
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // Screen size in pixels is published through static fields for use outside this activity.
        ArgoConstants.DEVICE_SCREEN_WIDTH = dm.widthPixels;
        ArgoConstants.DEVICE_SCREEN_HEIGHT = dm.heightPixels;

        // mLoadingDialog is inherited from BaseActivity; it is created here, once per activity
        // instance.
        mLoadingDialog = new LoadingDialog(LoginActivity.this);

        DeviceInfo.getInstance().setImei(Utils.getDeviceImei(LoginActivity.this));

        ItemContentManager.getInstance().init(LoginActivity.this);

        // The event logger is activated only when marketing events are enabled.
        if (MarketingEvents.isEnabled()) {
            EventLogger.activate(getApplication(), null);
        }
    }

    private void checkDirectCall() {
        if(getIntent() != null) {
            // Example: an extra notiType of "directCall" makes isDirectCall true; a missing extra
            // or any other value leaves it false.
            String notiType = getIntent().getStringExtra("notiType");
            if (notiType != null && notiType.equals("directCall")) {
                isDirectCall = true;
            }
        }
        CustomLog.d(TAG, "ARLAUNCH checkDirectCall : " + isDirectCall);
    }

    private void initUIFragment()
    {
        CustomLog.d(TAG, "ARLAUNCH initUIFragment");
        Bundle bundle = new Bundle();
        // Forwards the launcher's backgroundImageIndex extra (0 when absent) to the fragment.
        bundle.putInt("backgroundImageIndex", getIntent().getIntExtra("backgroundImageIndex", 0));
        mLoginFragment = new LoginFragment();
        mLoginFragment.setArguments(bundle);
        // The listener is attached before the fragment is ever shown, so its onUserCheck and
        // loading callbacks always reach this activity.
        mLoginFragment.addLoginFragmentEventListener(mLoginFragmentListener);
    }

    /**
     * Relies on initUIFragment having created mLoginFragment; startUiAndToken guarantees this by
     * building the fragment before requesting the token.
     */
    public void changeLoginFragment() {
        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        changeFragment(mLoginFragment, "loginFragment");
    }

    // 1. 네트워크 상태 체크 --------------------------------------------------------------------------
    private void checkNetwork(DoneListener doneListener) {
        CustomLog.d(TAG, "ARLAUNCH checkNetwork");
        // The start-up chain continues only when the network is reported available; otherwise a
        // toast is shown and nothing further is scheduled here.
        boolean enabled = Utils.checkNetworkState(LoginActivity.this);
        if (enabled == true) {
            // 성공 -> Login
            doneListener.done();
        } else {
            // 실패 -> 메세지 표시
            Toast.makeText(LoginActivity.this, getString(R.string.LN_LOGIN_NETWORK_BAD), Toast.LENGTH_LONG).show();
        }
    }

    // 1-1. getThisDeviceOAuthToken, 로그인 설정 적용(자동로그인)---------------------------------------------------------------------
    private void getOAuthAccessToken(DoneListener doneListener) {
        CustomLog.d(TAG, "ARLAUNCH getOAuthAccessToken");
        // Saved for loginProcess, which calls it once the caches are warmed.
        loginDoneListener = doneListener;
        mLoadingDialog.show();

        ApiHelper.getInstance().getOAuthAccessToken(new CallbackHandler(LoginActivity.this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                super.onFailure(statusCode, headers, errorResponse, e);
                Toast.makeText(LoginActivity.this, getString(R.string.LN_RETRY), Toast.LENGTH_SHORT).show();
                // Any transport failure shows a retry toast and posts ActivityTaskRunnable(3, …)
                // with a 1000 ms delay on the main handler.
                mHandler.postDelayed(new ActivityTaskRunnable(3, LoginActivity.this), 1000);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // On a null body the flow stops after logging; no retry is posted on this path.
                if (responseBody == null) {
                    CustomLog.e(TAG, "ARLAUNCH getOAuthAccessToken Error");
                    return;
                }
                String responseString = new String(responseBody);
                try {
                    JSONObject jObject = new JSONObject(responseString);
                    // getString throws when "access_token" is missing, so that case lands in the
                    // catch block below and takes the retry path.
                    String accessToken = jObject.getString("access_token");
                    if (accessToken != null) ArgoConstants.ACCESS_TOKEN = accessToken;

                    //토큰이 없을 경우엔 재시도
                    if (StringUtils.isNullOrEmpty(ArgoConstants.ACCESS_TOKEN)) {
                        Toast.makeText(LoginActivity.this, getString(R.string.LN_RETRY), Toast.LENGTH_SHORT).show();
                        mHandler.postDelayed(new ActivityTaskRunnable(3, LoginActivity.this), 1000);
                        return;
                    }
                    mFbToken = AccessTokenHolder.getCurrentAccessToken();
                    // Cleared before reloading so that a call number from an earlier session
                    // cannot survive when the preference is empty.
                    ArgoConstants.MY_CALL_NUMBER = null;
                    ArgoConstants.setMyCallNumber(Utils.getSharedPrefString("myUserCallNumber"));

                    UpdateCenter.get().checkBeforeLogin();

                    // 자동 로그인 할건지, 로그인 창을 보여줄건지 판단
                    boolean autoLogin = Utils.getSharedPrefBoolean("AutoLogin");
                    CustomLog.d(TAG, "ARLAUNCH getOAuthAccessToken onSuccess : mFbToken=" + mFbToken + " , MY_CALL_NUMBER=" + ArgoConstants.MY_CALL_NUMBER + " , autoLogin=" + autoLogin);
                    // Example: a saved call number with AutoLogin true logs in silently; if either
                    // is missing, the login fragment is shown instead.
                    if(ArgoConstants.MY_CALL_NUMBER != null && autoLogin) {
                        // 자동로그인
                        // 자동로그인 전에 본인인증이 필요한지 먼저 체크
                        if (ArgoConstants.needsPhoneCertify()) {
                            CustomLog.d(TAG, "ARLAUNCH getOAuthAccessToken > need phone certify");
                            checkCertifyPhone(new DoneListener() { @Override public void done() { loginProcess(); } });
                        } else {
                            CustomLog.d(TAG, "ARLAUNCH getOAuthAccessToken > auto login");
                            loginProcess();
                        }
                    } else {
                        // 자동 로그인 불가 -> 로그인 창
                        CustomLog.d(TAG, "ARLAUNCH getOAuthAccessToken > login fragment");
                        if(mLoadingDialog != null) mLoadingDialog.dismiss();
                        MarketingEvents.loginView();
                        changeLoginFragment();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, getString(R.string.LN_RETRY), Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(new ActivityTaskRunnable(3, LoginActivity.this), 1000);
                }
            }
        });
    }

    // 1-2. 자동 로그인
    final void loginProcess() {
        CustomLog.d(TAG, "ARLAUNCH loginProcess");
        // The dialog may already be up from getOAuthAccessToken; the guard avoids showing it twice
        // or on a finishing activity.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }

        String ignoreKey = getString(R.string.pref_all_ignore_alarm);
        // Writes the default false only when the key is absent, so an existing user choice is
        // preserved.
        if(!Utils.containSharedPrefKey(ignoreKey)) {
            Utils.putSharedPrefBoolean(ignoreKey, false);
        }

        ArgoConstants.LOGIN_TYPE = Utils.getSharedPrefString(getString(R.string.pref_login_type));

        String tokenCostJson = Utils.getSharedPrefString(getString(R.string.pref_token_cost));
        //토큰 가격 정보
        if(tokenCostJson != null) {
            Log.d(TAG, "pref_token_cost: " + tokenCostJson);

            HashMap<String, Integer> tokenCostCash = Utils.parseJsonData(tokenCostJson, new TypeToken<HashMap<String, Integer>>() {
            }.getType());

            // Example: a stored "{}" parses to an empty map, so the preference is cleared,
            // DBHelper.SYNC_TOKEN_INFO is reset, and a sync date for TOKEN_INFO is recorded
            // through helper.
            if(tokenCostCash == null || tokenCostCash.size() == 0) {
                Utils.putSharedPrefString(getString(R.string.pref_token_cost), null);
                DBHelper.SYNC_TOKEN_INFO = null;
                helper.insertSyncDate(DBHelper.SYNC_CATEGORY.TOKEN_INFO.name());
            }
            else
            {
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_TOKEN_COST, tokenCostCash);
            }
        }

        String tokenExpiryDayJson = Utils.getSharedPrefString(getString(R.string.pref_token_expiry_day));
        if(tokenExpiryDayJson != null) {
            // Unlike token cost, an empty or unparseable expiry-day map just leaves DataCash
            // untouched; nothing is cleared.
            HashMap<String, Integer> tokenExpiryDayCash = Utils.parseJsonData(tokenExpiryDayJson, new TypeToken<HashMap<String, Integer>>() {}.getType());
            if(tokenExpiryDayCash != null) {
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_TOKEN_EXPIRY_DAY, tokenExpiryDayCash);
            }
        }

        String prohibitedWordsKey = getString(R.string.pref_prohibited_words);
        String tokenHeartInfoKey = getString(R.string.pref_token_heart_info);
        String reportUserKey = getString(R.string.pref_report_user_list);
        String reportUserEventKey = getString(R.string.pref_recommend_video_report_user_list);
        // The preference keys are resolved here, on the calling thread, and handed to a new thread
        // through DeferredActivityTask. This method does not wait for that thread before moving on
        // to the next page.
        new Thread(new DeferredActivityTask(this, prohibitedWordsKey, tokenHeartInfoKey, reportUserKey, reportUserEventKey, 0))
                .start();


        // A direct call bypasses loginDoneListener; the non-direct listener set by startUiAndToken
        // ends in nextPage as well.
        if(isDirectCall) {
            CustomLog.d(TAG, "ARLAUNCH isDirectCall > quick Start Main");
            nextPage();
        }
        else {
            loginDoneListener.done();
        }
    }

    /**
     * 성별 미확인 사용자 — 서버에서 사용자 정보를 조회해 연령 인증이 필요한지 판단한다.
     */
    private void checkAgeVerifyByServer(final String userCallNum) {
        // 중복 호출 방지
        if (mAgeVerifyCheckRunning) {
            return;
        }
        // Set before the request and cleared in both callbacks, so a second nextPage during the
        // lookup returns early instead of sending a duplicate request.
        mAgeVerifyCheckRunning = true;
        CustomLog.d(TAG, "ARLAUNCH nextPage > age verify rule candidate " + userCallNum + " : check gender on server");
        ApiHelper.getInstance().lookupUserInfo(userCallNum, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mAgeVerifyCheckRunning = false;
                // The flag is cleared first so it never stays stuck, even when the activity is
                // already finishing.
                if (isFinishing() || isDestroyed()) return;

                UserInfo info = parseUserInfo(responseBody);
                // Rejects a response for a different user. The call-number comparison ignores
                // case, so "ab12" matches "AB12".
                if (info == null || !userCallNum.equalsIgnoreCase(info.getUserCallNumber())) {
                    // 응답 파싱 실패 또는 사용자 불일치
                    CustomLog.e(TAG, "ARLAUNCH age verify rule : invalid user response");
                    failAgeVerifyCheck();
                    return;
                }
                // 서버 응답으로 프로필 캐시 갱신
                Utils.putSharedPrefString("genderCode", info.getGenderCode());
                Utils.putSharedPrefString("birthYear", info.getBirthYear());
                ArgoConstants.setMyUserInfo(info);
                // Example: status "USE" with no account pause counts as usable. Only a usable
                // account whose gender is still unconfirmed is sent to verification with flow
                // "rule"; every other account goes on.
                boolean usable = "USE".equals(info.getUserStatus()) && !info.getAccountPause();
                if (usable && AgeVerifyPolicy.isUnconfirmedGender(info.getGenderCode())) {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    CustomLog.d(TAG, "ARLAUNCH nextPage > age verification (rule, gender="
                            + info.getGenderCode() + ")");
                    LoginActivity.this.startActivityForResult(
                            AgeVerificationActivity.createIntent(LoginActivity.this, "rule"),
                            REQUEST_AGE_VERIFY);
                    return;
                }

                CustomLog.d(TAG, "ARLAUNCH age verify rule : not required (gender="
                        + info.getGenderCode() + ", usable=" + usable + ")");
                startOnboardingOrMain();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                super.onFailure(statusCode, headers, errorResponse, e);
                mAgeVerifyCheckRunning = false;
                if (isFinishing() || isDestroyed()) return;
                // 404 and 403 are not retried; the user continues onward and the account state is
                // left to later screens. Every other failure code takes the retry path.
                if (statusCode == 404 || statusCode == 403) {
                    // 계정 상태(404 / 403)는 메인에서 처리한다.
                    CustomLog.d(TAG, "ARLAUNCH age verify rule : account state " + statusCode + " → main handles it");
                    startOnboardingOrMain();
                    return;
                }
                failAgeVerifyCheck();
            }
        });
    }

    /** 서버 확인 실패/무효 응답 — 재시도 안내 후 잠시 뒤 처리. */
    private void failAgeVerifyCheck() {
        // Same retry as the token path: toast, then ActivityTaskRunnable(3, …) after 1000 ms.
        Toast.makeText(this, getString(R.string.LN_RETRY), Toast.LENGTH_SHORT).show();
        mHandler.postDelayed(new ActivityTaskRunnable(3, this), 1000);
    }

    private static UserInfo parseUserInfo(byte[] responseBody) {
        // A null or empty body, or malformed JSON, yields null, which the caller treats as an
        // invalid response.
        if (responseBody == null || responseBody.length == 0) return null;
        try {
            return Utils.parseJsonData(new String(responseBody), UserInfo.class);
        } catch (com.google.gson.JsonSyntaxException e) {
            CustomLog.e("LoginActivity", "parseUserInfo : " + e);
            return null;
        }
    }

    private void resumeNextPage() {
        nextPage();
    }

    private void startUiAndToken() {
        // The fragment must exist before the token request (the no-auto-login branch shows it),
        // and isDirectCall must be read before loginProcess consults it.
        initUIFragment();
        checkDirectCall();

        getOAuthAccessToken(new DoneListener() {
            @Override
            public void done() {
                // 2. 로그인 완료 -> 다음 화면
                resumeNextPage();
            }
        });
    }

    /**
     * 프리퍼런스에 저장된 설정을 DataCash 로 불러온다. (백그라운드 스레드)
     */
    private void loginProcess(String prohibitedWordsKey, String tokenHeartInfoKey, String reportUserKey, String reportUserEventKey) {
        try {
            //금칙어 목록이 비어 있는 경우 -> 프리퍼런스에 저장되어 있으면 끌고 옴
            if(ArgoConstants.PROHIBITED_WORDS_LIST == null || ArgoConstants.PROHIBITED_WORDS_LIST.isEmpty()) {
                String cache = Utils.getSharedPrefString(prohibitedWordsKey, "");
                if(cache != null && !cache.isEmpty())
                {
                    ArgoConstants.PROHIBITED_WORDS_LIST = cache;
                }
            }

            String tokenHeartInfo = Utils.getSharedPrefString(tokenHeartInfoKey);
            if(tokenHeartInfo != null) {
                TreeMap<String, String> map = Utils.parseJsonData(tokenHeartInfo, new TypeToken<TreeMap<String, String>>() { }.getType());
                // Example: an unparseable or empty token-heart map clears its preference, resets
                // DBHelper.SYNC_TOKEN_HEART_INFO, and records a sync date for that category.
                if (map == null || map.size() == 0) {
                    Utils.putSharedPrefString(tokenHeartInfoKey, null);
                    DBHelper.SYNC_TOKEN_HEART_INFO = null;
                    helper.insertSyncDate(DBHelper.SYNC_CATEGORY.TOKEN_HEART_INFO.name());
                } else {
                    // Each DataCash entry is filled only if no one has inserted it yet, so fresher
                    // data put there elsewhere is not overwritten.
                    if (!DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_TOKEN_HEART_INFO)) {
                        DataCash.getInstance().put(DataCashKeys.CASH_KEY_TOKEN_HEART_INFO, map);
                    }
                }
            }

            if (!DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_REPORT_USER_LIST)) {
                String reportUserListString = Utils.getSharedPrefString(reportUserKey);
                HashMap<String, String> reportUserMap = new HashMap<>();
                // Null, empty, and the literal text "null" all count as no list; an empty map is
                // still stored, so the key is marked as inserted.
                if(reportUserListString != null && !reportUserListString.equals("") && !reportUserListString.equals("null")) {
                    reportUserMap = Utils.parseJsonData(reportUserListString, new TypeToken<HashMap<String, String>>(){}.getType());
                    if (reportUserMap == null) {
                        reportUserMap = new HashMap<>();
                    }
                }
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_REPORT_USER_LIST, reportUserMap);
            }

            //추천 영상 정보
            if(!DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_SETTING) && Utils.containSharedPrefKey("RecommendVideoSetting")) {
                // Parsed with Gson directly. Any exception in this method is caught once below, so
                // a failure here skips every later step.
                RecommendVideoSetting videoSetting = (RecommendVideoSetting) new com.google.gson.Gson().fromJson(Utils.getSharedPrefString("RecommendVideoSetting"), RecommendVideoSetting.class);
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_SETTING, videoSetting);
            }

            if(!DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_INFO) && Utils.containSharedPrefKey("RecommendVideoHostInfo")) {
                RecommendVideoHostInfo hostInfo = (RecommendVideoHostInfo) new com.google.gson.Gson().fromJson(Utils.getSharedPrefString("RecommendVideoHostInfo"), RecommendVideoHostInfo.class);
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_INFO, hostInfo);
            }

            if (!DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_REPORT_USER_LIST)) {
                String reportUserListString = Utils.getSharedPrefString(reportUserEventKey);
                HashMap<String, String> reportUserMap = new HashMap<>();
                if(reportUserListString != null && !reportUserListString.equals("") && !reportUserListString.equals("null")) {
                    reportUserMap = Utils.parseJsonData(reportUserListString, new TypeToken<HashMap<String, String>>(){}.getType());
                    if (reportUserMap == null) {
                        reportUserMap = new HashMap<>();
                    }
                }
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_REPORT_USER_LIST, reportUserMap);
            }
        }
        catch (Exception e)
        {
            CustomLog.e(TAG, "loginProcess bg error: " + e);
        }
    }

    private static final int REQUEST_PHONE_CERTIFY  = 3000;
    private void nextPage() {

        // 연령 인증 대상이면 연령 인증 화면으로 보낸다.
        if (ArgoConstants.needsAgeVerifyFor(ArgoConstants.MY_CALL_NUMBER)) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            String flow = mIsSignUpNow
                    ? "signup"
                    : "resume";

            mIsSignUpNow = true;

            CustomLog.d(TAG, "ARLAUNCH nextPage > age verification");
            LoginActivity.this.startActivityForResult(
                    AgeVerificationActivity.createIntent(LoginActivity.this, flow),
                    REQUEST_AGE_VERIFY);
            return;
        }

        // 성별 규칙 대상이고 로컬 성별이 미확인이면 서버에서 확인한다.
        if (ArgoConstants.isAgeVerifyRuleTarget(ArgoConstants.MY_CALL_NUMBER)
                && AgeVerifyPolicy.isUnconfirmedGender(
                        Utils.getSharedPrefString("genderCode"))) {
            checkAgeVerifyByServer(ArgoConstants.MY_CALL_NUMBER);
            return;
        }

        startOnboardingOrMain();
    }

    /** 가입 게이트들을 통과한 뒤의 분기 — 신규가입 직후면 온보딩, 아니면 바로 본체. */
    private void startOnboardingOrMain() {
        // The loading dialog is dismissed only on the onboarding branch; runMainActivity finishes
        // this activity, which ends its dialog.
        if (mIsSignUpNow) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            startActivityForResult(OnboardingActivity.createIntent(LoginActivity.this, false), REQUEST_ONBOARDING);
        } else {
            runMainActivity();
        }
    }

    private void startCertifyPhoneActivity() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        Intent intent = new Intent(this, IdentifyVerificationActivity.class);
        // The fromSignUp extra is sent as true on every launch from this activity, whichever path
        // requested certification.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("fromSignUp", true);
        startActivityForResult(intent, REQUEST_PHONE_CERTIFY);
    }

    /** 본인인증을 완료하지 않았을 때 — 다시 인증하거나 앱을 종료한다. */
    private void showCertifyPhoneRequiredDialog() {
        if (isFinishing()) {
            return;
        }
        if (mCertifyRequiredDialog != null && mCertifyRequiredDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must either retry certification or leave through the
        // negative button.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.LN_CERTIFY_PHONE_DETAIL));
        // Both buttons share LoginDialogClickListener and are told apart by the 0 and 1 arguments.
        builder.setPositiveButton(getString(R.string.LN_CERTIFY_PHONE), new LoginDialogClickListener(this, 0));
        builder.setNegativeButton(getString(R.string.LN_CHAT_EXIT), new LoginDialogClickListener(this, 1));
        mCertifyRequiredDialog = builder.create();
        mCertifyRequiredDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CustomLog.d("ARGO", "onActivityResult LoginActivity");
        super.onActivityResult(requestCode, resultCode, data);

        // 연령 인증 결과
        if (requestCode == REQUEST_AGE_VERIFY) {
            HttpLogger.logValue(resultCode, "ARLAUNCH age verification finished : ", "LoginActivity");
            if (resultCode == RESULT_OK) {
                // Only RESULT_OK clears the age-verification flag; the flow then continues to
                // onboarding or main whatever the result code.
                ArgoConstants.setNeedAgeVerify(false);
            }
            startOnboardingOrMain();
            return;
        }
        if (requestCode == REQUEST_ONBOARDING) {
            // 온보딩 완료 -> 본체 진입
            CustomLog.d(TAG, "ARLAUNCH onboarding finished > runMainActivity");
            runMainActivity();
            return;
        }

        // Every other result goes to the fragment first. Phone-certification results are handled
        // only when the fragment exists.
        if (mLoginFragment != null)
        {
            mLoginFragment.activityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_PHONE_CERTIFY) {
                if (resultCode == RESULT_OK) {
                    CustomLog.d(TAG, "ARLAUNCH certify phone success");
                    ArgoConstants.setNeedPhoneCertify(false);
                    if (mCertifyPhoneListener != null) {
                        mCertifyPhoneListener.done();
                    }
                } else {
                    HttpLogger.logValue(resultCode, "ARLAUNCH certify phone not completed : ", "LoginActivity");
                    showCertifyPhoneRequiredDialog();
                }
            }
        }

    }

    private void setRandomBackground() {
        getIntent().getIntExtra("backgroundImageIndex", 3);
        // Glide loads a fixed drawable and caches the source image on disk.
        int rundomIndex = R.drawable.intro_bl_04;

        ImageView mImageViewBeforeAfter = (ImageView) findViewById(R.id.main_bg_image);
        DrawableTypeRequest<Integer> m_req = Glide.with(this).load(rundomIndex);
        m_req.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        m_req.into(mImageViewBeforeAfter);

    }

    /**
     * 3. 로그인 )상세 설정 적용  -> 메인 화면
     */
    private void runMainActivity() {
        CustomLog.d(TAG, "ARLAUNCH runMainActivity");
        // The server info is loaded from preferences only when the base class has not already set
        // it.
        if(mServerInfo == null)
        {
            String serverInfoJsonString = Utils.getSharedPrefString("ServerInfo");
            mServerInfo = Utils.parseJsonData(serverInfoJsonString, ServerInfo.class);
            if(mServerInfo != null) {
                // Stored info in the old URI format is discarded: the preference is cleared,
                // DBHelper.SYNC_SERVER_DATE is emptied, and a sync date for SERVER is recorded, so
                // null ends up in DataCash.
                if(mServerInfo.checkOldFormatUri()) {
                    Utils.putSharedPrefString("ServerInfo", null);
                    mServerInfo = null;
                    DBHelper.SYNC_SERVER_DATE = "";
                    helper.insertSyncDate(DBHelper.SYNC_CATEGORY.SERVER.name());
                } else {
                    ArgoConstants.VF_SERVER_URL = mServerInfo.getVfServer().serverUrl;
                }
            }
        }
        // Stored even when null, so later readers of CASH_KEY_SERVER_INFO find the key present.
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_SERVER_INFO, mServerInfo);

        // The login state is marked before MainActivity starts.
        ArgoConstants.getArgoStateMgr().setLogin();

        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // CLEAR_TOP together with finish() leaves MainActivity on top and removes this screen from
        // the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        finish();
    }


    // 디스패처 클래스에서 호출하는 진입점
    static void invokeCertifyStart(LoginActivity activity, DialogInterface dialog, int which) {
        activity.startCertifyPhoneActivity();
    }

    static void invokeCertifyExit(LoginActivity activity, DialogInterface dialog, int which) {
        // finishAffinity closes this activity and every activity below it in the same task that
        // shares its affinity.
        activity.finishAffinity();
    }

    static void invokeInitUiFragment(LoginActivity activity) {
        activity.initUIFragment();
    }

    static void invokeNextPage(LoginActivity activity) {
        activity.nextPage();
    }

    static void invokeLoginProcess(LoginActivity activity, String prohibitedWordsKey, String tokenHeartInfoKey,
                                   String reportUserKey, String reportUserEventKey) {
        activity.loginProcess(prohibitedWordsKey, tokenHeartInfoKey, reportUserKey, reportUserEventKey);
    }

    //region Listeners
    LoginFragment.LoginFragmentEventListener mLoginFragmentListener = new LoginFragment.LoginFragmentEventListener() {
        @Override
        public void showLoading() {
            mHandler.post(() -> {
                if (mLoadingDialog != null && !mLoadingDialog.isShowing() && !isFinishing()) {
                    mLoadingDialog.show();
                }
            });
        }

        @Override
        public void dismissLoading() {
            mHandler.post(() -> {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            });
        }

        //로그인 화면에서 사용자 계정의 가입 여부를 전달받음 (results: 신규 가입 여부)
        @Override
        public void onUserCheck(boolean results) {
            // Example: true marks a new sign-up, raises the age-verification flag, and routes
            // through phone certification; false goes straight to loginProcess.
            mIsSignUpNow = results;
            MarketingEvents.loginSuccess(MarketingEvents.methodOf(Utils.getSharedPrefString(getString(R.string.pref_login_type))), results);

            if (results) {
                // 신규 가입: 연령 인증 필요 표시 후 본인인증 체크
                ArgoConstants.setNeedAgeVerify(true);
                checkCertifyPhone(new DoneListener() {
                    @Override
                    public void done() {
                        loginProcess();
                    }
                });
            } else {
                loginProcess();
            }
        }
    };
    //endregion
}
