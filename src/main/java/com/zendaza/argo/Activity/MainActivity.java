/*
 * Runs the app's main screen: a five-page ViewPager of fragments, a side drawer, and the startup
 * sequence that checks the access token, the local database and the stored user before it starts
 * server lookups behind a loading dialog. When loading finishes, it connects XMPP chat, starts a
 * one-second timer and runs the follow-up syncs. Fragments are addressed by logical codes in
 * sendMessageToFragment, which maps each code to a pager position that depends on
 * ArgoConstants.isGuroja. The static mActivity field points at the live instance so stale
 * instances and outside callers can reach it. Helper listener and runnable objects built with an
 * integer selector call back into private methods through the static bridge methods at the end of
 * the class.
 */
package com.zendaza.argo.Activity;

import N3.f3_2;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import logging.HttpLogger;
import tasks.ActivityTaskRunnable;

import com.google.android.gms.internal.consent_sdk.A_2;
import com.google.android.gms.internal.consent_sdk.E2_2;
import com.google.android.gms.internal.consent_sdk.Z0_2;
import com.google.android.gms.internal.consent_sdk.h3_2;
import com.google.android.gms.internal.consent_sdk.o0_2;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.main.ChatDialogActivity;
import com.zendaza.argo.Activity.main.IntroduseActivity;
import com.zendaza.argo.Activity.main.MyProfileDialogActivity;
import com.zendaza.argo.Activity.main.UserManageDialogActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Async.FileTransferHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Dialog.NoticeDialog;
import com.zendaza.argo.Dialog.ProfileRecommendDialog;
import com.zendaza.argo.Dialog.RuleMessageDialog;
import com.zendaza.argo.Fragment.CallPagerFragment;
import com.zendaza.argo.Fragment.ChatRoomFragment;
import com.zendaza.argo.Fragment.HistoryFragment;
import com.zendaza.argo.Fragment.SettingFragment;
import com.zendaza.argo.Fragment.UserListFragment;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Manager.DirectCallBridgeManger;
import com.zendaza.argo.Manager.FirstRunState;
import com.zendaza.argo.Manager.FriendCleaner;
import com.zendaza.argo.Manager.MarketingEvents;
import com.zendaza.argo.Manager.NotificationOpen;
import com.zendaza.argo.Manager.PermissionPrompts;
import com.zendaza.argo.Manager.SanctionCenter;
import com.zendaza.argo.Manager.UpdateCenter;
import com.zendaza.argo.Model.FilterItemElement;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.CustomDrawerLayout;
import com.zendaza.argo.Others.CustomViewPager;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.AsciiCase;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.ProfileImageCache;
import com.zendaza.argo.Utils.RecycleUtils;
import com.zendaza.argo.Utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.cyberagent.android.gpuimage.sticker.MlKitAvailability;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides screen setup, this activity handles incoming chat files and messages, friend requests,
 * notification taps, consent and permission prompts, and logout, using mHandler on the main looper
 * for work that arrives from callbacks.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    /**
     * Builds the five page fragments only when first needed and keeps weak references to them by
     * position, so repeated getItem calls return the same instance. MainActivity also calls
     * getItem itself whenever it needs a fragment, not only when the ViewPager asks for one.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final FragmentManager fragmentManager;
        /**
         * Maps pager position to a weak reference, so a fragment the FragmentManager lets go of
         * can be collected; getHoldedItem then returns null and getItem builds a new one.
         */
        private final android.util.SparseArray<WeakReference<Fragment>> holder = new android.util.SparseArray<>();
        /**
         * Prefix for bundle keys written by saveState; restoreState parses the position back from
         * the rest of the key, so "holder3" is restored into position 3.
         */
        public static final String FRAGMENT_SAVE_PREFIX = "holder";
        /**
         * Scratch slot overwritten on every getItem call; its value only matters within that call.
         */
        private Fragment fragment;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        /**
         * Returns null in two cases: nothing was ever stored for the key, or the stored fragment
         * has been collected.
         */
        private Fragment getHoldedItem(int key) {
            WeakReference<Fragment> p = holder.get(key);
            if (p == null) {
                return null;
            }
            return p.get();
        }

        /**
         * Null fragments are not stored, so a position that fails to restore stays empty and the
         * next getItem creates it again.
         */
        private void holdFragment(int key, Fragment fragment) {
            if (fragment != null) {
                holder.put(key, new WeakReference<>(fragment));
            }
        }

        /**
         * Returns the held fragment for the position if one is still alive, otherwise creates,
         * holds and returns a new one. A position outside 0 to 4 matches no case and returns null
         * without being held.
         */
        @Override
        public Fragment getItem(int position) {
            fragment = getHoldedItem(position);
            if (fragment != null) {
                return fragment;
            }

            // With isGuroja the first two pages swap: position 0 is the chat room list and 1 the
            // user list, while without it 0 is the user list and 1 the chat room list. Positions
            // 2, 3 and 4 do not depend on the flag, and other code in this class relies on
            // position 3 being CallPagerFragment.
            switch (position) {
                case 0:
                    if (ArgoConstants.isGuroja) {
                        fragment = new ChatRoomFragment();
                    } else {
                        fragment = new UserListFragment();
                    }
                    break;

                case 1:
                    if (ArgoConstants.isGuroja) {
                        fragment = new UserListFragment();
                    } else {
                        fragment = new ChatRoomFragment();
                    }
                    break;

                case 2:
                    fragment = new HistoryFragment();
                    break;

                case 3:
                    fragment = new CallPagerFragment();
                    break;

                case 4:
                    fragment = new SettingFragment();
                    break;
            }
            holdFragment(position, fragment);
            return fragment;
        }

        /**
         * Must match the cases handled by getItem and the position numbers that the tab handlers
         * pass to setCurrentItem.
         */
        @Override
        public int getCount() {
            return 5;
        }

        /**
         * Tabs are separate views in the layout, so the pager supplies no page titles.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * Writes each held fragment into a Bundle through FragmentManager.putFragment under
         * "holder" plus its position, so restoreState can match fragments to positions again. Any
         * exception is logged and the bundle is returned with whatever entries were written before
         * it.
         */
        @Override
        public android.os.Parcelable saveState() {
            android.os.Bundle bundle = new android.os.Bundle();
            try {
                for (int i = 0; i < holder.size(); i++) {
                    int key = holder.keyAt(i);
                    Fragment fragment = getHoldedItem(key);
                    String keyName = FRAGMENT_SAVE_PREFIX + key;
                    fragmentManager.putFragment(bundle, keyName, fragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bundle;
        }

        /**
         * Reads back every "holder"-prefixed key, fetches the fragment from the FragmentManager
         * and holds it under the parsed position. getItem then returns the restored fragment
         * instead of creating a second copy for the same page. Other keys are only logged, and a
         * failed cast or number parse is caught and logged.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                android.os.Bundle bundle = (android.os.Bundle) state;
                for (String temp : bundle.keySet()) {
                    if (temp.startsWith(FRAGMENT_SAVE_PREFIX)) {
                        int key = Integer.parseInt(temp.substring(FRAGMENT_SAVE_PREFIX.length()));
                        Fragment fragment = fragmentManager.getFragment(bundle, temp);
                        holdFragment(key, fragment);
                        CustomLog.w(TAG, "restoreState1 : " + key);
                    }
                    CustomLog.w(TAG, "restoreState2 : " + temp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Public so other screens can reach page fragments through getItem.
     */
    public SectionsPagerAdapter mSectionsPagerAdapter;
    private CustomViewPager mViewPager;
    public CustomDrawerLayout mRootDrawerLayout;
    /**
     * The most recently created instance; set in onCreate after the layout is in place and cleared
     * in onDestroy only if it still points at this instance, so an older instance destroyed late
     * does not wipe a newer one.
     */
    private static MainActivity mActivity;
    /**
     * Creation time on the elapsedRealtime clock; used only for the age value in the
     * friend-request dialog diagnostics.
     */
    private final long mCreatedAt = android.os.SystemClock.elapsedRealtime();
    /**
     * Last selected Guroja sub-tab, 0 or 1; restored from preferences in initComponent and written
     * back only when it changes.
     */
    private int mLastMsgFriendSubTab = 0;

    /**
     * Logical fragment codes for sendMessageToFragment; they are not pager positions, and the
     * mapping to positions happens inside that method.
     */
    public static final int USER_LIST_FRAGMENT = 11;
    public static final int CHAT_FRAGMENT = 12;
    public static final int HISTORY_FRAGMENT = 13;
    public static final int CALL_PAGER_FRAGMENT = 14;
    public static final int SETTING_FRAGMENT = 15;

    /**
     * Request and result codes read by onActivityResult. The chat-close and chat-exit results are
     * matched by result code alone, whatever request started the screen.
     */
    public static final int REQUEST_ADD_FRIEND = 2010;
    public static final int RESULT_ADD_FRIEND = 2011;
    public static final int REQUEST_CHAT_ROOM = 2020;
    public static final int RESULT_CHAT_ROOM_CLOSE = 2021;
    public static final int RESULT_CHAT_ROOM_EXIT = 2022;
    public static final int REQUEST_PURCHASE = 2030;
    public static final int RESULT_PURCHASE_SUCCESS = 2031;
    public static final int REQUEST_MATCHING_USER_PROFILE = 2040;
    /**
     * Request code for the POST_NOTIFICATIONS prompt; onRequestPermissionsResult reports results
     * only for this code.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 7301;
    /**
     * Preference key holding the wall-clock time, in milliseconds, when the profile recommendation
     * dialog was last shown.
     */
    private static final String PREF_PROFILE_RECOMMEND_SHOWN_AT = "profileRecommendShownAt";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the minimum gap between two profile recommendation
     * dialogs.
     */
    private static final long PROFILE_RECOMMEND_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    private static final int MESSAGE_FRIEND_REQUEST = 1007;
    private static final int MESSAGE_FRIEND_ACCEPTED = 1008;



    public static String CHAT_TAG = "ChatXMPP_TAG";
    /**
     * Seconds to wait before reconnecting after a failed XMPP connect; reconnectXmpp may shorten
     * it to the quick delay.
     */
    public static final int XMPP_RECONNECT_DELAY = 30;
    public static final int XMPP_KEEP_ALIVE_TERM = 300; //seconds
    /**
     * Static flag that disconnectXmpp sets to true when called with timerStop.
     */
    public static boolean XMPP_RECONNECT_TRY = false;

    /**
     * True once the rule message no longer needs showing: confirmed, or overtaken by an update,
     * sanction or profile dialog. It is saved in onSaveInstanceState, so a recreated activity does
     * not show the rule dialog again, and onReturnedToPreviewAfterCall waits for it.
     */
    private boolean isRuleMessageShowComplete = false;
    /**
     * First run of the index task 10 s after refreshAfterCreateNow; each retry after the app is
     * found busy waits 30 s.
     */
    private static final long DB_INDEX_DELAY_MS = 10_000L;
    private static final long DB_INDEX_RETRY_MS = 30_000L;
    /**
     * Static and volatile so that, within one process, a recreated activity does not start the
     * index or like-purge work again, and the worker thread's resets are seen on the main thread.
     */
    private static volatile boolean sDbIndexStarted = false;
    private static volatile boolean sLikePurgeStarted = false;
    /**
     * One runnable instance is reused for the first post and every retry, so the retry path
     * reposts the same task.
     */
    private final Runnable mDbIndexTask = new MainTaskRunnable2(this, 0);
    /**
     * Throttle windows that share lastMyInfoCheckMs: 10 s for onResume checks and 60 s for checks
     * on returning to the preview page.
     */
    private static final long MY_INFO_CHECK_THROTTLE_MS = 10_000L;
    private static final long PREVIEW_RETURN_CHECK_THROTTLE_MS = 60_000L;

    /**
     * Bound to the main looper, so messages and runnables posted from network or worker threads
     * run on the UI thread; onDestroy clears all of them.
     */
    final Handler mHandler = new MainHandler(this, Looper.getMainLooper());
    /**
     * Start time for the elapsed milliseconds reported in the main-ready success and cancel
     * events.
     */
    private final long mMainCreatedAt = SystemClock.elapsedRealtime();
    /**
     * Ensures that at most one main-ready event, success or cancel, is sent per instance.
     */
    private boolean mMainReadySent = false;
    /**
     * Set once the loading dialog is shown in onCreate; a cancel event is sent on destroy only if
     * loading had started.
     */
    private boolean mMainLoadingStarted = false;
    /**
     * Blocks a second logout while the first one is still clearing data.
     */
    private boolean mLogoutInProgress = false;
    private L4.a_2 consentInformation;

    private Toast mToast;
    /**
     * Message ids for mHandler.
     */
    private static final int REFRESH_CHAT_FRAGMENT = 1004;
    private static final int SHOW_NOTICE = 1005;
    private static final int XMPP_RECONNECT = 1006;

    /**
     * While true, XMPP connect and reconnect attempts are skipped; onResumeProc clears it and runs
     * a full refresh.
     */
    boolean isHomeKeyPressed;

    /**
     * When the app is in the foreground, up to 3 reconnects are moved forward to a 2-second delay
     * before the normal delay applies.
     */
    private static final int XMPP_QUICK_RECONNECT_MAX = 3;
    private static final int XMPP_QUICK_RECONNECT_DELAY = 2;
    /**
     * One-second repeating timer started in startXmppTimer and cancelled in onDestroy.
     */
    private Timer xmppTimer;

    private static final int FILE_DOWNLOAD_DONE = 1002;
    private static final int FILE_DOWNLOAD_START = 1003;

    /**
     * Stays null until initChatXmpp gets past the login-email check; reconnectIfXmppReady and
     * onResumeProc only act once it is set.
     */
    ChatXMPP xmpp;

    private RadiusImageView main_drawer_my_image;
    private TextView main_drawer_name_tv;
    private ViewGroup main_drawer_coin_btn;
    private TextView main_drawer_coin_tv;
    private TextView main_drawer_like_tv;
    private ViewGroup main_drawer_shop_btn;
    private Switch main_drawer_blurry_option_switch;
    private Switch main_drawer_all_alarm_switch;
    private ViewGroup main_drawer_friends_btn;
    private ViewGroup main_drawer_friends_layout;
    private ViewGroup main_drawer_friends_list_btn;
    private ViewGroup main_drawer_friends_hidden_btn;
    private ViewGroup main_drawer_friends_blocked_btn;
    private ViewGroup main_drawer_settings_btn;
    private ViewGroup main_drawer_settings_layout;
    private ViewGroup main_drawer_logout_btn;
    private ViewGroup main_drawer_remove_history_btn;
    private ViewGroup main_drawer_introduce_btn;
    private ViewGroup main_drawer_review_btn;
    private ViewGroup main_drawer_my_info_btn;
    private Dialog ruleDialog;
    /**
     * Both dialog fields are reset to null on dismiss, so a non-null value means the dialog is
     * still up.
     */
    private ProfileRecommendDialog profileRecommendDialog;

    /**
     * Callback set by an open chat screen; a downloaded file goes to it only when
     * getUserCallNumber matches the sender, otherwise a notification path is used.
     */
    public static interface ChattingListener {
        public void recvFile(String userCallNumber, String fileUUID, int mimeType);
        public void recvChatMsg(String userCallNumber, String msg);
        public String getUserCallNumber();
    }

    /**
     * Holds one listener at a time, shared across instances because it is static.
     */
    static ChattingListener chattingListener;

    /**
     * Replaces any listener already set.
     */
    public static void addChattingListener(ChattingListener chattingListener) {
        MainActivity.chattingListener = chattingListener;
    }

    /** A closing chat screen takes its listener out, unless a newer screen has put its own in. */
    public static void removeChattingListener(ChattingListener chattingListener) {
        // Compared by identity, so a different screen's listener is left in place.
        if (MainActivity.chattingListener == chattingListener) {
            MainActivity.chattingListener = null;
        }
    }

    /**
     * Pauses the call preview while the drawer is open and resumes it on close. On open it also
     * re-reads the blur preference and refreshes the header, since other screens may have changed
     * either.
     */
    private final DrawerLayout.DrawerListener myDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerClosed(View drawerView) {
            sendMessageToFragment(CALL_PAGER_FRAGMENT, FragmentMessage.RESUME_PREVIEW, null);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            boolean isEnable = Utils.getSharedPrefBoolean(getString(R.string.pref_blurry_option_enable), true);
            main_drawer_blurry_option_switch.setChecked(isEnable);
            sendMessageToFragment(CALL_PAGER_FRAGMENT, FragmentMessage.PAUSE_PREVIEW, null);
            getMyStatus();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    /**
     * Exits early at two points: with no access token it restarts the app, and with no database
     * instance it shows a retry toast and finishes the task. Otherwise it loads the stored user,
     * builds the UI, registers the receiver, runs the notice and file checks, shows the loading
     * dialog and starts the token, my-info, sync-date and consent requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned ahead of super.onCreate, so any reading of the flag during the base class setup
        // sees false.
        isMainSubActivity = false;
        super.onCreate(savedInstanceState);

        // Restores whether the rule message was already handled, so a configuration change does
        // not show it again.
        if (savedInstanceState != null) {
            isRuleMessageShowComplete = savedInstanceState.getBoolean("isRuleMessageShowComplete", false);
        }

        CustomLog.d("MainActivity", "ARLAUNCH MainActivity onCreate ======================================");


        // Returns before setContentView, so no views or pager exist when this path is taken.
        if (StringUtils.isNullOrEmpty(ArgoConstants.ACCESS_TOKEN)) {
            CustomLog.e(TAG, "ARLAUNCH MainActivity ACCESS_TOKEN is Null.");
            Utils.RestartApp(this);
            return;
        }

        setContentView(R.layout.activity_main);

        // Published only after the layout is set, so getThis callers do not see an instance
        // without views.
        mActivity = this;

        if (DBHelper.getInstance() == null) {
            if (getApplicationContext() != null) {
                Utils.showSimpleToast(getApplicationContext(), R.string.LN_RETRY);
            }
            finishAffinity();
            return;
        }

        // updateMyInfoMain starts a logout and returns false when no user row exists; the rest of
        // setup is skipped then.
        if (!updateMyInfoMain()) return;

        // initComponent creates mSectionsPagerAdapter and mLoadingDialog, so it must run before
        // anything calls sendMessageToFragment or shows the dialog.
        initComponent();
        initDrawer();
        initBroadCastReciver();
        checkNoticeDate();
        checkExpiredContents();

        sendAppUseHistory(false);

        mLoadingDialog.show();
        mMainLoadingStarted = true;
        updateToken();
        // Marks a my-info check as just made, so the throttled check in onResume within the next
        // 10 s does not repeat the lookup started on the next line.
        lastMyInfoCheckMs = android.os.SystemClock.elapsedRealtime();
        // The two adapters, with selectors 1 and 2, carry the my-info and sync-date results back
        // into this activity.
        cmd1_2_lookupMyInfo(new MainListenerAdapter(this, 1), true);
        cmd1_3_getSyncDate(new MainListenerAdapter(this, 2));
        // Starts the consent update; every ending of that flow leads to the one-time notification
        // permission request.
        checkAdmobTerms();
    }

    // Requests a consent info update; on success the consent form is loaded if required,
    // and in every case the notification permission is requested afterwards.
    private void checkAdmobTerms() {
        // Builds request parameters, fetches the stored consent information and keeps it in
        // consentInformation.
        q6.b_2 consentParams = new q6.b_2(5);
        Z0_2 consentInfo = (Z0_2) ((h3_2) com.google.android.gms.internal.consent_sdk.b_2.d(this).h).c();
        consentInformation = consentInfo;
        MainListenerAdapter successListener = new MainListenerAdapter(this, 3);
        MainListenerAdapter failureListener = new MainListenerAdapter(this, 4);
        // The flag set here is read under the same lock in loadConsentFormIfRequired to decide
        // whether the stored consent status is read.
        synchronized (consentInfo.c) {
            consentInfo.e = true;
        }
        ((Queue) consentInfo.d.f.get()).add(System.currentTimeMillis());
        com.google.android.gms.internal.consent_sdk.b_2 consentLoader = consentInfo.b;
        // The update runs on the loader's executor, with the two adapters (selectors 3 and 4) as
        // its success and failure callbacks.
        S3.Z0_2 updateTask = new S3.Z0_2(consentLoader, this, consentParams, successListener, failureListener, 2, false);
        ((Executor) consentLoader.c).execute(updateTask);
    }

    /**
     * Logs the error code and message when present and then asks for notification permission in
     * every case, so a consent form failure does not skip the permission prompt.
     */
    private void handleConsentFormError(L4.b_2 loadAndShowError) {
        if (loadAndShowError != null) {
            CustomLog.d(TAG, "loadAndShowError >>>>>  " + loadAndShowError.a + ": " + loadAndShowError.b);
        }
        requestNotificationPermissionOnce();
    }

    /**
     * Decides between loading the consent form and finishing at once through the dismiss listener.
     * The form path is taken when the publisher-misconfigured preference is false and the status
     * is neither 1 nor 3. Because the status stays 0 when the requested flag was never set, that
     * case also loads the form.
     */
    private void loadConsentFormIfRequired() {
        MainConsentDismissListener dismissListener = new MainConsentDismissListener(this);
        com.google.android.gms.internal.consent_sdk.b_2 consentComponent = com.google.android.gms.internal.consent_sdk.b_2.d(this);
        Z0_2 consentInfo = (Z0_2) ((h3_2) consentComponent.h).c();
        com.google.android.gms.internal.consent_sdk.g_2 consentStore = consentInfo.a;
        SharedPreferences consentPrefs = consentStore.b;
        // Default used when no request was recorded; 0 is neither 1 nor 3, so it leads into the
        // form path.
        int consentStatus = 0;
        if (!consentPrefs.getBoolean("is_pub_misconfigured", false)) {
            boolean requested;
            synchronized (consentInfo.c) {
                requested = consentInfo.e;
            }
            if (requested) {
                consentStatus = consentStore.b.getInt("consent_status", 0);
            }
            if (consentStatus != 1 && consentStatus != 3) {
                ((Queue) ((A_2) ((h3_2) consentComponent.g).c()).i.get()).add(System.currentTimeMillis());
                // The remaining steps build the form through the consent component's providers and
                // start loading it with the success and failure listeners created below.
                com.google.android.gms.internal.consent_sdk.n_2 formLoader = (com.google.android.gms.internal.consent_sdk.n_2) ((h3_2) consentComponent.e)
                        .c();
                com.google.android.gms.internal.consent_sdk.F_2.a();
                com.google.android.gms.internal.consent_sdk.m_2 successListener = new com.google.android.gms.internal.consent_sdk.m_2(this,
                        dismissListener);
                E2_2 failureListener = new E2_2(3, dismissListener);
                com.google.android.gms.internal.consent_sdk.F_2.a();
                com.google.android.gms.internal.consent_sdk.o_2 formConfig = (com.google.android.gms.internal.consent_sdk.o_2) formLoader.c.get();
                // Without a form configuration the failure listener gets an error and the method
                // returns; the dismiss listener at the end is not reached on this path.
                if (formConfig == null) {
                    failureListener.e(new o0_2(3, "No available form can be built.").a());
                    return;
                }
                com.google.android.gms.internal.consent_sdk.c_2 formFactory = (com.google.android.gms.internal.consent_sdk.c_2) formLoader.a.c();
                com.google.android.gms.internal.consent_sdk.b_2 formComponent = formFactory.a;
                E2_2 appContext = (E2_2) formComponent.b;
                h3_2 contextProvider = h3_2.a(new E2_2(5, appContext));
                E2_2 configProvider = new E2_2(9, formConfig);
                E2_2 formProvider = new E2_2(8);
                E2_2 contextRef = (E2_2) formComponent.b;
                h3_2 uiExecutorProvider = (h3_2) formComponent.f;
                com.google.android.gms.internal.consent_sdk.f_2 formCallbacks = (com.google.android.gms.internal.consent_sdk.f_2) formComponent.i;
                h3_2 backgroundExecutorProvider = (h3_2) formComponent.c;
                f3_2 webViewFactory = new f3_2(contextRef, contextProvider, uiExecutorProvider, formCallbacks, formProvider,
                        backgroundExecutorProvider);
                com.google.android.gms.internal.consent_sdk.m_2 formCreator = new com.google.android.gms.internal.consent_sdk.m_2(contextProvider,
                        webViewFactory);
                h3_2 consentInfoProvider = (h3_2) formComponent.d;
                h3_2 sharedPrefsProvider = (h3_2) formComponent.g;
                h3_2 formProviderImpl = h3_2.a(new z5.c_2(contextRef, consentInfoProvider, contextProvider,
                        backgroundExecutorProvider, configProvider, formCreator, sharedPrefsProvider));
                // The provider slot may be filled only once; if it is already set, this throws
                // rather than replacing it.
                if (formProvider.b != null) {
                    throw new IllegalStateException();
                }
                formProvider.b = formProviderImpl;
                com.google.android.gms.internal.consent_sdk.k_2 consentForm = (com.google.android.gms.internal.consent_sdk.k_2) formProvider.c();
                consentForm.n = true;
                consentForm.a(successListener, failureListener);
                return;
            }
        }
        // Reached when the publisher is flagged as misconfigured or the stored status is 1 or 3;
        // the dismiss listener is called with no error.
        dismissListener.a(null);
    }

    /**
     * Same shape as handleConsentFormError: logs when an error is present, then requests
     * notification permission on every path.
     */
    private void handleConsentRequestError(L4.b_2 requestConsentError) {
        if (requestConsentError != null) {
            CustomLog.d(TAG, "requestConsentError >>>>>  " + requestConsentError.a + ": " + requestConsentError.b);
        }
        requestNotificationPermissionOnce();
    }

    /**
     * Listens for connectivity changes and system-dialog closes. From Android S on, the exported
     * flag is passed explicitly; before that the two-argument registration is used. onDestroy
     * unregisters the receiver.
     */
    private void initBroadCastReciver() {
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        theFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            registerReceiver(this.mBroadCastReceiver, theFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(this.mBroadCastReceiver, theFilter);
        }
    }

    /**
     * Checks for a notice when no ignore date is stored, or when Utils.calcDiffDayGMT between the
     * stored date and today, both as yyyy-MM-dd, returns zero or more; a negative result skips the
     * check.
     */
    private void checkNoticeDate() {
        Calendar calendar = Calendar.getInstance();
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        String noticeIgnoreDate = Utils.getSharedPrefString(getString(R.string.pref_ignore_notice_date));
        Log.v(TAG, "noticeIgnoreDate is " + (noticeIgnoreDate == null ? "null" : noticeIgnoreDate));
        if (noticeIgnoreDate != null) {
            long diffDate = Utils.calcDiffDayGMT("yyyy-MM-dd", noticeIgnoreDate, currentDate);
            if (diffDate >= 0) {
                checkNotice();
            }
        } else {
            checkNotice();
        }
    }

    /**
     * Asks the server whether a notice exists and fetches it only when the response's isExist is
     * true; JSON errors are logged and nothing is shown.
     */
    private void checkNotice() {
        ApiHelper.getInstance().checkNotice(true, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject resObj = new JSONObject(new String(responseBody));
                    boolean isExist = resObj.getBoolean("isExist");
                    if (isExist) {
                        getNotice();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hands the raw response to mHandler as SHOW_NOTICE, so the dialog is built on the main thread
     * and not in the network callback.
     */
    private void getNotice() {
        ApiHelper.getInstance().getNotice(true, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Message message = new Message();
                message.what = SHOW_NOTICE;
                message.obj = response;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * An update dialog takes over the launch popups: both are closed and the rule message is
     * marked complete so it does not appear over it.
     */
    @Override
    public void onUpdateDialogShown() {
        dismissLaunchPopups();
        isRuleMessageShowComplete = true;
    }

    /**
     * Same handling as onUpdateDialogShown, for the sanction dialog.
     */
    @Override
    public void onSanctionDialogShown() {
        dismissLaunchPopups();
        isRuleMessageShowComplete = true;
    }

    @Override
    public void showAccountBlockDialog() {
        dismissLaunchPopups();
        super.showAccountBlockDialog();
    }

    /**
     * Clears both fields even when the dialog was not showing, because
     * onReturnedToPreviewAfterCall treats a non-null field as a popup still on screen.
     */
    private void dismissLaunchPopups() {
        if (ruleDialog != null && ruleDialog.isShowing()) {
            ruleDialog.dismiss();
        }
        ruleDialog = null;
        if (profileRecommendDialog != null && profileRecommendDialog.isShowing()) {
            profileRecommendDialog.dismiss();
        }
        profileRecommendDialog = null;
    }

    /**
     * Saves the cached report lists to preferences each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePrefrence();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkMyInfoStateThrottled();
    }

    /**
     * Can return null before the first onCreate has set it or after the current instance has been
     * destroyed.
     */
    public static MainActivity getThis() {
        return mActivity;
    }

    /**
     * Lets a stale instance pass a message on to the live one. It does nothing when there is no
     * live instance, when this is the live instance, or when the live one is finishing or
     * destroyed.
     */
    final void forwardToCurrentInstance(int what, int arg1, Object obj) {
        MainActivity current = getThis();
        if (current != null && current != this && !current.isFinishing() && !current.isDestroyed()) {
            current.mHandler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }

    /**
     * Order matters here: the cancel event is sent while the loading flags are still meaningful,
     * pending handler work is dropped so nothing runs against the destroyed views, and the
     * end-of-use history is sent. XMPP is disconnected only when no newer instance has taken
     * mActivity, so a recreated screen keeps its connection.
     */
    @Override
    public void onDestroy() {
        CustomLog.e("MainActivity", "ON DESTROY ACTIVITY");
        CustomLog.d("MainActivity", "ARLAUNCH MainActivity onDestroy ======================================");
        sendMainReadyCancelIfPending();
        mHandler.removeCallbacksAndMessages(null);
        sendAppUseHistory(true);
        super.onDestroy();
        // Cleared only if this instance is still the published one; a newer instance stays
        // reachable.
        if (mActivity == this) mActivity = null;
        try {
            if (mBroadCastReceiver != null) {
                unregisterReceiver(mBroadCastReceiver);
                mBroadCastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Non-null here means a newer instance exists and owns the shared ChatXMPP connection, so
        // it is left connected.
        if (getThis() == null) {
            disconnectXmpp(false);
        }
        if (xmppTimer != null) {
            xmppTimer.cancel();
            xmppTimer = null;
        }

        // Recycles resources held by the view tree once the window is no longer needed.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

    }

    /**
     * Sets up the pager and its page-change handling, the tab click handlers, the reusable toast
     * and the loading dialog. It starts on the call preview page, clears the share folder, and
     * fetches host options.
     */
    private void initComponent() {
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (CustomViewPager) findViewById(R.id.main_view_pager);
        // With five pages and a limit of 5, every page stays alive once created, so fragments keep
        // their state across tab switches.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setSwipeablePage(8);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Forwards resume to the newly selected fragment and pause to the previous one. Under
        // Guroja, the top bar is shown only on pages 0 and 1, with the matching sub-tab
        // highlighted and remembered.
        mViewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            // Tracks the last selected page for this listener only; it starts at 0 whatever page
            // is shown first.
            int currentPosition = 0;

            @Override
            public void onPageSelected(int newPosition) {

                HttpLogger.v(newPosition, "MainActivity onPageSelected : ", "ARGO");
                ((FragmentLifeCycle) mSectionsPagerAdapter.getItem(newPosition)).onResumeFragment();
                ((FragmentLifeCycle) mSectionsPagerAdapter.getItem(currentPosition)).onPauseFragment();
                currentPosition = newPosition;

                // Example with Guroja: selecting page 1 shows the top bar, highlights the friend
                // sub-tab and saves 1; selecting page 3 hides the top bar and keeps the saved
                // sub-tab.
                if (ArgoConstants.isGuroja) {
                    if (newPosition > 1) {
                        setTopVisibility(false);
                    } else {
                        setTopVisibility(true);
                        if (newPosition == 0) {
                            setTopSelected(R.id.main_top_tab_message);
                            saveLastMsgFriendSubTab(0);
                        } else if (newPosition == 1) {
                            setTopSelected(R.id.main_top_tab_friend);
                            saveLastMsgFriendSubTab(1);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setOnTouchListener(null);

        // Guroja은 탭순서가 서로 다름
        if (ArgoConstants.isGuroja) {
            // Any stored value other than 1, including 0, becomes 0.
            int savedSubTab = Utils.getSharedPrefInt(getString(R.string.pref_guroja_last_subtab_key), 0);
            mLastMsgFriendSubTab = (savedSubTab == 1) ? 1 : 0;
        }

        // Each listener carries an integer selector; MainViewClickListener uses it to choose which
        // static bridge below handles the click.
        findViewById(R.id.main_top_tab_message).setOnClickListener(new MainViewClickListener(this, 14));
        findViewById(R.id.main_top_tab_friend).setOnClickListener(new MainViewClickListener(this, 15));
        findViewById(R.id.main_tab_userlist).setOnClickListener(new MainViewClickListener(this, 16));
        findViewById(R.id.main_tab_chatlist).setOnClickListener(new MainViewClickListener(this, 17));
        findViewById(R.id.main_tab_historylist).setOnClickListener(new MainViewClickListener(this, 18));
        findViewById(R.id.main_tab_callpager).setOnClickListener(new MainViewClickListener(this, 0));
        findViewById(R.id.main_tab_setting).setOnClickListener(new MainViewClickListener(this, 1));

        // The screen opens on page 3, the call preview, with its bottom tab selected.
        movePreviewPage();

        // One Toast instance is reused for chat toasts, so each new toast replaces the content of
        // the last.
        mToast = new Toast(getApplicationContext());

        // Posting defers the report-list work until onCreate has returned.
        checkReportUser();

        //delete exist share file
        try {
            // If the path exists but is not a directory, listFiles returns null, and the exception
            // from the loop is caught below.
            File file = new File(ArgoConstants.CONTENT_SHARE_PATH);
            if (file.exists()) {
                for (File f : file.listFiles()) {
                    boolean result = f.delete();
                    CustomLog.e(TAG, f.getName() + " file delete " + (result ? "Success" : "failed"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns at once unless the current user is a host.
        getHostOption();
        // Created here so onCreate can show it straight after this method returns.
        mLoadingDialog = new LoadingDialog(this);

    }

    /**
     * Runs the report-list cleanup on the main thread after the current work finishes.
     */
    private void checkReportUser() {
        mHandler.post(new MainTaskRunnable(2));
    }

    // Removes report entries older than 7 days from the cached report user list.
    private static void purgeExpiredReportUsers() {
        // Entries map a call number to the time of the report, in yyyy-MM-dd HH:mm:ss; the map is
        // read from the in-memory cache and written back to it.
        HashMap reportUsers = (HashMap) DataCash.getInstance().get(DataCashKeys.CASH_KEY_REPORT_USER_LIST);
        // Keys are collected first and removed afterwards, because removing from the map while
        // iterating its keySet would throw ConcurrentModificationException.
        ArrayList<String> expiredUsers = new ArrayList<>();
        if (reportUsers != null) {
            for (Object key : reportUsers.keySet()) {
                String callNumber = key.toString();
                // Strictly greater than 7: an entry 8 days old is removed, while one exactly 7
                // days old is kept.
                if (Utils.calcDiffDay("yyyy-MM-dd HH:mm:ss", (String) reportUsers.get(callNumber)) > 7L) {
                    expiredUsers.add(callNumber);
                }
            }
            if (!expiredUsers.isEmpty()) {
                for (String callNumber : expiredUsers) {
                    if (reportUsers.containsKey(callNumber)) {
                        reportUsers.remove(callNumber);
                    }
                }
            }
            // The map is put back even when nothing was removed.
            DataCash.getInstance().put(DataCashKeys.CASH_KEY_REPORT_USER_LIST, reportUsers);
        }
    }

    /**
     * Deletes downloaded images whose last-modified time is more than 30 days old. It runs on the
     * calling thread during onCreate. A failure on one file is caught and logged, so the loop
     * moves on to the next.
     */
    private void checkExpiredContents() {
        File file = new File(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH);
        if (file.exists()) {
            String[] files = file.list();
            if (files != null && files.length > 0) {
                for (String path : files) {
                    try {
                        File f = new File(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH + File.separator + path);
                        if (f.exists()) {
                            Date lastDate = new Date(f.lastModified());
                            // The modified time is formatted to a string and handed to calcDiffDay
                            // with the same pattern; seconds survive the round trip, milliseconds
                            // do not.
                            long diffDate = Utils.calcDiffDay("yyyy-MM-dd HH:mm:ss", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastDate));
                            CustomLog.d(TAG, "checkExpiredContents, path : " + path + " , diffDate : " + diffDate);
                            // Example: a file last changed 31 days ago gives 31 and is deleted;
                            // one changed 30 days ago gives 30 and is kept.
                            if (diffDate > 30) {
                                if (f.delete()) {
                                    CustomLog.d(TAG, "delete Success");
                                } else {
                                    CustomLog.d(TAG, "delete Fail");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Binds the drawer views and their click handlers and sets the blur, alarm and dark-theme
     * switches from preferences. It also resets the blur option when the stored app version
     * differs from the built-in one, then fills the header with the user's status.
     */
    private void initDrawer() {

        mRootDrawerLayout = (CustomDrawerLayout) findViewById(R.id.main_drawer_layout);
        mRootDrawerLayout.addDrawerListener(myDrawerListener);
        // Locked closed, so the drawer cannot be opened by swiping; opening it takes an explicit
        // call.
        mRootDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        main_drawer_my_info_btn = (ViewGroup) findViewById(R.id.main_drawer_my_info_btn);
        main_drawer_my_image = (RadiusImageView) findViewById(R.id.main_drawer_my_image);
        main_drawer_name_tv = (TextView) findViewById(R.id.main_drawer_name_tv);

        main_drawer_coin_btn = (ViewGroup) findViewById(R.id.main_drawer_coin_btn);
        main_drawer_coin_tv = (TextView) findViewById(R.id.main_drawer_coin_tv);
        main_drawer_like_tv =(TextView) findViewById(R.id.main_drawer_like_tv);

        main_drawer_shop_btn = (ViewGroup) findViewById(R.id.main_drawer_shop_btn);

        main_drawer_friends_btn = (ViewGroup) findViewById(R.id.main_drawer_friends_btn);

        main_drawer_friends_layout = (ViewGroup) findViewById(R.id.main_drawer_friends_layout);
        // Both sub-menus start collapsed; their buttons' selected state tracks whether they are
        // open.
        main_drawer_friends_layout.setVisibility(View.GONE);
        main_drawer_friends_list_btn = (ViewGroup) findViewById(R.id.main_drawer_friends_list_btn);
        main_drawer_friends_hidden_btn = (ViewGroup) findViewById(R.id.main_drawer_friends_hidden_btn);
        main_drawer_friends_blocked_btn = (ViewGroup) findViewById(R.id.main_drawer_friends_blocked_btn);

        main_drawer_settings_btn = (ViewGroup) findViewById(R.id.main_drawer_settings_btn);

        main_drawer_settings_layout = (ViewGroup) findViewById(R.id.main_drawer_settings_layout);
        main_drawer_settings_layout.setVisibility(View.GONE);

        main_drawer_introduce_btn = (ViewGroup) findViewById(R.id.main_drawer_introduce_btn);
        main_drawer_remove_history_btn = (ViewGroup) findViewById(R.id.main_drawer_remove_history_btn);
        main_drawer_logout_btn = (ViewGroup) findViewById(R.id.main_drawer_logout_btn);
        main_drawer_review_btn = (ViewGroup) findViewById(R.id.main_drawer_review_btn);

        main_drawer_blurry_option_switch = findViewById(R.id.main_drawer_blurry_option_switch);

        main_drawer_all_alarm_switch = findViewById(R.id.main_drawer_all_alarm_switch);

        ((TextView) findViewById(R.id.main_drawer_shop_tv)).setText(getString(R.string.LN_CASH_PURCHASE));
        main_drawer_my_info_btn.setOnClickListener(new MainViewClickListener(this, 2));
        main_drawer_coin_btn.setOnClickListener(new MainViewClickListener(this, 5));
        main_drawer_shop_btn.setOnClickListener(new MainViewClickListener(this, 6));
        main_drawer_friends_btn.setOnClickListener(new MainViewClickListener(this, 7));
        main_drawer_friends_list_btn.setOnClickListener(new MainViewClickListener(this, 8));
        main_drawer_friends_hidden_btn.setOnClickListener(new MainViewClickListener(this, 9));
        main_drawer_friends_blocked_btn.setOnClickListener(new MainViewClickListener(this, 10));

        main_drawer_settings_btn.setOnClickListener(new MainViewClickListener(this, 11));
        main_drawer_introduce_btn.setOnClickListener(new MainViewClickListener(this, 12));
        main_drawer_remove_history_btn.setOnClickListener(new MainViewClickListener(this, 13));
        main_drawer_logout_btn.setOnClickListener(new MainViewClickListener(this, 3));

        main_drawer_review_btn.setOnClickListener(new MainViewClickListener(this, 4));

        String pref_blurry_option_enable = getString(R.string.pref_blurry_option_enable);

        // 최신 버전 변경시 사용자 설정 초기화
        String versionStr = getString(R.string.pref_last_app_version);
        String lastVersion = Utils.getSharedPrefString(versionStr);

        // On a first run, or when the stored version differs from the built-in string, blur is
        // switched back on unless the user once turned it off explicitly.
        if (lastVersion == null || !lastVersion.equals("4.3.2aA")) {
            if (!Utils.getSharedPrefBoolean(getString(R.string.pref_blurry_user_explicit_off), false)) {

                Utils.putSharedPrefBoolean(pref_blurry_option_enable, true);
            }
        }

        // Storing the current version limits the reset above to the first launch after each
        // version change.
        Utils.putSharedPrefString(versionStr, "4.3.2aA");

        boolean isEnable = Utils.getSharedPrefBoolean(pref_blurry_option_enable, true);
        main_drawer_blurry_option_switch.setChecked(isEnable);
        // A click listener rather than a checked-change listener, so setChecked calls from code
        // (drawer open, cancel revert) do not start the confirm flow.
        main_drawer_blurry_option_switch.setOnClickListener(new MainObjectClickListener(this, pref_blurry_option_enable, 0));

        boolean isAllIgnored = Utils.getSharedPrefBoolean(getString(R.string.pref_all_ignore_alarm), false);
        // The switch shows the opposite of the stored "ignore all alarms" flag.
        main_drawer_all_alarm_switch.setChecked(!isAllIgnored);
        // Stores the opposite of the new state. System notification settings open only when the
        // user turned the switch off by touch (isPressed), not when code changes it.
        main_drawer_all_alarm_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Utils.putSharedPrefBoolean(getString(R.string.pref_all_ignore_alarm), !isChecked);
            if (!isChecked && buttonView.isPressed()) {
                PermissionPrompts.openAppNotificationSettings(this);
            }
        });
        Switch mainDrawerThemeSwitch = (Switch) findViewById(R.id.main_drawer_dark_theme_switch);
        mainDrawerThemeSwitch.setChecked(Utils.getSharedPrefBoolean(getString(R.string.pref_dark_theme), false));
        // Selector 1 of MainObjectClickListener handles this switch's clicks.
        mainDrawerThemeSwitch.setOnClickListener(new MainObjectClickListener(this, mainDrawerThemeSwitch, 1));

        // Fills the drawer header once at startup; it is filled again each time the drawer opens.
        getMyStatus();
    }

    /**
     * DB maintenance runs only while this activity is alive, the app is in the foreground, the
     * call page is not matching, and no direct call listener is registered; if any of these fails,
     * the work waits.
     */
    private boolean isIdleForDbWork(CallPagerFragment fragment) {
        return !isFinishing() && !isDestroyed() && GlobalApplication.isAppInForeground() && !fragment.isMatching()
                && DirectCallBridgeManger.directCallListener == null;
    }

    /**
     * True when the user turned off all chat alarms from the drawer.
     */
    private boolean isIgnoredAlarm() {
        return Utils.getSharedPrefBoolean(getString(R.string.pref_all_ignore_alarm), false);
    }

    /**
     * Back is handled in this order: close an open drawer; from any page other than 3, go back to
     * the call preview; on page 3, let CallPagerFragment handle it first, and only if it declines
     * fall back to the default behaviour.
     */
    @Override
    public void onBackPressedCompat() {
//      Slide Menu가 열려있으면 종료하지 않음
        if (mRootDrawerLayout != null && mRootDrawerLayout.isDrawerOpen(Gravity.START)) {
            mRootDrawerLayout.closeDrawer(Gravity.START);

        } else if (mViewPager != null && mViewPager.getCurrentItem() != 3) {
            movePreviewPage();
        } else if (mViewPager != null && mViewPager.getCurrentItem() == 3) {
            if (((CallPagerFragment) (mSectionsPagerAdapter.getItem(3))).handleBackPressed()){
                return;
            }
            super.onBackPressedCompat();
        } else {
            super.onBackPressedCompat();
        }
    }

    /**
     * Opens the management screen with manageType 0; the blocked entry below uses 1.
     */
    private void openUserManageFromDrawerClick(View view) {
        Intent intent = new Intent(this, UserManageDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("manageType", 0);
        startActivity(intent);
    }

    private void openManageBlockedFromDrawerClick(View view) {
        Intent intent = new Intent(this, UserManageDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("manageType", 1);
        startActivity(intent);
    }

    private void openPurchaseFromDrawerClick(View view) {
        GotoPurchaseActivity();
    }

    private void openCashPurchaseClick(View view) {
        GotoPurchaseActivity();
    }

    private void openFriendsTabFromDrawerClick(View view) {
        showFriendsTab(findViewById(R.id.main_top_tab_friend));
        if (mRootDrawerLayout != null && mRootDrawerLayout.isDrawerOpen(Gravity.START))
            mRootDrawerLayout.closeDrawer(Gravity.START);
    }

    private void onFriendsShortcutClicked(View view) {
        showFriendsTab(view);
    }

    private void toggleDrawerFriendsLayoutClick(View view) {
        toggleDrawerFriendsLayout();
    }

    private void openMyProfileFromDrawerClick(View view) {
        Intent intent = new Intent(this, MyProfileDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    private void toggleDrawerSettingsLayoutClick(View view) {
        toggleDrawerSettingsLayout();
    }

    private void openIntroduceFromDrawerClick(View view) {
        Intent intent = new Intent(this, IntroduseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    private void onDeleteHistoryClickedNow(View view) {
        deleteCallHistory();
    }

    private void logoutFromDrawerClick(View view) {
        logout(true);
    }

    private void onReviewClickedNow(View view) {
        openReviewPage();
    }

    /**
     * Runs after the click has already flipped the switch. Turning blur off asks for confirmation
     * and stores false plus the explicit-off flag only on confirm; cancel sets the switch back to
     * on. Turning it on, when the ML Kit check reports it unavailable, shows a toast and unchecks
     * the switch without saving; otherwise it stores true and clears the explicit-off flag.
     */
    private void handleBlurryOptionClick(String pref_blurry_option_enable, View view) {
        String pref_blurry_user_explicit_off = getString(R.string.pref_blurry_user_explicit_off);
        if (!main_drawer_blurry_option_switch.isChecked()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            // The explicit-off flag stops the next version change from turning blur back on.
            builder.setPositiveButton(getString(R.string.LN_CONFIRM), (dialog, which) -> {
                Utils.putSharedPrefBoolean(pref_blurry_option_enable, main_drawer_blurry_option_switch.isChecked());
                Utils.putSharedPrefBoolean(pref_blurry_user_explicit_off, true);
            });
            builder.setNegativeButton(getString(R.string.LN_CANCEL), new MainDialogClickListener(this, 0));
            builder.setMessage(getString(R.string.LN_CALL_BLUR_OFF_CONFIRM));
            builder.create().show();
        } else {
            // Only a definite unavailability blocks enabling; any other result allows it.
            if (MlKitAvailability.isDeterminedUnavailable()) {
                Toast.makeText(MainActivity.this, R.string.LN_FEATURE_NOT_SUPPORTED, Toast.LENGTH_SHORT).show();
                main_drawer_blurry_option_switch.setChecked(false);
            } else {
                Utils.putSharedPrefBoolean(pref_blurry_option_enable, main_drawer_blurry_option_switch.isChecked());
                Utils.putSharedPrefBoolean(pref_blurry_user_explicit_off, false);
            }
        }
    }

    /**
     * Restores the switch after the off confirmation is cancelled; the preference was never
     * changed, so it is still true.
     */
    private void revertBlurrySwitchNow(DialogInterface dialog, int which) {
        main_drawer_blurry_option_switch.setChecked(true);
    }

    /**
     * Stores the choice and applies it app-wide through AppCompatDelegate, which also restyles
     * activities already open.
     */
    private void handleDarkThemeToggle(Switch mainDrawerThemeSwitch, View view) {
        boolean isChecked = mainDrawerThemeSwitch.isChecked();
        Utils.putSharedPrefBoolean(getString(R.string.pref_dark_theme), isChecked);
        AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Refreshes the drawer header and the preview's user info only when the lookup reports a
     * change.
     */
    private void handleMyInfoLoaded(boolean updated) {
        if (updated) {
            getMyStatus();
            sendMessageToFragment(CALL_PAGER_FRAGMENT, FragmentMessage.PREVIEW_UPDATE_MY_INFO, null);
        }
    }

    /**
     * Skipped when the database is not open.
     */
    private static void reportDbStatsNow() {
        DBHelper db = DBHelper.getInstance();
        if (db != null) {
            db.reportDbStats();
        }
    }

    /**
     * Post-startup refresh: reloads both list fragments and session data, tries the rule message,
     * reports DB stats on DbExecutor, and schedules the index task 10 s later. It does nothing
     * once the activity is finishing or destroyed.
     */
    private void refreshAfterCreateNow() {
        if (isFinishing() || isDestroyed()) return;
        sendMessageToFragment(USER_LIST_FRAGMENT, FragmentMessage.REFRESH, null);
        sendMessageToFragment(CHAT_FRAGMENT, FragmentMessage.REFRESH, null);
        updateSessionAndInfo(false);
        showRuleMessage();
        DbExecutor.execute(new MainTaskRunnable(3));
        mHandler.postDelayed(mDbIndexTask, DB_INDEX_DELAY_MS);
    }

    /**
     * Finishes startup only for the live instance, so a stale instance reached by a late callback
     * does not start a second chat connection. It then dismisses the loading dialog, sends the
     * main-ready event, connects chat, starts the timer and begins the category, friend-sync,
     * thumbnail and registration-id work.
     */
    private void onMainLoadingDoneNow() {
        if (isFinishing() || isDestroyed()) return;
        if (getThis() != this) return;
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        onMainFirstLoadingDone();
        initChatXmpp();
        startXmppTimer();
        requestCategory_2(new MainListenerAdapter(this, 5));
        requestFriendFullSyncIfDue();
        downloadItemThumbnail();
        lookUpGcmRegId();
    }

    /**
     * Any earlier timer is cancelled first so only one ticks. The new one fires at once and then
     * every 1000 ms, and its task is given the timer it belongs to.
     */
    private void startXmppTimer() {
        if (xmppTimer != null) {
            xmppTimer.cancel();
        }
        xmppTimer = new Timer();
        Timer timer = xmppTimer;
        xmppTimer.schedule(new XmppTimerTask(this, timer), 0, 1000);
    }

    /**
     * The button's selected state doubles as the expanded flag: each call flips it and shows or
     * hides the sub-menu to match.
     */
    private void toggleDrawerFriendsLayout() {
        boolean enable = !main_drawer_friends_btn.isSelected();

        main_drawer_friends_btn.setSelected(enable);
        main_drawer_friends_layout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void toggleDrawerSettingsLayout() {
        boolean enable = !main_drawer_settings_btn.isSelected();

        main_drawer_settings_btn.setSelected(enable);
        main_drawer_settings_layout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the user row for MY_CALL_NUMBER into ArgoConstants. With no row it logs out without
     * wiping data and returns false. A language code different from the app's is pushed to the
     * server; an exception there, such as a null stored code, is logged and startup goes on.
     */
    private boolean updateMyInfoMain() {
        ArgoConstants.setMyUserInfo(DBHelper.getInstance().getUser(ArgoConstants.MY_CALL_NUMBER));
        CustomLog.d("MainActivity", "ARLAUNCHDETAIL MY_USER_INFO from DB main : MY_CALL_NUMBER=" + ArgoConstants.MY_CALL_NUMBER + " , " + ArgoConstants.MY_USER_INFO);

        if (ArgoConstants.MY_USER_INFO == null) {
            logout(false);
            return false;
        }

        try {
            if (!ArgoConstants.MY_USER_INFO.getLanguageCode().equals(ArgoConstants.LANGUAGE_CODE)) {
                updateLanguageCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Fetches the remaining token count; selector 9 of the adapter receives the result.
     */
    private void updateToken() {
        cmd1_1_lookUpRemainToken(new MainListenerAdapter(this, 9));
    }

    private void requestCategoryOnStartNow() {
        requestCategory_1(new MainListenerAdapter(this, 7));
    }

    /**
     * Fetches the emoticon list again when no sync date is stored, the stored one differs from
     * DBHelper.SYNC_ITEM_EMOTICON_DATE, or thumbnails are needed. Files are restored from local
     * storage afterwards in every case.
     */
    private void downloadItemThumbnail() {
        boolean needsThumbnail = ItemContentManager.getInstance().checkThumbnail("EMOTICON");
        String syncDate = DBHelper.getInstance().getSyncDate(DBHelper.SYNC_CATEGORY.ITEM_EMOTICON.name());

        CustomLog.v(TAG, "downloadItemThumbnail, ITEM_EMOTICON " + needsThumbnail);
        if (syncDate == null || !syncDate.equals(DBHelper.SYNC_ITEM_EMOTICON_DATE) || needsThumbnail) {
            lookupItemList("EMOTICON");
        }

        ItemContentManager.getInstance().restoreEmoticonFiles(getApplicationContext());
    }

    /**
     * Inserts or updates each returned item by id and type, then records the sync date for the
     * category. An item type outside the four cases throws after the items are saved, so the catch
     * logs it and no sync date is written.
     */
    private void lookupItemList(String itemType) {
        ApiHelper.getInstance().getItemActiveList(itemType, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONArray items = new JSONArray(result);
                    CustomLog.e(TAG, "lookupItemList" + itemType + " : " + items.toString());
                    for (int i = 0; i < items.length(); i++) {
                        FilterItemElement element = Utils.parseJsonData(items.getJSONObject(i),
                                FilterItemElement.class);
                        if (DBHelper.getInstance().isInsertedFilterItem(element.getItemId(), itemType) == DBHelper.NO_DATA) {
                            DBHelper.getInstance().insertFilterItemElement(element, itemType);
                        } else {
                            DBHelper.getInstance().updateFilterItemElement(element, itemType);
                        }
                    }
                    String syncCategory;
                    switch (itemType) {
                        case "OVERLAY":
                            syncCategory = DBHelper.SYNC_CATEGORY.ITEM_OVERLAY.name();
                            break;
                        case "STICKER":
                            syncCategory = DBHelper.SYNC_CATEGORY.ITEM_STICKER.name();
                            break;
                        case "TIME_STICKER":
                            syncCategory = DBHelper.SYNC_CATEGORY.ITEM_TIME_STICKER.name();
                            break;
                        case "EMOTICON":
                            syncCategory = DBHelper.SYNC_CATEGORY.ITEM_EMOTICON.name();
                            break;
                        default:
                            syncCategory = null;
                            break;
                    }
                    if (syncCategory == null) {
                        throw new NullPointerException();
                    }
                    DBHelper.getInstance().insertSyncDate(syncCategory);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }


    /**
     * Purchase and profile results are matched by request code first; the chat results are matched
     * only by result code, so they apply to any request that returns them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CustomLog.e(TAG, "main onactivity Result : " + requestCode + " , " + resultCode);

        if (requestCode == REQUEST_PURCHASE) {
            if (resultCode == RESULT_PURCHASE_SUCCESS) {
                sendMessageToFragment(CALL_PAGER_FRAGMENT, FragmentMessage.PREVIEW_UPDATE_TOKEN, null);
            }
        } else if (requestCode == REQUEST_MATCHING_USER_PROFILE) {
            sendMessageToFragment(CALL_PAGER_FRAGMENT, FragmentMessage.PROFILE_CLOSED, null);
        } else if (resultCode == RESULT_CHAT_ROOM_CLOSE) {
            // isEmpty from the chat screen decides whether its stored conversation is deleted.
            String userCallNumber = data.getStringExtra("userCallNumber");
            boolean isEmpty = data.getBooleanExtra("isEmpty", false);

            chatActivityClosed(userCallNumber, isEmpty);
        } else if (resultCode == RESULT_CHAT_ROOM_EXIT) {
            String userCallNumber = data.getStringExtra("userCallNumber");
            chatActivityExit(userCallNumber);
        }
    }

    /**
     * Clears the chat listener. When the room is reported empty, its last-chat and archive rows
     * are deleted and the row is removed from the chat list; the list is refreshed in both cases.
     */
    private void chatActivityClosed(final String userCallNumber, boolean isDeleteMsg) {
        removeChattingListener();

        HashMap<String, Object> map = new HashMap<>();
        map.put("userCallNumber", userCallNumber);
        if (isDeleteMsg) {
            DBHelper.getInstance().deleteLastChat(userCallNumber);
            DBHelper.getInstance().deleteChatArchive(userCallNumber);
            sendMessageToFragment(CHAT_FRAGMENT, FragmentMessage.REMOVE_CHAT, map);
        }
        sendMessageToFragment(CHAT_FRAGMENT, FragmentMessage.REFRESH, null);
    }


    /**
     * Unlike a plain close, leaving a room always deletes its stored chat and removes its row.
     */
    private void chatActivityExit(String userCallNumber) {
        removeChattingListener();
        HashMap<String, Object> map = new HashMap<>();
        map.put("userCallNumber", userCallNumber);
        DBHelper.getInstance().deleteLastChat(userCallNumber);
        DBHelper.getInstance().deleteChatArchive(userCallNumber);
        sendMessageToFragment(CHAT_FRAGMENT, FragmentMessage.REMOVE_CHAT, map);
    }


    /**
     * Loads the sender's data on DbExecutor, then shows the toast from the callback unless the
     * result is null or the activity is finishing or destroyed.
     */
    private void showCustomToast(String recvCallNumber, String chatMsg, String gender, int toastDuration) {
        DbExecutor.<Object[]>query(new MainStringCallable(recvCallNumber, 1), ret -> {
            if (ret == null) return;
            if (isFinishing() || isDestroyed()) return;
            showCustomToastOnMain((UserInfo) ret[0], (byte[]) ret[1], chatMsg, gender, toastDuration);
        });
    }

    /**
     * Fills the custom toast layout with the sender's name, the message and a picture, placed 40
     * dp below the top edge.
     */
    private void showCustomToastOnMain(UserInfo userInfo, byte[] userThumbImg, String chatMsg, String gender, int toastDuration) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_chat_toast,
                (ViewGroup) findViewById(R.id.chat_container));

        TextView text = (TextView) layout.findViewById(R.id.chat_name);
        text.setText((userInfo != null) ? userInfo.getUserName() : "");

        TextView msg_tv = (TextView) layout.findViewById(R.id.chat_msg);
        if (chatMsg.contains("\u11a0")) {
            msg_tv.setText(chatMsg.substring(chatMsg.lastIndexOf("\u11a0"), chatMsg.length()));
        } else {
            msg_tv.setText(chatMsg);
        }

        int offset = getDp(40);

        mToast.setGravity(Gravity.TOP, 0, offset);
        mToast.setDuration(toastDuration);
        mToast.setView(layout);

        final RadiusImageView mMyImage = layout.findViewById(R.id.chat_user_img);
        // With image bytes, the toast is shown from the Glide callback once the picture is ready,
        // so it appears with its picture already set.
        if (userThumbImg != null) {
            com.bumptech.glide.DrawableTypeRequest<byte[]> request = com.bumptech.glide.Glide.with(this).load(userThumbImg);
            request.dontAnimate();
            request.into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(mMyImage) {
                @Override
                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                    mMyImage.setImageDrawable(resource);
                    mToast.show();
                }
            });
        } else {
            // Without image bytes, the default profile picture for the sender's gender is used and
            // the toast is shown at once.
            mMyImage.setImageResource(GlobalApplication.getDefaultProfileResId(gender));
            mToast.show();
        }

    }

    /**
     * Builds a non-cancelable dialog with accept, deny and cancel buttons. Before showing it, the
     * window and lifecycle state are written to the log and to Crashlytics.
     */
    final void showFriendRequestDialog(final UserInfo which) {
        if (which == null || isFinishing() || isDestroyed()) {
            return;
        }

        Object[] args = new Object[]{which.getUserName()};
        String msg = String.format(getString(R.string.LN_FRIEND_RECV_FRIEND), args);
        msg = msg + "\n" + getString(R.string.LN_FRIEND_ACCEPT);

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.setPositiveButton(getString(R.string.LN_ACCEPT), new MainUserInfoClickListener(this, which, 0));
        dialog.setNegativeButton(getString(R.string.LN_DENY), new MainUserInfoClickListener(this, which, 1));
        dialog.setNeutralButton(getString(R.string.LN_CANCEL), new MainConfirmClickListener(1));

        // peekDecorView does not create the decor view, so reading it here leaves the window as it
        // is.
        View dlgWindowView = getWindow().peekDecorView();
        boolean dlgViewAttached = dlgWindowView != null && dlgWindowView.isAttachedToWindow();
        boolean dlgHasWindowToken = dlgWindowView != null && dlgWindowView.getWindowToken() != null;
        String diagInfo = "friendReqDialog show: life=" + ((LifecycleRegistry) getLifecycle()).getCurrentState()
                + " destroyed=" + isDestroyed()
                + " current=" + (getThis() == this)
                + " decorAttached=" + dlgViewAttached
                + " windowToken=" + dlgHasWindowToken
                + " focus=" + hasWindowFocus()
                + " taskId=" + getTaskId()
                + " display=" + getWindowManager().getDefaultDisplay().getDisplayId()
                + " ageMs=" + (android.os.SystemClock.elapsedRealtime() - mCreatedAt);
        CustomLog.d(TAG, diagInfo);
        com.google.firebase.crashlytics.FirebaseCrashlytics diagCrash = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
        diagCrash.log(diagInfo);

        dialog.create().show();
    }

    /**
     * Acts on the notification that opened the app. Type 4 opens the user list, or under Guroja
     * the chat list tab with the friend sub-tab. Types 1 and 2 with a sender check the database
     * off the main thread and open that chat only for a known friend; other types do nothing.
     */
    private void openFromNotification()
    {
        int from = NotificationOpen.takeType();
        String sender = NotificationOpen.takeSender();

        if (from == 4) {
            if (!ArgoConstants.isGuroja) {
                findViewById(R.id.main_tab_userlist).performClick();
                return;
            }
            findViewById(R.id.main_tab_chatlist).performClick();
            View subTab = findViewById(R.id.main_top_tab_friend);
            if (subTab != null) {
                subTab.performClick();
            }
            return;
        }

        if ((from != 1 && from != 2) || sender == null) {
            return;
        }

        // Sender numbers are lowercased before the lookup, and the same lowercased value is passed
        // to the chat screen.
        final String senderLower = AsciiCase.lower(sender);
        DbExecutor.query(new MainStringCallable(senderLower, 0), new UserSaveCallback(this, senderLower));
    }

    private void openReviewPage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            CustomLog.w(TAG, "review: no app for market:// \u2014 " + e.getMessage());
            try {
                Intent web = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(web);
            } catch (android.content.ActivityNotFoundException e2) {
                CustomLog.w(TAG, "review: no app can open the store page \u2014 " + e2.getMessage());
                Utils.showSimpleToast(this, R.string.LN_RETRY);
            }
        }
    }

    /**
     * Shows the rule dialog, non-cancelable, unless the account is blocked. If the window is
     * already gone, show throws BadTokenException and the field is cleared, so the dialog is not
     * counted as showing.
     */
    private void showActualRuleMessage() {
        if (ArgoConstants.isAccountBlocked()) return;
        ruleDialog = new RuleMessageDialog(this);

        RuleMessageDialog dialog = (RuleMessageDialog) ruleDialog;
        ruleDialog.setCancelable(false);
        dialog.addConfirmDialogListener(new RuleMessageDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                isRuleMessageShowComplete = true;
            }

            @Override
            public void onCancel() {
            }
        });
        ruleDialog.setOnDismissListener(new MainDismissListener(this, 0));
        try {
            ruleDialog.show();
        } catch (android.view.WindowManager.BadTokenException ignored) {
            ruleDialog = null;
        }
    }

    /**
     * Both the register and later buttons mark the launch popups as done. The shown time is saved
     * only after show succeeds, so a failed show does not start the 24-hour gap.
     */
    private void showProfileRecommendDialog() {
        ProfileRecommendDialog recommendDialog = new ProfileRecommendDialog(this);
        profileRecommendDialog = recommendDialog;
        recommendDialog.setOnDismissListener(new MainDismissListener(this, 1));
        profileRecommendDialog.setCancelable(false);
        recommendDialog.setListener(new ProfileRecommendDialog.Listener() {
            @Override
            public void onRegister() {
                isRuleMessageShowComplete = true;
                try {
                    android.content.Intent intent = new android.content.Intent(MainActivity.this,
                            MyProfileDialogActivity.class);
                    intent.putExtra("auto_open_photo_picker", true);
                    startActivity(intent);
                } catch (Throwable e) {
                    CustomLog.e(TAG, "startActivity MyProfileDialogActivity failed: " + e);
                }
            }

            @Override
            public void onLater() {
                isRuleMessageShowComplete = true;
            }
        });
        try {
            recommendDialog.show();
            Utils.putSharedPrefLong(PREF_PROFILE_RECOMMEND_SHOWN_AT, System.currentTimeMillis());
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    /**
     * Returns true only when the user exists, no dialog was shown in the last 24 hours,
     * getNeedProfileImg is false and no thumbnail or full image is stored locally. Example: shown
     * 3 hours ago gives a diff of 10,800,000, which is below 86,400,000, so it returns false. If
     * the clock moved back, the diff is negative and the gap check is skipped. Any exception gives
     * false.
     */
    private boolean shouldShowProfileRecommend() {
        try {
            com.zendaza.argo.Model.UserInfo me = ArgoConstants.MY_USER_INFO;
            if (me == null) return false;

            long last = Utils.getSharedPrefLong(PREF_PROFILE_RECOMMEND_SHOWN_AT, 0L);
            long diff = System.currentTimeMillis() - last;
            if (last > 0L && diff >= 0L && diff < PROFILE_RECOMMEND_INTERVAL_MS) return false;

            if (me.getNeedProfileImg()) return false;
            String myCallNumber = ArgoConstants.MY_CALL_NUMBER;
            com.zendaza.argo.Utils.DBHelper db = com.zendaza.argo.Utils.DBHelper.getInstance();
            byte[] thumb = db.getUserThumbImg(myCallNumber);
            if (thumb != null && thumb.length > 0) return false;
            byte[] full = db.getUserProfileImg(myCallNumber);
            if (full != null && full.length > 0) return false;

            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private void clearRuleDialogNow(DialogInterface dialog) {
        ruleDialog = null;
    }

    private void clearProfileRecommendDialogNow(DialogInterface dialog) {
        profileRecommendDialog = null;
    }

    /**
     * Marks the rule message as handled when sanction or update popups take over. Otherwise it
     * shows the dialog only while the activity is resumed; if not resumed, nothing is shown and
     * the flag stays false.
     */
    private void showRuleMessageIfResumedNow() {
        if (isRuleMessageShowComplete || isFinishing() || isDestroyed()) return;
        // Sanction and update popups take precedence over the rule message.
        if (SanctionCenter.get().shouldSuppressLaunchPopups()
                || com.zendaza.argo.Manager.UpdateCenter.get().isUpdateRequired()) {
            isRuleMessageShowComplete = true;
            return;
        }
        if (((LifecycleRegistry) getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            showActualRuleMessage();
        }
    }

    /**
     * Defers the dialog through SanctionCenter until the launch checks settle, so a sanction popup
     * found meanwhile can take over.
     */
    private void showRuleMessage() {
        if (isRuleMessageShowComplete) {
            return;
        }
        SanctionCenter.get().runAfterLaunchSettled(new MainTaskRunnable2(this, 1));
    }

    private boolean checkIdleForDbWork(CallPagerFragment fragment) {
        return isIdleForDbWork(fragment);
    }

    /**
     * First runs 10 s after refreshAfterCreateNow. While the app is busy it reposts itself every
     * 30 s. Once started, the static flags keep later instances from starting it again. The like
     * purge runs only if no earlier run began it.
     */
    private void startDbIndexIfIdle() {
        if (sDbIndexStarted || isFinishing() || isDestroyed()) return;
        CallPagerFragment callPager = (CallPagerFragment) mSectionsPagerAdapter.getItem(3);
        if (!isIdleForDbWork(callPager)) {
            mHandler.postDelayed(mDbIndexTask, DB_INDEX_RETRY_MS);
            return;
        }
        // Both flags are set on the main thread before the worker starts, so a second post that
        // lands in the meantime returns at the first check.
        sDbIndexStarted = true;
        boolean purgeLikes = !sLikePurgeStarted;
        sLikePurgeStarted = true;
        // The work runs on a separate "db-index" thread so the main thread is not blocked.
        new Thread(new ActivityTaskRunnable(this, purgeLikes, callPager, 1), "db-index").start();
    }

    // Runs on the "db-index" thread; reschedules itself if the app stops being idle after the like purge.
    private void runDbIndexWork(boolean purgeLikes, CallPagerFragment fragment) {
        // Returns without doing anything, and without resetting the flags, if the database is not
        // open.
        DBHelper db = DBHelper.getInstance();
        if (db == null) return;
        if (purgeLikes) {
            db.purgeLikeTable(new UserSaveCallback(this, fragment));
            // If the app got busy during the purge, both flags are reset and the task is reposted
            // 30 s later; mHandler's main looper lets this be called from the worker thread.
            if (!isIdleForDbWork(fragment)) {
                sLikePurgeStarted = false;
                sDbIndexStarted = false;
                mHandler.postDelayed(mDbIndexTask, DB_INDEX_RETRY_MS);
                return;
            }
        }
        // Reached when no purge was needed or the app was still idle after it.
        db.ensureIndexes();
    }

    /**
     * Sends ACCEPT to the server. On success it updates the relation and the friend row (status
     * NORMAL), sends the friend an XMPP message built from the accept text in the friend's
     * language, rebuilds the user-list row by removing and re-adding it, and shows a toast. On
     * failure FriendCleaner gets the status and body.
     */
    private void acceptFriendRequestNow(UserInfo which, DialogInterface dialog, int whichBtn) {
        RequestParams params = new RequestParams();
        params.add("friendRequestStatusCode", ArgoConstants.FriendRequestSubType.ACCEPT.name());

        ApiHelper.getInstance().responseAddFriend(which.getUserCallNumber(), params, new CallbackHandler(getApplicationContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DBHelper.getInstance().updateFriendRelation(which.getUserCallNumber(), ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());
                {
                    FriendItem temp = DBHelper.getInstance().getFriendUser(which.getUserCallNumber());
                    if (temp != null) {
                        temp.setFriendStatusCode("NORMAL");
                        DBHelper.getInstance().updateFriendUser(temp);
                    }
                }
                // The message carries the current user's name, while the text comes from resources
                // for the friend's language code.
                Object[] format_args = new Object[1];
                format_args[0] = ArgoConstants.MY_USER_INFO.getUserName();

                String msg = String.format(
                    Utils.getLocalizedResources(getApplicationContext(), Utils.safeLocale(which.getLanguageCode())).getString(R.string.LN_FRIEND_RECV_ACCEPT),
                    format_args
                );

                ChatXMPP.getInstance().sendFriendRelationMsg(which.getUserCallNumber(), msg, ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());
                HashMap<String, Object> map = new HashMap<>();
                map.put("userCallNumber", which.getUserCallNumber());
                sendMessageToFragment(USER_LIST_FRAGMENT, FragmentMessage.REMOVE_USER, map);
                sendMessageToFragment(USER_LIST_FRAGMENT, FragmentMessage.ADD_USER, map);
                Utils.showSimpleToast(getApplicationContext(), String.format(getString(R.string.LN_FRIEND_ACCEPT_FRIEND), which.getUserName()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                FriendCleaner.onFriendApiFailure(which.getUserCallNumber(), statusCode, responseBody);
            }
        });
    }

    private static void lambdaNoOpFriendRequestClick(DialogInterface dialog, int whichBtn) { }

    private static void lambdaNoOpConfirmClick(DialogInterface dialog, int whichBtn) { }


    /**
     * Sends IGNORE to the server; on success it stores the relation and removes the user from the
     * list. On failure FriendCleaner gets the status and body.
     */
    private void ignoreFriendRequestNow(UserInfo which, DialogInterface dialog, int whichBtn) {
        RequestParams params = new RequestParams();
        params.add("friendRequestStatusCode", ArgoConstants.FriendRequestSubType.IGNORE.name());
        ApiHelper.getInstance().responseAddFriend(which.getUserCallNumber(), params, new CallbackHandler(getApplicationContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DBHelper.getInstance().updateFriendRelation(which.getUserCallNumber(), ArgoConstants.FriendRequestSubType.IGNORE.ordinal());
                HashMap<String, Object> map = new HashMap<>();
                map.put("userCallNumber", which.getUserCallNumber());
                sendMessageToFragment(USER_LIST_FRAGMENT, FragmentMessage.REMOVE_USER, map); //user리스트에서 지움
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                FriendCleaner.onFriendApiFailure(which.getUserCallNumber(), statusCode, responseBody);
            }
        });
    }

    /**
     * Counts as known only when the sender is in both the user table and the friend table; with no
     * database it returns false.
     */
    private static Boolean lambdaIsKnownFriend(String senderLower) {
        com.zendaza.argo.Utils.DBHelper db = com.zendaza.argo.Utils.DBHelper.getInstance();
        if (db == null) return false;
        return db.getUser(senderLower) != null
                && db.getFriendUser(senderLower) != null;
    }

    /**
     * Opens the chat only for a TRUE result while the activity is alive; a null or false result
     * does nothing. The room's close or exit result comes back through onActivityResult.
     */
    private void openChatFromNotificationNow(String senderLower, Boolean known) {
        if (!Boolean.TRUE.equals(known) || isFinishing() || isDestroyed()) return;
        Intent intent = new Intent(this, ChatDialogActivity.class);
        intent.putExtra("userCallNumber", senderLower);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, REQUEST_CHAT_ROOM);
    }


    /**
     * Returns true in every case, including when no database is open, so the logout chain goes on
     * to the login screen.
     */
    private static Boolean lambdaDropAllTables() {
        DBHelper db = DBHelper.getInstance();
        if (db != null) db.dropAllTable();
        return true;
    }

    private void handleLogoutFinished(Boolean ready) {
        startLoginActivityAfterLogout();
    }

    /**
     * From a finishing or destroyed activity, the login screen is started from the application
     * context with FLAG_ACTIVITY_NEW_TASK, which a non-activity context requires. Otherwise it
     * starts normally and this activity finishes.
     */
    private void startLoginActivityAfterLogout() {
        Intent intent = new Intent(this, LoginActivity.class);
        if (isFinishing() || isDestroyed()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends the main-ready success event once per instance with the launch retry total and elapsed
     * time, marks first-run state, logs the first-main event, and then opens any pending
     * notification target.
     */
    private void onMainFirstLoadingDone() {
        if (mMainReadySent) return;
        mMainReadySent = true;
        // Example: created at 5,000 ms and loading done at 8,200 ms on the elapsedRealtime clock
        // gives 3,200 ms.
        long elapsedMs = android.os.SystemClock.elapsedRealtime() - mMainCreatedAt;
        com.zendaza.argo.Manager.MarketingEvents.mainReady("success", null, getLaunchRetryTotal(), elapsedMs);
        com.zendaza.argo.Manager.FirstRunState.markMainReady();
        String searchUserNumber = ArgoConstants.MY_CALL_NUMBER;
        String loginType = Utils.getSharedPrefString(getString(R.string.pref_login_type));
        com.zendaza.argo.Manager.MarketingEvents.mainFirst(this, searchUserNumber,
                com.zendaza.argo.Manager.MarketingEvents.methodOf(loginType));

        openFromNotification();
    }

    /**
     * Skipped while finishing or destroyed, or when first-run state defers the prompt at launch.
     * PermissionPrompts.takeNotification decides whether to ask at all.
     */
    private void requestNotificationPermissionOnce() {
        if (isFinishing() || isDestroyed()) return;
        if (FirstRunState.deferNotificationAtLaunch(ArgoConstants.MY_CALL_NUMBER)) return;
        if (PermissionPrompts.takeNotification(this)) {
            requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
        }
    }

    /**
     * Returns the user row and profile image bytes for the toast, or null when the database is not
     * open.
     */
    static Object[] loadToastData(String userCallNumber) {
        com.zendaza.argo.Utils.DBHelper db = com.zendaza.argo.Utils.DBHelper.getInstance();
        if (db == null) return null;
        return new Object[]{db.getUser(userCallNumber), db.getUserProfileImg(userCallNumber)};
    }

    /**
     * Does nothing until the user info is loaded. It shows the default picture first and replaces
     * it when the cached thumbnail arrives through selector 10. Name, token count from preferences
     * and like count are set directly.
     */
    private void getMyStatus() {
        if (ArgoConstants.MY_USER_INFO == null)
            return;

        main_drawer_my_image.setImageDrawable(getResources().getDrawable(R.drawable.img_profile_me));
        ProfileImageCache.getThumb(ArgoConstants.MY_CALL_NUMBER, new MainListenerAdapter(this, 10));
        main_drawer_name_tv.setText(ArgoConstants.MY_USER_INFO.getUserName());
        int token = Utils.getSharedPrefInt(getString(R.string.pref_remain_token));
        String tokenStr = "" + token;
        main_drawer_coin_tv.setText(tokenStr);
        main_drawer_like_tv.setText(ArgoConstants.MY_USER_INFO.getLikeItCount());
    }

    /**
     * Ignores empty or missing bytes, and late callbacks after the activity has gone; a failed
     * decode leaves the default picture.
     */
    private void applyMyThumbnail(byte[] thumbBytes) {
        if (isFinishing() || isDestroyed() || thumbBytes == null || thumbBytes.length == 0) return;
        Bitmap bitmap = Utils.createThumbnail(thumbBytes);
        if (bitmap != null) {
            main_drawer_my_image.setImageBitmap(bitmap);
        }
    }

    /**
     * Asks for confirmation; only the confirm button (MainDialogClickListener selector 1) deletes
     * anything.
     */
    public void deleteCallHistory() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.LN_CONFIRM), new MainDialogClickListener(this, 1));
        builder.setNegativeButton(getString(R.string.LN_CANCEL), new MainConfirmClickListener(0));
        builder.setMessage(getString(R.string.LN_SETTING_MESSAGE_DELETE_QUESTION));
        builder.create().show();
    }

    /**
     * Deletes all history rows, then tells the history fragment to clear its list.
     */
    private void confirmDeleteCallHistoryNow(DialogInterface unused, int which) {
        Utils.showSimpleToast(this, R.string.LN_SETTING_DELETE_RESULT);
        DBHelper.getInstance().deleteAllHistoryUser();
        sendMessageToFragment(HISTORY_FRAGMENT, FragmentMessage.DELETE_ALL_HISTORY, null);
    }

    /**
     * Runs at most once per instance. It drops pending chats and turns off auto login. With
     * removeData it wipes the cache and preferences, keeping the login email only for normal login
     * and storing an empty string otherwise, then drops all tables on DbExecutor before opening
     * the login screen. Without removeData it opens the login screen at once.
     */
    public void logout(boolean removeData) {
        CustomLog.d("MainActivity", "logout : removeData=" + removeData);
        if (mLogoutInProgress) {
            CustomLog.d("MainActivity", "logout: already in progress");
            return;
        }
        mLogoutInProgress = true;

        ChatXMPP.getInstance().clearPendingChats("logout");
        Utils.putSharedPrefBoolean("AutoLogin", false);

        if (removeData) {
            DataCash.getInstance().removeAllData();
            // Stays empty for other login types, so the write below stores an empty email for
            // them.
            String loginEmail = "";
            if ("TYPE_NORMAL".equals(ArgoConstants.LOGIN_TYPE))
                loginEmail = Utils.getSharedPrefString("loginEmail");
            Utils.deletePrefData();
            Utils.putSharedPrefString("loginEmail", loginEmail);
        }

        // Sets the camera facing value back to 1 for the next login.
        ArgoConstants.CURRENT_CAMERA_FACING = 1;
        ArgoConstants.getArgoStateMgr().setLogout(); //로그아웃상태로 변경
        if (removeData) {
            DbExecutor.query(new MainValueCallable(1), new MainListenerAdapter(this, 8));
        } else {
            startLoginActivityAfterLogout();
        }
    }

    /**
     * Sends the message to the foreground activity's base handler when that activity is a
     * BaseActivity, so the direct-call notice is handled by the screen in view; otherwise this
     * activity's own handler gets it.
     */
    final void sendDirectCallMessage(android.os.Message msg) {
        Activity actv = GlobalApplication.getCurrentActivity();
        if (actv instanceof BaseActivity) {
            ((BaseActivity) actv).mBaseHandler.sendMessage(msg);
        } else {
            mBaseHandler.sendMessage(msg);
        }
    }

    /**
     * Sends a cancel event only when loading started and no ready event was sent. The stage is the
     * first pending command, lowercased, with "server" reported as "server_info"; with no pending
     * command it is null.
     */
    private void sendMainReadyCancelIfPending() {
        if (mMainReadySent || !mMainLoadingStarted) return;
        mMainReadySent = true;
        String stage = mCmd_1.isEmpty()
                ? null
                : AsciiCase.lower(mCmd_1.get(0));
        if ("server".equals(stage)) stage = "server_info";
        long elapsedMs = android.os.SystemClock.elapsedRealtime() - mMainCreatedAt;
        com.zendaza.argo.Manager.MarketingEvents.mainReady("cancel", stage, getLaunchRetryTotal(), elapsedMs);
    }

    /**
     * Shows nothing while an update is required or when the response is null.
     */
    final void showNotice(String response) {
        if (UpdateCenter.get().isUpdateRequired()) return;
        if (response != null) {
            NoticeDialog dialog = new NoticeDialog(MainActivity.this);
            dialog.setHtmlData(response);
            dialog.show();
        }
    }

    /**
     * Sends the app's language code; only on success is it stored on the user object and in the
     * database.
     */
    private void updateLanguageCode() {
        CustomLog.d("MainActivity", "updateLanguageCode");
        RequestParams params = new RequestParams();
        params.put("languageCode", ArgoConstants.LANGUAGE_CODE);
        ApiHelper.getInstance().updateUserInfo(params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ArgoConstants.MY_USER_INFO.setLanguageCode(ArgoConstants.LANGUAGE_CODE);
                DBHelper.getInstance().updateUser(ArgoConstants.MY_CALL_NUMBER, ArgoConstants.MY_USER_INFO);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }

        });
    }

    /**
     * For hosts, reads "checkCycle" and "checkTime" as comma-separated low and high values and
     * passes them to the call page. Low is at least 1 and high at least low. Example: "0,5" gives
     * 1 and 5; "9,3" gives 9 and 9; "7" gives 7 and 7. A value that is not a number throws,
     * leaving the fields set up to that point, and the screenshot reset is skipped.
     */
    public void getHostOption() {

        if (!ArgoConstants.amIHost())
            return;

        ApiHelper.getInstance().getHostOption(new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(result);

                    String checkCycleStr = json.getString("checkCycle");
                    String checkTimeStr = json.getString("checkTime");

                    String[] cycleStrs = checkCycleStr.split(",");
                    String[] timeStrs = checkTimeStr.split(",");

                    CallPagerFragment fragment = (CallPagerFragment) mSectionsPagerAdapter.getItem(3);

                    if (cycleStrs != null) {
                        if (cycleStrs.length > 0) {
                            fragment.setCheckCycleLow(Math.max(Integer.parseInt(cycleStrs[0]), 1));
                        }
                        if (cycleStrs.length > 1) {
                            fragment.setCheckCycleHigh(Math.max(Integer.parseInt(cycleStrs[1]), fragment.getCheckCycleLow()));
                        } else {
                            fragment.setCheckCycleHigh(fragment.getCheckCycleLow());
                        }
                    }

                    if (timeStrs != null) {
                        if (timeStrs.length > 0) {
                            fragment.setCheckTimeLow(Math.max(Integer.parseInt(timeStrs[0]), 1));
                        }
                        if (timeStrs.length > 1) {
                            fragment.setCheckTimeHigh(Math.max(Integer.parseInt(timeStrs[1]), fragment.getCheckTimeLow()));
                        } else {
                            fragment.setCheckTimeHigh(fragment.getCheckTimeLow());
                        }
                    }
                    // Applied after the new ranges are in place.
                    fragment.resetHostScreenShot();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same timestamp as the onResume throttle but with a 60 s window. Example: a resume
     * check at 0 s and a return to preview at 30 s gives 30,000, below 60,000, so no second
     * lookup.
     */
    public void checkMyInfoStateOnReturnToPreview() {
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - lastMyInfoCheckMs < PREVIEW_RETURN_CHECK_THROTTLE_MS) return;
        lastMyInfoCheckMs = now;
        checkMyInfoState();
    }

    /**
     * Time on the elapsedRealtime clock of the last my-info lookup; 0 lets the first check pass.
     */
    private long lastMyInfoCheckMs = 0;

    /**
     * Looks up the user's info again with both flags false; selector 0 of the adapter carries the
     * result to handleMyInfoChecked.
     */
    final void checkMyInfoState() {
        cmd1_2_lookupMyInfo(new MainListenerAdapter(this, 0), false, false);
    }

    final void checkMyInfoStateThrottled() {
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - lastMyInfoCheckMs < MY_INFO_CHECK_THROTTLE_MS) return;
        lastMyInfoCheckMs = now;
        checkMyInfoState();
    }

    /**
     * True refreshes the preview's user info. Otherwise a LEAVE status logs the user out of
     * Facebook, marks logged out, sends a STOP report to the call page and shows the block dialog;
     * any other status goes to SanctionCenter.onBlockedDetected.
     */
    private void handleMyInfoChecked(boolean isLogoutedSubject) {

        if (isLogoutedSubject) {
            sendMessageToFragment(CALL_PAGER_FRAGMENT, FragmentMessage.PREVIEW_UPDATE_MY_INFO, null);
        }
        else{
            if("LEAVE".equals(ArgoConstants.MY_USER_INFO.getUserStatus()))
            {
                Utils.facebookLogout(this);
                Utils.setLogOut(true);
                HashMap<String, Object> map = new HashMap<>();
                map.put("report_suspend_type", "STOP");
                sendMessageToFragment(CALL_PAGER_FRAGMENT, FragmentMessage.REPORT_MSG, map);
                showAccountBlockDialog();
            }
            else
                SanctionCenter.get().onBlockedDetected();
        }
    }

    /**
     * The response goes to ProfileChangesCallback, which is given this activity.
     */
    private void checkProfileChanges() {

        ApiHelper.getInstance().checkProfileChanges(new ProfileChangesCallback(this, this));
    }

    /**
     * After the server records the check, both list fragments refresh that user's profile.
     */
    final void notifyProfileCheckDone(String userCallNumber) {

        CustomLog.d(TAG, "notifyProfileCheckDone");

        ApiHelper.getInstance().notifyProfileCheckDone(userCallNumber, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("userCallNumber", userCallNumber);
                sendMessageToFragment(USER_LIST_FRAGMENT, FragmentMessage.REFRESH_PROFILE, map);
                sendMessageToFragment(CHAT_FRAGMENT, FragmentMessage.REFRESH_PROFILE, map);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable arg3) {
                super.onFailure(statusCode, headers, response, arg3);
            }
        });
    }

    /**
     * Writes the preference only when the value changes, so repeated page selections cost nothing.
     */
    private void saveLastMsgFriendSubTab(int sub) {
        if (mLastMsgFriendSubTab == sub) return;
        mLastMsgFriendSubTab = sub;
        Utils.putSharedPrefInt(getString(R.string.pref_guroja_last_subtab_key), sub);
    }

    /**
     * Reports app start (useType 1) or end (useType 0). The end report adds the uuid returned by
     * an earlier report and removes it from the cache, so it is sent only once. Only start reports
     * pass appUseStatus on to UpdateCenter.
     */
    final void sendAppUseHistory(boolean isEndWork) {
        CustomLog.e(TAG, "sendAppUseHistory, " + isEndWork);

        RequestParams params = new RequestParams();
        params.put("userCallNumber", ArgoConstants.MY_CALL_NUMBER);
        params.put("useType", isEndWork ? 0 : 1);

        if (isEndWork && DataCash.getInstance().isDataInserted("uuid")) {
            params.put("uuid", (String) DataCash.getInstance().getAndRemove("uuid"));
        }

        params.put("appType", ArgoConstants.APP_TYPE);
        params.add("osType", "ANDROID");
        params.add("appVersion", "4.3.2aA");

        ApiHelper.getInstance().sendAppUseHistory(params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                CustomLog.e(TAG, "Appuse log : " + result);
                try {
                    JSONObject resObj = new JSONObject(result);
                    if (resObj.has("uuid")) {
                        DataCash.getInstance().put("uuid", resObj.getString("uuid"));
                    }
                    if (resObj.has("appUseStatus") && !isEndWork) {
                        UpdateCenter.get().onServerStatus(resObj.getString("appUseStatus"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                super.onFailure(statusCode, headers, errorResponse, e);
            }
        });
    }

    /**
     * Looks up the sender and hands the request to the call page only while it is matching;
     * otherwise the message is dropped.
     */
    final void receivePrivateChat(String userCallNumber, final String msg, final boolean isDelay) {

        ApiHelper.getInstance().lookupUserInfo(userCallNumber, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);

                try {
                    UserInfo userInfo = Utils.parseJsonData(result, UserInfo.class);

                    if (((CallPagerFragment) mSectionsPagerAdapter.getItem(3)).isMatching()) {
                        HashMap<String, Object> param = new HashMap<>();
                        param.put("userInfo", userInfo);
                        param.put("msg", msg);
                        sendMessageToFragment(CALL_PAGER_FRAGMENT, FragmentMessage.RECEIVE_PRIVAE_CHAT_REQUEST, param);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable t) {
                super.onFailure(statusCode, headers, response, t);
            }

        });

    }

    /**
     * Maps a logical code to its page and calls onMessage on it. Since getItem creates fragments
     * it does not hold, a message can create a page that was not built yet. Unknown codes are
     * ignored.
     */
    public void sendMessageToFragment(int fragmentCode, FragmentMessage msg, HashMap<String, Object> param) {
        switch (fragmentCode) {
            case USER_LIST_FRAGMENT:
                // USER_LIST_FRAGMENT and CHAT_FRAGMENT swap positions under Guroja, matching the
                // page order in getItem.
                if (ArgoConstants.isGuroja) {
                    ((FragmentLifeCycle) mSectionsPagerAdapter.getItem(1)).onMessage(msg, param);
                } else {
                    ((FragmentLifeCycle) mSectionsPagerAdapter.getItem(0)).onMessage(msg, param);
                }
                break;

            case CHAT_FRAGMENT:
                if (ArgoConstants.isGuroja) {
                    ((FragmentLifeCycle) mSectionsPagerAdapter.getItem(0)).onMessage(msg, param);
                } else {
                    ((FragmentLifeCycle) mSectionsPagerAdapter.getItem(1)).onMessage(msg, param);
                }
                break;

            case HISTORY_FRAGMENT:
                ((FragmentLifeCycle) mSectionsPagerAdapter.getItem(2)).onMessage(msg, param);
                break;

            case CALL_PAGER_FRAGMENT:
                ((FragmentLifeCycle) mSectionsPagerAdapter.getItem(3)).onMessage(msg, param);
                break;

            case SETTING_FRAGMENT:
                ((FragmentLifeCycle) mSectionsPagerAdapter.getItem(4)).onMessage(msg, param);
                break;
        }
    }

    /**
     * Downloads by fileUUID and saves into the image folder for mimeType 11, or the content folder
     * otherwise, but only when the name resolves inside that folder. It delivers the file to the
     * open chat when the sender matches, otherwise through notifyRecvMessage. A 404 retries
     * through the old server using the "uuid" value.
     */
    final void fileDownload(final HashMap<String, String> values) {

        HashMap<String, String> params = new HashMap<>();
        params.put("fileUUID", values.get("fileUUID"));
        FileTransferHelper.getInstance().fileDownload(params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String senderNumber = values.get("userCallNumber");
                String fileName = values.get("fileUUID");
                boolean reserve = values.get("isDelayed").equals("true");

                int mimeType = Integer.parseInt(values.get("mimeType"));
                String targetDir = (mimeType == 11) ? ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH : ArgoConstants.CONTENT_DOWNLOAD_PATH;
                // Rejected names are logged and the file is not written.
                if (!isFileInsideFolder(targetDir, fileName)) {
                    CustomLog.w(TAG, "fileDownload: rejected file name " + fileName);
                    return;
                }
                if (mimeType == 11) {
                    Utils.createDirectoryAndSaveFile(responseBody, ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH, fileName);
                } else {
                    Utils.createDirectoryAndSaveFile(responseBody, ArgoConstants.CONTENT_DOWNLOAD_PATH, fileName);
                }

                if (chattingListener != null && chattingListener.getUserCallNumber().equals(senderNumber)) {
                    chattingListener.recvFile(senderNumber, fileName, mimeType);
                } else if (chattingListener != null && chattingListener.getUserCallNumber().equals(senderNumber)) {
                    //self message
                } else {
                    //out of chatting room recv message
                    notifyRecvMessage(senderNumber, fileName, mimeType, reserve);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable arg3) {
                super.onFailure(statusCode, headers, response, arg3);
                if (statusCode == 404) {//Resource not found
                    fileDownloadOldServer(values);
                }

            }
        });
    }

    /**
     * Same flow as fileDownload, but it downloads by the "uuid" entry and also uses it as the
     * saved file name.
     */
    private void fileDownloadOldServer(final HashMap<String, String> values) {

        String uuid = values.get("uuid");
        FileTransferHelper.getInstance().fileDownloadOldServer(uuid, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String senderNumber = values.get("userCallNumber");
                String fileName = values.get("uuid");
                boolean reserver = values.get("isDelayed").equals("true");

                int mimeType = Integer.parseInt(values.get("mimeType"));
                String targetDir = (mimeType == 11) ? ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH : ArgoConstants.CONTENT_DOWNLOAD_PATH;
                if (!isFileInsideFolder(targetDir, fileName)) {
                    CustomLog.w(TAG, "fileDownloadOldServer: rejected file name " + fileName);
                    return;
                }
                if (mimeType == 11) {
                    Utils.createDirectoryAndSaveFile(responseBody, ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH, fileName);
                } else {
                    Utils.createDirectoryAndSaveFile(responseBody, ArgoConstants.CONTENT_DOWNLOAD_PATH, fileName);
                }

                if (chattingListener != null && chattingListener.getUserCallNumber().equals(senderNumber)) {
                    chattingListener.recvFile(senderNumber, fileName, mimeType);
                } else if (chattingListener != null && chattingListener.getUserCallNumber().equals(senderNumber)) {
                    //self message
                } else {
                    //out of chatting room recv message
                    notifyRecvMessage(senderNumber, fileName, mimeType, reserver);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable arg3) {
                super.onFailure(statusCode, headers, response, arg3);

            }
        });
    }

    /**
     * Resolves both paths to canonical form and checks that the target starts with the base path
     * plus a separator. Example: base "/data/img" and name "../x" give "/data/x", which does not
     * start with "/data/img/", so false. The trailing separator also rejects a sibling such as
     * "/data/img2". Null or empty names and I/O errors give false.
     */
    private static boolean isFileInsideFolder(String baseDir, String fileName) {
        if (fileName == null || fileName.isEmpty()) return false;
        try {
            File base = new File(baseDir == null ? "" : baseDir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            String basePath = base.getPath();
            // Adds a separator only when missing, so a base that already ends with one is not
            // doubled.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Moves the alarm to the UI thread, because download callbacks may run elsewhere and the alarm
     * touches views and the toast.
     */
    final void notifyRecvMessage(String senderNumber, String fileName, int mimeType, boolean reserver) {

        runOnUiThread(() -> showRecvMessageAlarm(fileName, mimeType, senderNumber, reserver));

    }

    private void showRecvMessageAlarm(String msg, int mimeType, String senderNumber, boolean isDelayed) {
        if (!isIgnoredAlarm()) {
            if (mimeType == 10) {
                if (msg.contains("\u11a0")) {
                    msg = msg.substring(msg.lastIndexOf("\u11a0") + 1, msg.length());
                }
            } else if (mimeType == 14) {
                // Fixed literal used as the preview text for this type.
                msg = "\ud30c\uc77c";
            } else if (mimeType == 11) {
                msg = getString(R.string.LN_CHAT_ATTACH_PHOTO);
            }
            FriendItem friend = DBHelper.getInstance().getJoinedFriendUser(senderNumber);
            CustomLog.d("MainActivity", "notifyRecvMessage : " + friend);
            if (friend != null) {
                String friendStatusCode = friend.getFriendStatusCode();
                boolean isFriend = "NORMAL".equals(friendStatusCode) || "FAVORITES".equals(friendStatusCode)
                        || "HIDE".equals(friendStatusCode);
                boolean argoTeam = ArgoConstants.isArgoTeam(senderNumber);
                // A direct call in progress counts as busy; if there is none, the call page's
                // matching state is checked.
                boolean isBusy = DirectCallBridgeManger.directCallListener != null;
                if (!isBusy) {
                    CallPagerFragment callPager = (CallPagerFragment) mSectionsPagerAdapter.getItem(3);
                    isBusy = callPager != null && callPager.isMatching();
                }
                // getAlarm is compared to the string "true", so any other value turns off toasts
                // for that friend.
                if ((isFriend || argoTeam || isBusy) && friend.getAlarm().equals("true") && !isDelayed) {
                    showCustomToast(senderNumber, msg, friend.getFriendUser().getGenderCode(), 500);
                }
            }
        }
        Message message = new Message();
        message.what = REFRESH_CHAT_FRAGMENT;
        message.obj = senderNumber;
        mHandler.sendMessage(message);
    }

    /**
     * Hops to the UI thread; MainDeferredRunnable selector 3 carries the reason along.
     */
    public void requestXmppReconnect(String reason) {
        runOnUiThread(new MainDeferredRunnable(3, this, reason));
    }

    /**
     * Does nothing before the first initChatXmpp has set xmpp.
     */
    private void reconnectIfXmppReady(String reason) {
        if (xmpp != null) {
            ensureXmppConnected(reason);
        }
    }

    /**
     * Reconnects only for the live, non-finishing instance while the home key flag is clear, and
     * only when the client is neither authenticated nor connecting.
     */
    final void ensureXmppConnected(String caller) {
        if (isFinishing() || isDestroyed() || getThis() != this || isHomeKeyPressed) return;
        if (xmpp != null && xmpp.isAuthenticatedOrConnecting()) return;
        CustomLog.d(CHAT_TAG, "ensureXmppConnected: " + caller);
        initChatXmpp();
    }

    /**
     * SmackReceiver gets this activity; onDestroy sets the field to null after unregistering.
     */
    private BroadcastReceiver mBroadCastReceiver = new SmackReceiver(this);

    /**
     * Needs a stored login email containing "@". Without one, it logs out and sends a STOP report
     * to the call page, with the leave message when the email is empty and the retry message
     * otherwise. The chat password is the part before the last "@". If the client is already on
     * the same account and connected or connecting, the connection is kept.
     */
    private void initChatXmpp() {
        if (isFinishing() || isDestroyed() || getThis() != this) return;
        String loginEmail = Utils.getSharedPrefString("loginEmail");
        if (StringUtils.isNullOrEmpty(loginEmail) || loginEmail.lastIndexOf("@") == -1) {
            Utils.facebookLogout(this);
            Utils.setLogOut(true);

            HashMap<String, Object> map = new HashMap<>();
            map.put("report_suspend_type", "STOP");
            map.put("report_suspend_message", getString((StringUtils.isNullOrEmpty(loginEmail)? R.string.LN_FRIEND_LEAVE_USER: R.string.LN_RETRY)));
            sendMessageToFragment(CALL_PAGER_FRAGMENT, FragmentMessage.REPORT_MSG, map);
            return;
        }

        String id = ArgoConstants.MY_CALL_NUMBER;
        String password = loginEmail.substring(0, loginEmail.lastIndexOf("@"));
        CustomLog.i(CHAT_TAG, "onStartCommand, " + id);
        ArgoConstants.CHAT_PASSWORD = password;
        xmpp = ChatXMPP.getInstance();
        xmpp.addChatListener(chatListener);
        // The shared client's context now points at this instance; a later instance sets it again.
        xmpp.mContext = this;
        // Without this check each call would call init and open a new connection.
        if (xmpp.isSameAccount(id, password) && xmpp.isAuthenticatedOrConnecting()) {
            CustomLog.d(CHAT_TAG, "initChatXmpp: already logged in or connecting \u2014 keep connection");
            return;
        }
        xmpp.init(id, password);
        connectXmpp();
    }

    private final ChatXMPP.ChatListener chatListener = new MainChatListener(this);

    /**
     * The increment is done on DbExecutor; selector 6 of the adapter brings the new count back to
     * handleLikeItUpdated.
     */
    final void recvLikeIt() {
        DbExecutor.query(new MainValueCallable(0), new MainListenerAdapter(this, 6));
    }

    /**
     * A null count, from a missing row or blank value, leaves everything unchanged.
     */
    private void handleLikeItUpdated(Integer updatedCount) {
        if (updatedCount == null || isFinishing() || isDestroyed()) return;
        if (ArgoConstants.MY_USER_INFO != null) {
            ArgoConstants.MY_USER_INFO.setLikeItCount(Integer.toString(updatedCount));
        }
        sendMessageToFragment(CALL_PAGER_FRAGMENT, FragmentMessage.UPDATE_LIKEIT, null);
    }

    /**
     * Reads the stored like count, adds one and writes it back. Example: "41" becomes 42, which is
     * stored and returned. A blank or missing value gives null; a value that is not a number
     * throws NumberFormatException, which is not caught here.
     */
    static Integer incrementMyLikeCount() {
        DBHelper db = DBHelper.getInstance();
        if (db == null) return null;
        UserInfo user = db.getUser(ArgoConstants.MY_CALL_NUMBER);
        if (user == null) return null;

        String temp = user.getLikeItCount();
        CustomLog.v(CHAT_TAG, "onLikeItRecved, temp : " + temp);
        if (temp == null || temp.trim().equals("")) return null;

        int likeItCnt = Integer.parseInt(temp);
        ++likeItCnt;
        user.setLikeItCount(Integer.toString(likeItCnt));
        db.updateUser(ArgoConstants.MY_CALL_NUMBER, user);
        return likeItCnt;
    }

    private void updateTokenPreview() {
        sendMessageToFragment(CALL_PAGER_FRAGMENT, FragmentMessage.PREVIEW_UPDATE_TOKEN, null);
    }

    /**
     * With checkMyInfo, also makes sure chat is connected and checks the user info again; the
     * recommended users are always refreshed, and host info too for hosts.
     */
    final void updateSessionAndInfo(boolean checkMyInfo) {
        if (checkMyInfo) {
            ensureXmppConnected("refresh");
            checkMyInfoState();
        }

        getRecommendUserList(null);

        if (ArgoConstants.amIHost()) {
            lookupRecommendVideoHostInfo(null);
        }
    }

    /**
     * Selects the chat-list bottom tab, highlights the given top tab and moves to page 1 without
     * animation.
     */
    private void showFriendsTab(View view) {
        setTabSelected(R.id.main_tab_chatlist);

        setTopSelected(view.getId());
        mViewPager.setCurrentItem(1, false);
        checkProfileChanges();
    }

    private void onMessageTab(View view) {
        setTopSelected(view.getId());
        mViewPager.setCurrentItem(0, false);
        checkProfileChanges();
    }

    /**
     * Under Guroja this returns to the remembered sub-tab page, 0 or 1; otherwise page 1.
     */
    private void onFriendTab(View view) {
        setTabSelected(view.getId());

        if (ArgoConstants.isGuroja) {
            mViewPager.setCurrentItem(mLastMsgFriendSubTab, false);
        } else {
            mViewPager.setCurrentItem(1, false);
        }
        checkProfileChanges();
    }

    private void onChatTab(View view) {
        setTabSelected(view.getId());
        if (ArgoConstants.isGuroja) {
            mViewPager.setCurrentItem(1, false);
        } else {
            mViewPager.setCurrentItem(0, false);
        }
        checkProfileChanges();
    }

    /**
     * Moves to page 2.
     */
    private void onUserListTab(View view) {
        setTabSelected(view.getId());
        mViewPager.setCurrentItem(2, false);
    }

    public void movePreviewPage() {
        setTabSelected(R.id.main_tab_callpager);
        mViewPager.setCurrentItem(3, false);
    }

    private void onCallTab(View view) {
        movePreviewPage();
    }

    /**
     * Moves to page 4.
     */
    private void onHistoryTab(View view) {
        setTabSelected(view.getId());
        mViewPager.setCurrentItem(4, false);
    }

    /**
     * True when the pager does not exist yet as well as when page 3 is shown.
     */
    public boolean isCallTabSelected() {
        return mViewPager == null || mViewPager.getCurrentItem() == 3;
    }

    /**
     * Hiding the bottom bar also hides the top bar, but showing it leaves the top bar as it is.
     */
    public void setTabVisibility(boolean visibility) {

        if (visibility) {
            findViewById(R.id.main_bottom_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.main_bottom_layout).setVisibility(View.GONE);
            setTopVisibility(false);
        }
    }

    public void setTopVisibility(boolean visibility) {

        if (visibility) {
            findViewById(R.id.main_top_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.main_top_layout_shadow).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.main_top_layout).setVisibility(View.GONE);
            findViewById(R.id.main_top_layout_shadow).setVisibility(View.GONE);
        }
    }

    /**
     * Clears all five bottom tabs and selects only the given one.
     */
    private void setTabSelected(int id) {

        findViewById(R.id.main_tab_userlist).setSelected(false);
        findViewById(R.id.main_tab_chatlist).setSelected(false);
        findViewById(R.id.main_tab_historylist).setSelected(false);
        findViewById(R.id.main_tab_callpager).setSelected(false);
        findViewById(R.id.main_tab_setting).setSelected(false);

        findViewById(id).setSelected(true);
    }

    private void setTopSelected(int id) {
        findViewById(R.id.main_top_tab_message).setSelected(false);
        findViewById(R.id.main_top_tab_friend).setSelected(false);

        findViewById(id).setSelected(true);
    }

    /**
     * Saves the cached report lists to preferences as JSON so they outlast the in-memory cache; a
     * missing list leaves its stored value untouched.
     */
    @Override
    public void savePrefrence() {
        CustomLog.e(TAG, "savePref");
        super.savePrefrence();

        HashMap<String, String> userList = (HashMap<String, String>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_REPORT_USER_LIST);
        if (userList != null) {
            Utils.putSharedPrefString(getString(R.string.pref_report_user_list), new com.google.gson.Gson().toJson(userList));
        }

        HashMap<String, String> rvUserList = (HashMap<String, String>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_REPORT_USER_LIST);
        if (rvUserList != null) {
            Utils.putSharedPrefString(getString(R.string.pref_recommend_video_report_user_list), new com.google.gson.Gson().toJson(rvUserList));
        }
    }

    /**
     * Removes a pending reconnect first so a scheduled one does not start a second connect.
     */
    public void connectXmpp() {
        CustomLog.d(CHAT_TAG, "connectXmpp");
        mHandler.removeMessages(XMPP_RECONNECT);

        if (xmpp != null) {
            xmpp.connectConnection();
        }
    }

    /**
     * Counts quick reconnects used; reconnectXmpp increments it only while shortening is possible.
     */
    final AtomicInteger xmppQuickReconnectCount = new AtomicInteger();

    /**
     * Replaces any pending reconnect with one after term seconds. When term is above 2 and the app
     * is in the foreground, the first 3 attempts use 2 s. Example: with term 30, the counter reads
     * 0, 1 and 2 on the first three calls, each using 2 s; the fourth uses 30 s. The && order
     * means the counter only grows when the first two conditions hold.
     */
    public void reconnectXmpp(int term) {
        if (isFinishing() || isHomeKeyPressed) return;
        if (term > XMPP_QUICK_RECONNECT_DELAY && GlobalApplication.isAppInForeground()
                && xmppQuickReconnectCount.getAndIncrement() < XMPP_QUICK_RECONNECT_MAX) {
            term = XMPP_QUICK_RECONNECT_DELAY;
        }
        CustomLog.d(CHAT_TAG, "reconnectXmpp " + term + "s");
        mHandler.removeMessages(XMPP_RECONNECT);

        Message msg = new Message();
        msg.what = XMPP_RECONNECT;
        mHandler.sendMessageDelayed(msg, term * 1000);
    }

    /**
     * Cancels a pending reconnect, and with timerStop also sets XMPP_RECONNECT_TRY, before
     * disconnecting any client.
     */
    public void disconnectXmpp(boolean timerStop) {
        CustomLog.d(CHAT_TAG, "disconnectXmpp");

        mHandler.removeMessages(XMPP_RECONNECT);

        if (timerStop)
            XMPP_RECONNECT_TRY = true;

        if (xmpp != null) {
            xmpp.disconnectConnection();
        }
    }

    /**
     * Retries only while the app is in the foreground.
     */
    public void onXmppConnectFailed() {
        if (!GlobalApplication.isAppInForeground()) return;
        reconnectXmpp(XMPP_RECONNECT_DELAY);
    }

    /**
     * Posts message 904 to the handler with the sender, text and "false" delay flag, the same keys
     * used for other chat maps.
     */
    public void recvArgoTeamChat(String chatID, String chatMsg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userCallNumber", chatID);
        map.put("chatMsg", chatMsg);
        map.put("isDelay", "false");
        Message msg = new Message();
        msg.what = 904;
        msg.obj = map;
        mHandler.sendMessage(msg);
    }

    /**
     * Clears the listener unconditionally, unlike the static removeChattingListener, which checks
     * identity first.
     */
    public void removeChattingListener() {
        CustomLog.e(TAG, "MainActivity removeChattingListener");
        chattingListener = null;
    }

    // The direct-call screen registers here for cancel / change / reject notices of its call.
    public void addDirectListener(com.zendaza.argo.Activity.main.DirectCallActivity.DirectCallListener listener) {
        DirectCallBridgeManger.addDirectListener(listener);
    }

    /**
     * Clears the direct-call listener held by DirectCallBridgeManger.
     */
    public void removeDirectListener() {
        DirectCallBridgeManger.removeDirectListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRuleMessageShowComplete", isRuleMessageShowComplete);
    }

    /**
     * Reports only for the notification request and only when results exist. A denial counts as
     * permanent when no rationale would be shown any more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_NOTIFICATION_PERMISSION && grantResults.length != 0) {
            // 0 is PackageManager.PERMISSION_GRANTED.
            boolean granted = grantResults[0] == 0;
            MarketingEvents.notificationResult(granted,
                    !granted && !shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS"),
                    MarketingEvents.isSignedUpOnThisDevice(ArgoConstants.MY_CALL_NUMBER));
        }
    }

    /**
     * Shows at most one prompt per call, and only while resumed with no update, sanction, block,
     * rule message or popup pending. For users who signed up on this device, the notification
     * prompt comes first and returns; otherwise the profile recommendation is shown when due.
     */
    public void onReturnedToPreviewAfterCall() {
        if (isFinishing() || isDestroyed()
                || !((LifecycleRegistry) getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                || SanctionCenter.get().shouldSuppressLaunchPopups() || UpdateCenter.get().isUpdateRequired()
                || ArgoConstants.isAccountBlocked() || !isRuleMessageShowComplete || ruleDialog != null
                || profileRecommendDialog != null) {
            return;
        }
        if (MarketingEvents.isSignedUpOnThisDevice(ArgoConstants.MY_CALL_NUMBER)
                && PermissionPrompts.takeNotification(this)) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, REQUEST_NOTIFICATION_PERMISSION);
            return;
        }
        if (shouldShowProfileRecommend()) {
            showProfileRecommendDialog();
        }
    }

    /**
     * After a home-key return it resends start history, checks profiles and refreshes the session
     * with a user-info check; otherwise it only makes sure chat is connected.
     */
    public void onResumeProc() {
        CustomLog.e(TAG, "onResumeProc : isHomeKeyPressed=" + isHomeKeyPressed);
        if (isHomeKeyPressed) {
            isHomeKeyPressed = false;
            sendAppUseHistory(false);
            checkProfileChanges();
            updateSessionAndInfo(true);
        } else {
            if (xmpp != null) {
                ensureXmppConnected("resume");
            }
        }

    }

    /**
     * Negative counts are shown as 0, and a count of 0 hides the badge.
     */
    public synchronized void changeChatTabBadge(int number) {
        if (number < 0) number = 0;

        TextView badgeTv = findViewById(R.id.main_tab_chatlist_badge);
        badgeTv.setText(number + "");

        if (number == 0) {
            badgeTv.setVisibility(android.view.View.GONE);
        } else {
            badgeTv.setVisibility(android.view.View.VISIBLE);
        }
    }

    // Logged when a sender looked up after a chat message is still not in UserTable.
    private static void logUserNotSaved(String where, String userCallNumber) {
        // Logged when a sender looked up after a chat message is still not in the user table.
        CustomLog.w(TAG, where + ": user " + userCallNumber + " is not stored after lookup");
    }

    /**
     * Package-level entry to logUserNotSaved for helper classes.
     */
    static void access$1000(String where, String userCallNumber) {
        logUserNotSaved(where, userCallNumber);
    }

    // Static bridges called by the helper listeners and runnables (MainViewClickListener, MainListenerAdapter, ...).

    static void onUserListTabClicked(MainActivity activity, View view) {
        activity.onUserListTab(view);
    }

    static void onCallTabClicked(MainActivity activity, View view) {
        activity.onCallTab(view);
    }

    static void onHistoryTabClicked(MainActivity activity, View view) {
        activity.onHistoryTab(view);
    }

    static void onMessageTabClicked(MainActivity activity, View view) {
        activity.onMessageTab(view);
    }

    static void onFriendsShortcutClicked(MainActivity activity, View view) {
        activity.onFriendsShortcutClicked(view);
    }

    static void onChatTabClicked(MainActivity activity, View view) {
        activity.onChatTab(view);
    }

    static void onFriendTabClicked(MainActivity activity, View view) {
        activity.onFriendTab(view);
    }

    static void openMyProfileFromDrawer(MainActivity activity, View view) {
        activity.openMyProfileFromDrawerClick(view);
    }

    static void logoutFromDrawer(MainActivity activity, View view) {
        activity.logoutFromDrawerClick(view);
    }

    static void onReviewClicked(MainActivity activity, View view) {
        activity.onReviewClickedNow(view);
    }

    static void openPurchaseFromDrawer(MainActivity activity, View view) {
        activity.openPurchaseFromDrawerClick(view);
    }

    static void openCashPurchase(MainActivity activity, View view) {
        activity.openCashPurchaseClick(view);
    }

    static void onFriendsLayoutToggled(MainActivity activity, View view) {
        activity.toggleDrawerFriendsLayoutClick(view);
    }

    static void openFriendsTabFromDrawer(MainActivity activity, View view) {
        activity.openFriendsTabFromDrawerClick(view);
    }

    static void openUserManageFromDrawer(MainActivity activity, View view) {
        activity.openUserManageFromDrawerClick(view);
    }

    static void openManageBlockedFromDrawer(MainActivity activity, View view) {
        activity.openManageBlockedFromDrawerClick(view);
    }

    static void toggleSettingsLayout(MainActivity activity, View view) {
        activity.toggleDrawerSettingsLayoutClick(view);
    }

    static void openIntroduceFromDrawer(MainActivity activity, View view) {
        activity.openIntroduceFromDrawerClick(view);
    }

    static void onDeleteHistoryClicked(MainActivity activity, View view) {
        activity.onDeleteHistoryClickedNow(view);
    }

    static void onBlurryOptionClicked(MainActivity activity, String prefKey, View view) {
        activity.handleBlurryOptionClick(prefKey, view);
    }

    static void onDarkThemeToggled(MainActivity activity, Switch themeSwitch, View view) {
        activity.handleDarkThemeToggle(themeSwitch, view);
    }

    static void revertBlurrySwitch(MainActivity activity, DialogInterface dialog, int which) {
        activity.revertBlurrySwitchNow(dialog, which);
    }

    static void confirmDeleteCallHistory(MainActivity activity, DialogInterface dialog, int which) {
        activity.confirmDeleteCallHistoryNow(dialog, which);
    }

    static void noOpFriendRequestClick(DialogInterface dialog, int which) {
        lambdaNoOpFriendRequestClick(dialog, which);
    }

    static void noOpConfirmClick(DialogInterface dialog, int which) {
        lambdaNoOpConfirmClick(dialog, which);
    }

    static void acceptFriendRequest(MainActivity activity, UserInfo which, DialogInterface dialog, int whichBtn) {
        activity.acceptFriendRequestNow(which, dialog, whichBtn);
    }

    static void ignoreFriendRequest(MainActivity activity, UserInfo which, DialogInterface dialog, int whichBtn) {
        activity.ignoreFriendRequestNow(which, dialog, whichBtn);
    }

    static void clearRuleDialog(MainActivity activity, DialogInterface dialog) {
        activity.clearRuleDialogNow(dialog);
    }

    static void clearProfileRecommendDialog(MainActivity activity, DialogInterface dialog) {
        activity.clearProfileRecommendDialogNow(dialog);
    }

    static void showRuleMessageIfResumed(MainActivity activity) {
        activity.showRuleMessageIfResumedNow();
    }

    static void startDbIndex(MainActivity activity) {
        activity.startDbIndexIfIdle();
    }

    /**
     * Public, unlike the other bridges, so code outside this package can start the index work with
     * the same arguments.
     */
    public static void runDbIndexWork(MainActivity activity, boolean purgeLikes, CallPagerFragment fragment) {
        activity.runDbIndexWork(purgeLikes, fragment);
    }

    static boolean isDbWorkAllowed(MainActivity activity, CallPagerFragment fragment) {
        return activity.checkIdleForDbWork(fragment);
    }

    static void openChatFromNotification(MainActivity activity, String senderLower, Boolean known) {
        activity.openChatFromNotificationNow(senderLower, known);
    }

    static Boolean isKnownFriend(String senderLower) {
        return lambdaIsKnownFriend(senderLower);
    }

    static Boolean dropAllTablesForLogout() {
        return lambdaDropAllTables();
    }

    static void runPendingText(MainActivity activity, String reason) {
        activity.reconnectIfXmppReady(reason);
    }

    /**
     * Runs the report-list cleanup.
     */
    static void runScheduledAction() {
        purgeExpiredReportUsers();
    }

    /**
     * Runs the DB statistics report.
     */
    static void runPendingAction() {
        reportDbStatsNow();
    }

    static void onMyInfoRefresh(MainActivity activity, boolean updated) {
        activity.handleMyInfoLoaded(updated);
    }

    static void onMyInfoChecked(MainActivity activity, boolean isLogoutedSubject) {
        activity.handleMyInfoChecked(isLogoutedSubject);
    }

    static void onTokenUpdated(MainActivity activity) {
        activity.updateTokenPreview();
    }

    static void onMainLoadingDone(MainActivity activity) {
        activity.onMainLoadingDoneNow();
    }

    static void refreshAfterCreate(MainActivity activity) {
        activity.refreshAfterCreateNow();
    }

    static void requestCategoryOnStart(MainActivity activity) {
        activity.requestCategoryOnStartNow();
    }

    static void onLikeItUpdated(MainActivity activity, Integer updatedCount) {
        activity.handleLikeItUpdated(updatedCount);
    }

    static void onLogoutFinished(MainActivity activity, Boolean ready) {
        activity.handleLogoutFinished(ready);
    }

    static void applyMyThumbnail(MainActivity activity, byte[] thumbBytes) {
        activity.applyMyThumbnail(thumbBytes);
    }

    /**
     * Called after the consent information update succeeds; it decides whether the form loads.
     */
    static void onConsentInfoUpdated(MainActivity activity) {
        activity.loadConsentFormIfRequired();
    }

    static void onConsentRequestError(MainActivity activity, L4.b_2 requestConsentError) {
        activity.handleConsentRequestError(requestConsentError);
    }

    static void onConsentLoadError(MainActivity activity, L4.b_2 loadAndShowError) {
        activity.handleConsentFormError(loadAndShowError);
    }

}
