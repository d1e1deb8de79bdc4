/*
 * Decides whether a ban, pause or warning dialog should cover the current BaseActivity, shows,
 * refreshes or dismisses that single dialog, and ends ongoing calls when a sanction lands. Device
 * suspension lives in one SharedPreferences file, and the pending and acknowledged warning in
 * another, so both outlive the process; the rest is in-memory state on the singleton, with delayed
 * work posted to a Handler on the main looper. Activity lifecycle callbacks drive showIfNeeded and
 * the warning-lock countdown. Purchase-screen callbacks can hold back both the dialog and the call
 * ending until the purchase flow goes quiet or a grace period runs out. Incoming sanction messages
 * either become warnings at once or wait on a my-info lookup, with retries, before they are
 * classified.
 */
package com.zendaza.argo.Manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.WindowManager;

import com.google.gson.JsonSyntaxException;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.main.DirectCallActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.SanctionDialog;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Utils;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, reached through get(); the private constructor blocks any other.
 */
public final class SanctionCenter {

    /**
     * A failing lookup is tried at attempt 0, again after 2000 ms, then after 4000 ms, so three
     * tries in all before the notice is parked in pendingNotice.
     */
    private static final long LOOKUP_RETRY_MS = 2000L;
    private static final int LOOKUP_RETRIES = 2;

    private static final String TAG = "SanctionCenter";

    /**
     * Holds the suspension flag together with the suspended account's UCN and the reason code;
     * clearDeviceSuspended wipes all three at once.
     */
    private static final String PREF_DEVICE = "sanction_device";
    private static final String K_SUSPENDED = "suspended";
    private static final String K_SUSPENDED_UCN = "ucn";
    private static final String K_SUSPENDED_REASON = "reason";

    /**
     * Holds the unacknowledged warning and the acknowledgement record; onButton clears the whole
     * file and then rewrites only the ack keys.
     */
    private static final String PREF_STATE = "sanction_state";
    private static final String K_WARN = "warn";
    private static final String K_WARN_UCN = "warn_ucn";
    private static final String K_WARN_REASON = "warn_reason";
    /**
     * Remaining warning lock in ms, set when a new warning is recorded and refreshed by
     * persistLock while the countdown runs.
     */
    private static final String K_WARN_LOCK_MS = "warn_lock_ms";
    /**
     * The warning's delayStamp in ms, or the largest one seen across duplicates; 0 when no stamp
     * came with it.
     */
    private static final String K_WARN_STAMP = "warn_stamp";
    // 확인한 경고의 라인과 시각. 같은 경고가 다시 배달되면 걸러 낸다.
    private static final String K_ACK_UCN = "ack_ucn";
    private static final String K_ACK_STAMP = "ack_stamp";

    /**
     * One incoming sanction message; lock holds the SanctionRules.shouldLock result and later
     * decides whether a new warning gets a 60-second lock.
     */
    public static final class Notice {
        final String resultCode;
        final String reportCode;
        final Date delayStamp;
        final boolean lock;

        public Notice(String resultCode, String reportCode, Date delayStamp, boolean lock) {
            this.resultCode = resultCode;
            this.reportCode = reportCode;
            this.delayStamp = delayStamp;
            this.lock = lock;
        }
    }

    /**
     * What the dialog should show: its kind, a reason code, and the pause end, which only pause()
     * sets.
     */
    public static final class Want {
        final SanctionDialog.Kind kind;
        final String reportCode;
        final String pauseStopDateGMT;
        private Want(SanctionDialog.Kind kind, String reportCode, String pauseStopDateGMT) {
            this.kind = kind;
            this.reportCode = reportCode;
            this.pauseStopDateGMT = pauseStopDateGMT;
        }

        public static Want ban(String reportCode) { return new Want(SanctionDialog.Kind.BAN, reportCode, null); }
        public static Want pause(String reportCode, String pauseUntilGmt) { return new Want(SanctionDialog.Kind.PAUSE, reportCode, pauseUntilGmt); }
        public static Want warning(String reportCode) { return new Want(SanctionDialog.Kind.WARNING, reportCode, null); }
    }

    private static final SanctionCenter INSTANCE = new SanctionCenter();
    public static SanctionCenter get() { return INSTANCE; }

    /**
     * The tick, the launch task, deferred rechecks and lookup retries are all posted here, so they
     * run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The one sanction dialog currently tracked; it is set only after show() succeeds and reset by
     * dismissDialog.
     */
    private SanctionDialog dialog;
    /**
     * Activity that shows the dialog; weak so a destroyed screen is not kept alive.
     */
    private WeakReference<BaseActivity> owner = new WeakReference<>(null);
    /**
     * Currently resumed BaseActivity; it is emptied on pause, which stops the countdown and blocks
     * releaseDeferredIfDue.
     */
    private WeakReference<BaseActivity> resumed = new WeakReference<>(null);

    /**
     * lockLeftMs is the remaining warning lock; lastTickAt is the elapsedRealtime of the last
     * decrement, lastPersistAt that of the last write.
     */
    private long lockLeftMs;
    private long lastTickAt;
    private long lastPersistAt;
    private boolean ticking;
    private final Runnable tick = () -> onTick();

    /**
     * Stays false until onMyInfo has run; until then wanted() ignores the account-block state in
     * MY_USER_INFO.
     */
    private boolean myInfoFromServer;

    /**
     * A pause raised by the login flow; it is shown only on loginPauseOwner and dropped when that
     * activity is destroyed.
     */
    private Want loginPause;
    private WeakReference<Activity> loginPauseOwner = new WeakReference<>(null);

    // runAfterLaunchSettled 가 맡긴 태스크
    private Runnable launchTask;
    /**
     * launchDeadline is the latest time the launch task may run; lastXmppAuthAt is the
     * elapsedRealtime of the last XMPP auth, 0 before the first one.
     */
    private long launchDeadline;
    private long lastXmppAuthAt;
    private static final long LAUNCH_OFFLINE_SETTLE_MS = 500L;
    private static final long LAUNCH_WAIT_MAX_MS = 5000L;
    private final Runnable runLaunchTask = () -> runLaunchTaskNow();

    /**
     * Persisting every 5 s means process death loses at most about 5 s of countdown progress, so
     * the stored lock can be up to that much longer than the real one.
     */
    private static final long PERSIST_EVERY_MS = 5000L;
    /**
     * Tick period of the warning-lock countdown.
     */
    private static final long TICK_MS = 250L;

    // ---- in-app purchase interlock -------------------------------------
    // 구매 화면이 떠 있거나 구매 단계가 진행 중이면 제재 다이얼로그를 미뤘다가 끝난 뒤에 띄운다.
    private static final long GRACE_MS = 60_000L;

    private boolean purchaseScreenTracked;  // 구매 화면이 떠 있다
    /**
     * Starts true, so no purchase counts as busy before the first step arrives.
     */
    private boolean purchaseStepIdle = true; // 구매 단계가 대기 중
    private long purchaseProgressAt;         // 구매 단계가 마지막으로 움직인 시각
    private long graceUntil;                 // 이 시각까지는 다이얼로그를 띄우지 않고 재판정을 기다린다
    private boolean purchasedInScreen;       // 이번 구매 화면에서 결제가 끝났다
    private WeakReference<Activity> purchaseHost = new WeakReference<>(null);
    private WeakReference<Dialog> purchaseDialog = new WeakReference<>(null); // 구매 화면이 다이얼로그일 때
    /**
     * When true, the purchase screen counts as open only while that dialog is showing, not merely
     * while its host lives.
     */
    private boolean purchaseIsDialog;

    // 구매 때문에 미뤄 둔 통화 종료 사유
    private String deferredCallEnd;
    /**
     * Posted by scheduleRecheck for the moment a grace period or busy window should have ended.
     */
    private final Runnable recheckDeferred = () -> releaseDeferredIfDue();

    private SanctionCenter() {}

    /**
     * Read from prefs on every call; an empty file means not suspended.
     */
    public boolean isDeviceSuspended() {
        return device().getBoolean(K_SUSPENDED, false);
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * True if any one of device suspension, account block or pending warning holds.
     */
    public boolean shouldSuppressLaunchPopups() {
        return isDeviceSuspended() || ArgoConstants.isAccountBlocked() || hasPendingWarning();
    }

    private SharedPreferences device() {
        return GlobalApplication.getAppContext().getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE);
    }

    private SharedPreferences state() {
        return GlobalApplication.getAppContext().getSharedPreferences(PREF_STATE, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this returns, even if the process
     * is killed right after.
     */
    private void setDeviceSuspended(String ucn, String reason) {
        device().edit()
                .putBoolean(K_SUSPENDED, true)
                .putString(K_SUSPENDED_UCN, ucn)
                .putString(K_SUSPENDED_REASON, reason)
                .commit();
        CustomLog.w(TAG, "device suspended ucn=" + ucn + " reason=" + reason);
    }

    /**
     * clear() also drops the stored UCN and reason, not just the flag.
     */
    private void clearDeviceSuspended(String reason) {
        device().edit().clear().commit();
        CustomLog.w(TAG, "device suspension cleared: " + reason);
    }

    /**
     * SUSPEND records this account's UCN as suspended; USE clears the suspension only if the
     * stored UCN is this same account, so one recorded for another account, or with a null UCN,
     * stays.
     */
    public void onMyInfo(UserInfo info) {
        if (info == null) return;
        String ucn = info.getUserCallNumber();
        if ("SUSPEND".equals(info.getUserStatus())) {
            setDeviceSuspended(ucn, info.getReportCode());
        } else if ("USE".equals(info.getUserStatus())
                && isDeviceSuspended()
                && ucn != null
                && ucn.equals(device().getString(K_SUSPENDED_UCN, null))) {
            clearDeviceSuspended("account " + ucn + " is USE again");
        }
        // From now on wanted() trusts the server's block state.
        myInfoFromServer = true;
        BaseActivity target = owner.get();
        // Only a dialog already being tracked is re-evaluated here; with none, the next resume
        // decides.
        if (dialog != null && target != null) {
            showIfNeeded(target);
        }
    }

    /**
     * resumed is set first because releaseDeferredIfDue, updateTicking and the deferred-call check
     * all read it; the pending notice is retried last, after the screen is settled.
     */
    public void onActivityResumed(BaseActivity activity) {
        resumed = new WeakReference<>(activity);
        // 구매 화면으로 돌아왔으니 구매 단계가 아직 진행 중인 것으로 본다
        if (!purchaseStepIdle && purchaseScreenTracked && purchaseHost.get() == activity) {
            purchaseProgressAt = SystemClock.elapsedRealtime();
        }
        // 더 미룰 이유가 없으면 미뤄 둔 통화 종료를 처리한다
        if (deferredCallEnd != null) {
            Want w = wanted(activity);
            // If nothing is wanted, or it is still deferred, the call end stays pending.
            if (w != null && !isDeferred(w.kind)) flushDeferredCallEnd();
        }
        showIfNeeded(activity);
        updateTicking();
        retryPendingNotice();
    }

    /**
     * Clears resumed only if it still points at this activity, since another activity's resume may
     * already have replaced it; the countdown then stops because updateTicking needs resumed to
     * equal owner.
     */
    public void onActivityPaused(BaseActivity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
        updateTicking();
    }

    /**
     * Only the owning activity's death dismisses the dialog, and only the login-pause owner's
     * death drops loginPause.
     */
    public void onActivityDestroyed(BaseActivity activity) {
        if (owner.get() == activity) {
            dismissDialog();
        }
        if (loginPauseOwner.get() == activity) {
            loginPause = null;
            loginPauseOwner = new WeakReference<>(null);
        }
    }

    /**
     * Records the auth time so a waiting launch task can be brought forward, and gives a parked
     * notice another try now that the link is up.
     */
    public void onXmppAuthenticated() {
        lastXmppAuthAt = SystemClock.elapsedRealtime();
        if (launchTask != null) scheduleLaunchTask();
        retryPendingNotice();
    }

    // 런치 태스크를 XMPP 인증 500ms 뒤, 늦어도 5초 뒤에 실행한다.
    public void runAfterLaunchSettled(Runnable task) {
        // A later call replaces any earlier task and restarts the 5 s deadline.
        launchTask = task;
        launchDeadline = SystemClock.elapsedRealtime() + LAUNCH_WAIT_MAX_MS;
        scheduleLaunchTask();
    }

    /**
     * due is the deadline, pulled forward to auth time plus 500 ms while XMPP is still
     * authenticated. Example: auth at t=1000, task registered at t=1200: deadline 6200, due
     * min(6200,1500)=1500, delay 300 ms; auth at t=1000 and register at t=4000 gives a negative
     * delay, clamped to 0, so it runs at once.
     */
    private void scheduleLaunchTask() {
        handler.removeCallbacks(runLaunchTask);
        long now = SystemClock.elapsedRealtime();
        long due = launchDeadline;
        // A stale auth time from a connection that has since dropped does not count.
        if (lastXmppAuthAt > 0 && ChatXMPP.getInstance().isAuthenticated()) {
            due = Math.min(due, lastXmppAuthAt + LAUNCH_OFFLINE_SETTLE_MS);
        }
        handler.postDelayed(runLaunchTask, Math.max(0, due - now));
    }

    /**
     * launchTask is cleared before running, so each task runs once and may register a new one.
     */
    private void runLaunchTaskNow() {
        Runnable task = launchTask;
        launchTask = null;
        if (task != null) task.run();
    }


    /**
     * Starts a fresh tracking of the purchase screen; graceUntil and the step state carry over.
     */
    public void onPurchaseScreenOpened(Activity host) {
        purchaseHost = new WeakReference<>(host);
        purchaseDialog = new WeakReference<>(null);
        purchaseIsDialog = false;
        purchaseScreenTracked = true;
        purchasedInScreen = false;
        CustomLog.w(TAG, "purchase screen opened: " + host.getClass().getSimpleName());
    }

    // 구매 다이얼로그도 구매 화면으로 다룬다
    public void onPurchaseScreenOpened(android.app.Dialog dialog, Activity host) {
        purchaseHost = new WeakReference<>(host);
        purchaseDialog = new WeakReference<>(dialog);
        purchaseIsDialog = dialog != null;
        purchaseScreenTracked = true;
        purchasedInScreen = false;
        CustomLog.w(TAG, "purchase screen opened: " + (dialog != null ? "dialog on " : "")
                + host.getClass().getSimpleName());
    }

    /**
     * 구매 플로우의 단계 변화. idle 이면 미뤄 둔 제재를 다시 판정한다.
     */
    public void onPurchaseStep(boolean idle) {
        // runOnMain lets this be called from any thread; the state change itself happens on the
        // main looper.
        runOnMain(() -> applyPurchaseStepNow(idle));
    }

    private void applyPurchaseStepNow(boolean idle) {
        purchaseStepIdle = idle;
        // Every step change, idle or not, refreshes the progress time that purchaseBusy and
        // scheduleRecheck measure from.
        purchaseProgressAt = SystemClock.elapsedRealtime();
        if (idle) releaseDeferredIfDue();
    }

    /**
     * 결제 완료. 구매 화면이 열려 있으면 닫힐 때, 아니면 지금부터 유예를 준다.
     */
    public void onPurchaseCompleted() {
        runOnMain(() -> purchaseCompletedNow());
    }

    /**
     * With the screen open, the 60 s grace starts when markPurchaseScreenClosed runs; otherwise it
     * starts now. purchaseScreenOpen() may itself close a dead screen first.
     */
    private void purchaseCompletedNow() {
        if (purchaseScreenOpen()) purchasedInScreen = true;
        else graceUntil = SystemClock.elapsedRealtime() + GRACE_MS;
        CustomLog.w(TAG, "purchase completed, inScreen=" + purchasedInScreen);
    }

    /**
     * A close for an untracked screen leaves tracking alone, but a release is attempted either
     * way.
     */
    public void onPurchaseScreenClosed(Object screen) {
        if (purchaseScreenTracked && (screen == purchaseHost.get() || screen == purchaseDialog.get())) {
            markPurchaseScreenClosed();
        }
        releaseDeferredIfDue();
    }

    /** 계정 차단이 감지됐다. */
    public void onBlockedDetected() {
        // A suspended device turns the block into a ban; otherwise it is shown as a pause.
        SanctionDialog.Kind kind = isDeviceSuspended() ? SanctionDialog.Kind.BAN : SanctionDialog.Kind.PAUSE;
        if (deferForPurchase(kind, "STOP")) return;
        endCalls("STOP");
        showOnCurrent();
    }

    /**
     * Ends any grace period at once; release still waits if the screen is open or the step is
     * busy, as isDeferred judges.
     */
    public void onBlockedActionAttempt() {
        graceUntil = 0;
        releaseDeferredIfDue();
    }

    /** 다이얼로그를 띄우는 대신 대기시킨다 — 통화 종료도 같이 미룬다. */
    private boolean deferForPurchase(SanctionDialog.Kind kind, String callEnd) {
        // A later deferral overwrites the earlier call-end reason.
        if (!isDeferred(kind)) return false;
        deferredCallEnd = callEnd;
        CustomLog.w(TAG, "deferred for purchase: " + kind + " screenOpen=" + purchaseScreenTracked
                + " stepIdle=" + purchaseStepIdle
                + " graceLeft=" + Math.max(0, graceUntil - SystemClock.elapsedRealtime()));
        scheduleRecheck(); // 시간 제한/유예가 풀리는 순간 재판정
        return true;
    }

    /**
     * Combines the ban flag, whether the screen is open, whether the step is busy given ms since
     * last progress, and whether grace is still running, then lets SanctionRules.shouldDefer
     * decide.
     */
    private boolean isDeferred(SanctionDialog.Kind kind) {
        long now = SystemClock.elapsedRealtime();
        boolean screenOpen = purchaseScreenOpen();
        return SanctionRules.shouldDefer(kind == SanctionDialog.Kind.BAN, screenOpen,
                SanctionRules.purchaseBusy(purchaseStepIdle, now - purchaseProgressAt), now < graceUntil);
    }

    /**
     * Side effect: a finished or destroyed host, or a purchase dialog no longer showing, marks the
     * screen closed here, which may start the grace period.
     */
    private boolean purchaseScreenOpen() {
        if (!purchaseScreenTracked) return false;
        Activity host = purchaseHost.get();
        boolean alive = host != null && !host.isFinishing() && !host.isDestroyed();
        if (alive && purchaseIsDialog) {
            Dialog dialog = purchaseDialog.get();
            alive = dialog != null && dialog.isShowing();
        }
        if (!alive) markPurchaseScreenClosed();
        return alive;
    }

    /**
     * Tracking is fully reset so a later close call for the old screen no longer matches.
     */
    private void markPurchaseScreenClosed() {
        long now = SystemClock.elapsedRealtime();
        purchaseScreenTracked = false;
        purchaseHost = new WeakReference<>(null);
        purchaseDialog = new WeakReference<>(null);
        if (purchasedInScreen) {
            // 이 화면에서 결제했으면 서버 반영을 기다리도록 유예를 준다
            purchasedInScreen = false;
            graceUntil = now + GRACE_MS;
        }
        CustomLog.w(TAG, "purchase screen closed, graceLeft=" + Math.max(0, graceUntil - now));
    }

    /**
     * Needs a resumed activity to show on; if nothing is wanted, the deferred call end stays
     * pending; if still deferred, another recheck is queued.
     */
    private void releaseDeferredIfDue() {
        BaseActivity activity = resumed.get();
        if (activity == null) return;
        Want want = wanted(activity);
        if (want == null) return;
        if (isDeferred(want.kind)) {
            scheduleRecheck();
            return;
        }
        flushDeferredCallEnd();
        showOnCurrent();
    }

    /**
     * The field is cleared before endCalls so the same reason is never sent twice.
     */
    private void flushDeferredCallEnd() {
        String callEnd = deferredCallEnd;
        if (callEnd == null) return;
        deferredCallEnd = null;
        CustomLog.w(TAG, "purchase done - end calls now (" + callEnd + ")");
        endCalls(callEnd);
    }

    /**
     * Waits for the earlier of grace end and 30 s after last progress while a step is busy, plus
     * 100 ms so the recheck lands past the boundary. Example: grace ends in 12 s and progress was
     * 25 s ago, so idleLeft=5000 and the post fires at 5100 ms. With an idle step and no grace,
     * nothing is posted.
     */
    private void scheduleRecheck() {
        handler.removeCallbacks(recheckDeferred);
        long now = SystemClock.elapsedRealtime();
        long wait = Long.MAX_VALUE;
        if (now < graceUntil) wait = graceUntil - now;
        if (!purchaseStepIdle) {
            long idleLeft = 30_000L - (now - purchaseProgressAt);
            if (idleLeft > 0) wait = Math.min(wait, idleLeft);
        }
        if (wait != Long.MAX_VALUE) handler.postDelayed(recheckDeferred, wait + 100);
    }

    /**
     * Runs inline on the main thread, otherwise posts it, so callers never need to know which
     * thread they are on.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        handler.post(runnable);
    }

    /**
     * Deferral hides a wanted dialog only when none is up; an existing dialog is kept and re-bound
     * rather than pulled away by a purchase.
     */
    private Want desired(BaseActivity activity) {
        Want want = wanted(activity);
        if (want != null && dialog == null && isDeferred(want.kind)) {
            scheduleRecheck();
            want = null;
        }
        return want;
    }

    /**
     * Priority order: device suspension as a ban on any activity, then the login pause on its
     * owner, then nothing where account popups are disallowed, then the server-confirmed block,
     * and last a pending warning.
     */
    private Want wanted(BaseActivity activity) {
        if (isDeviceSuspended()) {
            return Want.ban(device().getString(K_SUSPENDED_REASON, null));
        }
        if (loginPause != null && loginPauseOwner.get() == activity) {
            return loginPause;
        }
        if (!activity.allowsAccountPopups()) {
            return null;
        }
        UserInfo info = ArgoConstants.MY_USER_INFO;
        if (myInfoFromServer && info != null && ArgoConstants.isAccountBlocked()) {
            if ("SUSPEND".equals(info.getUserStatus())) {
                return Want.ban(info.getReportCode());
            }
            if ("USE".equals(info.getUserStatus()) && info.getAccountPause()) {
                return Want.pause(info.getReportCode(), info.getAccountPauseStopDateGMT());
            }
            // A blocked status that is neither SUSPEND nor a paused USE returns null here, which
            // also hides any pending warning.
            return null;
        }
        if (hasPendingWarning()) {
            return Want.warning(state().getString(K_WARN_REASON, null));
        }
        return null;
    }

    /**
     * Activities that are not BaseActivity are ignored.
     */
    public void showLoginPause(Activity activity, String reportCode, String pauseUntilGmt) {
        if (!(activity instanceof BaseActivity)) return;
        loginPause = Want.pause(reportCode, pauseUntilGmt);
        loginPauseOwner = new WeakReference<>(activity);
        showIfNeeded((BaseActivity) activity);
    }

    public void showOnCurrent() {
        Activity current = GlobalApplication.getCurrentActivity();
        // 통화 화면 위에는 제재 다이얼로그를 띄우지 않는다
        if (current instanceof DirectCallActivity) {
            return;
        }
        // A current activity that is not a BaseActivity gets nothing.
        if (current instanceof BaseActivity) {
            showIfNeeded((BaseActivity) current);
        }
    }

    /**
     * Three outcomes: dismiss this activity's dialog when nothing is wanted, re-bind it when the
     * same kind is already up here, or replace it with a new dialog.
     */
    public void showIfNeeded(BaseActivity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        Want want = desired(activity);
        SanctionDialog current = dialog;

        if (want == null) {
            if (current == null || owner.get() != activity) {
                // 이 화면에 띄운 다이얼로그가 없으면 건드릴 것이 없다
                return;
            }
            dismissDialog();
            // 제재 다이얼로그를 내렸으니 업데이트 안내를 다시 띄운다
            UpdateCenter.get().showOnCurrent();
            return;
        }

        // Same kind on the same owner keeps the dialog and its running countdown; only the text is
        // refreshed.
        if (current != null && current.isShowing()
                && owner.get() == activity
                && current.getKind() == want.kind) {
            bind(current, want, activity);
            return;
        }

        // A different kind or owner drops the old dialog first, which also stops and persists its
        // countdown.
        dismissDialog();

        // 경고 잠금은 저장해 둔 남은 시간부터 이어 간다
        if (want.kind == SanctionDialog.Kind.WARNING) {
            // An absent key means 0, so the warning shows unlocked.
            lockLeftMs = state().getLong(K_WARN_LOCK_MS, 0);
        }
        SanctionDialog created = new SanctionDialog(activity, want.kind);
        bind(created, want, activity);
        SanctionDialog.Kind kind = want.kind;
        created.setOnButtonClick(btn -> onButton(kind));
        // When the window token is gone, dialog and owner stay null, so the next resume tries
        // again.
        try {
            created.show();
        } catch (WindowManager.BadTokenException e) {
            CustomLog.w(TAG, "show skipped, window gone: " + e.getMessage());
            return;
        }
        // Tracked only after a successful show, so isDialogShowing and updateTicking never see a
        // dialog that failed to open.
        dialog = created;
        owner = new WeakReference<>(activity);
        CustomLog.w(TAG, "show " + want.kind + " on " + activity.getClass().getSimpleName()
                + " reason=" + want.reportCode + " lockLeft=" + lockLeftMs);
        activity.onSanctionDialogShown();
        UpdateCenter.get().onSanctionDialogShown();
        updateTicking();
    }

    /**
     * PAUSE shows an absolute end date, plus a relative span only while that end is still ahead;
     * an unparseable end shows neither. The default branch covers BAN; WARNING falls back to the
     * verbal-abuse text and also shows the lock.
     */
    private void bind(SanctionDialog d, Want want, Context ctx) {
        switch (want.kind) {
            case PAUSE:
                d.setReason(reasonText(ctx, want.reportCode));
                Date until = SanctionRules.parseGmt(want.pauseStopDateGMT);
                if (until == null) {
                    d.setUntil(null, null);
                } else {
                    long ms = until.getTime();
                    String absolute = DateUtils.formatDateTime(ctx, ms,
                            DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
                    long now = System.currentTimeMillis();
                    String relative = ms > now
                            ? DateUtils.getRelativeTimeSpanString(ms, now, DateUtils.MINUTE_IN_MILLIS).toString()
                            : null;
                    d.setUntil(absolute, relative);
                }
                break;
            default:
                d.setReason(reasonText(ctx, want.reportCode));
                break;
            case WARNING: {
                String reason = reasonText(ctx, want.reportCode);
                d.setReason(reason != null ? reason
                        : ctx.getString(AppResources.string.LN_MSG_VERBAL_ABUSE));
                d.setLock(lockLeftMs);
                break;
            }
        }
    }

    /**
     * Null or empty maps to null; any unknown code maps to the verbal-abuse text, same as
     * VERBAL_ABUSE.
     */
    private static String reasonText(Context ctx, String code) {
        if (code == null || code.isEmpty()) return null;
        switch (code) {
            case "IMPROPER_PHOTO":
                return ctx.getString(AppResources.string.LN_MSG_IMPROPER_PHOTO);
            case "IMPROPER_VIDEO":
                return ctx.getString(AppResources.string.LN_MSG_IMPROPER_VIDEO);
            case "FAKE_GENDER":
                return ctx.getString(AppResources.string.LN_MSG_FAKE_GENDER);
            case "VERBAL_ABUSE":
            default:
                return ctx.getString(AppResources.string.LN_MSG_VERBAL_ABUSE);
        }
    }

    /**
     * For a warning, clicks are ignored while locked; otherwise the ack is stored, the dialog
     * closed and the screen re-evaluated for any other sanction. Every other kind ends the app.
     */
    private void onButton(SanctionDialog.Kind kind) {
        BaseActivity owner = this.owner.get();
        if (kind == SanctionDialog.Kind.WARNING) {
            if (lockLeftMs > 0) return;
            // 확인한 경고의 시각을 남겨 같은 경고가 다시 와도 띄우지 않게 한다
            long stamp = Math.max(state().getLong(K_WARN_STAMP, 0), ackedWarningStamp());
            CustomLog.w(TAG, "warning acknowledged stamp=" + stamp);
            // clear() drops the pending warning and its lock before the ack keys are written back.
            SharedPreferences.Editor ack = state().edit().clear();
            if (stamp > 0) {
                ack.putString(K_ACK_UCN, ArgoConstants.MY_CALL_NUMBER).putLong(K_ACK_STAMP, stamp);
            }
            ack.commit();
            dismissDialog();
            if (owner != null) showIfNeeded(owner);
            UpdateCenter.get().showOnCurrent();
        } else {
            CustomLog.w(TAG, "exit app for " + kind);
            // No persist on exit: the warning prefs are untouched and the process is about to die.
            stopTicking(false);
            if (owner != null) {
                owner.setResult(Activity.RESULT_CANCELED);
                owner.finishAffinity();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Stops and persists the countdown before dropping the reference, so the remaining lock is
     * saved while it is still known.
     */
    private void dismissDialog() {
        stopTicking(true);
        SanctionDialog d = dialog;
        dialog = null;
        owner = new WeakReference<>(null);
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
    }

    // ---- notice ------------------------------------------------------------

    public void onSanctionMessage(final String resultCode, final String reportCode, final Date delayStamp) {
        boolean delayed = delayStamp != null;
        boolean canShow = SanctionRules.shouldLock(GlobalApplication.isAppInForeground(),
                GlobalApplication.msSinceForeground(), delayed);
        Notice notice = new Notice(resultCode, reportCode, delayStamp, canShow);
        CustomLog.w(TAG, "notice result=" + resultCode + " reason=" + reportCode
                + " delayed=" + delayed + " lock=" + canShow);
        if ("W".equals(resultCode)) {
            apply(notice, SanctionRules.Decision.WARN);
        } else {
            lookupThenApply(notice, 0);
        }
    }

    /**
     * Without a live MainActivity the notice is parked; there is a single slot, so a newer parked
     * notice replaces an older one. The lookup's failure callback goes to retryLookupOrDefer with
     * the same attempt number.
     */
    private void lookupThenApply(final Notice notice, int attempt) {
        final MainActivity act = MainActivity.getThis();
        if (act == null || act.isFinishing() || act.isDestroyed()) {
            // MainActivity 가 없으면 다음 resume 이나 채팅 로그인 때 다시 조회한다
            pendingNotice = notice;
            return;
        }
        // The success callback reads MY_USER_INFO and the blocked flag as they stand after the
        // lookup.
        act.cmd1_2_lookupMyInfo(ok -> {
            UserInfo info = ArgoConstants.MY_USER_INFO;
            Date pauseUntil = (info == null) ? null : SanctionRules.parseGmt(info.getAccountPauseStopDateGMT());
            boolean wasBlocked = ArgoConstants.isAccountBlocked();
            apply(notice, SanctionRules.classify(notice.resultCode, wasBlocked,
                    notice.delayStamp, pauseUntil));
        }, false, false, () -> retryLookupOrDefer(notice, attempt));
    }

    /**
     * IGNORE does nothing. WARN first drops redeliveries of an acknowledged warning and then
     * records it; the kind and call-end reason follow from the decision, and the purchase check
     * may hold both back.
     */
    private void apply(Notice notice, SanctionRules.Decision decision) {
        CustomLog.w(TAG, "decision " + decision + " (result=" + notice.resultCode + ")");
        if (decision == SanctionRules.Decision.IGNORE) {
            return;
        }
        if (decision == SanctionRules.Decision.WARN) {
            long delay = (notice.delayStamp == null) ? 0 : notice.delayStamp.getTime();
            if (SanctionRules.isRedeliveredWarning(delay, ackedWarningStamp())) {
                CustomLog.w(TAG, "warning ignored - redelivery of an acknowledged one");
                return;
            }
            recordWarning(notice);
        }
        SanctionDialog.Kind kind = (decision == SanctionRules.Decision.WARN) ? SanctionDialog.Kind.WARNING
                : isDeviceSuspended() ? SanctionDialog.Kind.BAN : SanctionDialog.Kind.PAUSE;
        String callEnd = (decision == SanctionRules.Decision.WARN) ? "WARN" : "STOP";
        if (deferForPurchase(kind, callEnd)) return;
        endCalls(callEnd);
        showOnCurrent();
    }

    /**
     * A duplicate keeps the existing lock and raises the stamp to the largest seen. Example:
     * pending 8000, new 6000, so 8000 is stored. Only a new warning sets the lock.
     */
    private void recordWarning(Notice notice) {
        boolean duplicate = hasPendingWarning();
        long stamp = notice.delayStamp == null ? 0 : notice.delayStamp.getTime();
        if (duplicate) {
            // 아직 확인하지 않은 경고가 있으면 시각은 지금까지 본 것 중 최대로 둔다
            stamp = Math.max(stamp, state().getLong(K_WARN_STAMP, 0));
        }
        SharedPreferences.Editor editor = state().edit()
                .putBoolean(K_WARN, true)
                .putString(K_WARN_UCN, ArgoConstants.MY_CALL_NUMBER)
                .putString(K_WARN_REASON, notice.reportCode)
                .putLong(K_WARN_STAMP, stamp);
        if (!duplicate) {
            // 새 경고일 때만 잠금 시간을 정한다
            long lockMs = notice.lock ? 60_000L : 0L;
            editor.putLong(K_WARN_LOCK_MS, lockMs);
            // An open dialog's running countdown is left alone; a dialog created later reads
            // K_WARN_LOCK_MS anyway.
            if (dialog == null) lockLeftMs = lockMs;
        }
        editor.commit();
    }

    // 이 라인에 확인하지 않은 경고가 남아 있는지
    private boolean hasPendingWarning() {
        SharedPreferences s = state();
        if (!s.getBoolean(K_WARN, false)) return false;
        String owner = s.getString(K_WARN_UCN, null);
        return owner == null || owner.equals(ArgoConstants.MY_CALL_NUMBER);
    }

    // ack 로 본 경고 시각: 라인이 우리 것일 때만 의미가 있다
    private long ackedWarningStamp() {
        SharedPreferences s = state();
        String owner = s.getString(K_ACK_UCN, null);
        // Unlike hasPendingWarning, a missing owner yields 0 here.
        if (owner == null || !owner.equals(ArgoConstants.MY_CALL_NUMBER)) return 0;
        return s.getLong(K_ACK_STAMP, 0);
    }

    // ---- countdown ---------------------------------------------------------

    private void updateTicking() {
        BaseActivity activity = resumed.get();
        boolean shouldTick = dialog != null && dialog.isShowing()
                && dialog.getKind() == SanctionDialog.Kind.WARNING
                && activity != null && owner.get() == activity
                && lockLeftMs > 0;
        if (shouldTick && !ticking) {
            ticking = true;
            lastTickAt = SystemClock.elapsedRealtime();
            lastPersistAt = lastTickAt;
            handler.postDelayed(tick, TICK_MS);
        } else if (!shouldTick && ticking) {
            stopTicking(true);
        }
    }

    /**
     * Folds the time since the last tick into lockLeftMs before stopping, so nothing between ticks
     * is lost.
     */
    private void stopTicking(boolean persist) {
        boolean wasRunning = ticking;
        if (wasRunning) {
            lockLeftMs = SanctionRules.remainingLock(lockLeftMs,
                    SystemClock.elapsedRealtime() - lastTickAt);
        }
        ticking = false;
        handler.removeCallbacks(tick);
        if (persist && wasRunning) {
            persistLock();
        }
    }

    /**
     * The ticking guard drops a tick that was already posted before stopTicking ran. Example: a 60
     * 000 ms lock takes about 240 ticks, with a write about every 20 ticks.
     */
    private void onTick() {
        if (!ticking) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        lockLeftMs = SanctionRules.remainingLock(lockLeftMs, now - lastTickAt);
        lastTickAt = now;

        SanctionDialog current = dialog;
        if (current != null) {
            current.setLock(lockLeftMs);
        }
        // The countdown stops without reposting; updateTicking will not restart it while
        // lockLeftMs is 0.
        if (lockLeftMs <= 0) {
            ticking = false;
            persistLock();
            return;
        }
        if (now - lastPersistAt >= PERSIST_EVERY_MS) {
            lastPersistAt = now;
            persistLock();
        }
        handler.postDelayed(tick, TICK_MS);
    }

    /**
     * Skips the write when no warning is pending, so a dismiss after an ack does not bring back a
     * lock key.
     */
    private void persistLock() {
        if (!state().getBoolean(K_WARN, false)) {
            return;
        }
        state().edit().putLong(K_WARN_LOCK_MS, lockLeftMs).commit();
    }

    /**
     * The reason goes both to the main activity's fragment message and to any direct-call
     * listener.
     */
    private void endCalls(String reason) {
        MainActivity mainActivity = MainActivity.getThis();
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("report_suspend_type", reason);
            mainActivity.sendMessageToFragment(14, FragmentMessage.REPORT_MSG, param);
        }
        if (DirectCallBridgeManger.directCallListener != null) {
            DirectCallBridgeManger.directCallListener.onAccountSanctioned();
        }
    }

    // 내 정보 조회를 못 해서 아직 판정하지 못한 알림
    private Notice pendingNotice;

    /**
     * Cleared before the lookup, so a failing lookup can park it again, starting from attempt 0.
     */
    private void retryPendingNotice() {
        Notice notice = pendingNotice;
        if (notice == null) return;
        pendingNotice = null;
        lookupThenApply(notice, 0);
    }

    // 로그인 403 응답이 기기/계정 정지를 뜻하면 기기를 정지 상태로 기록한다
    public boolean handleLoginForbidden(Activity activity, byte[] responseBody) {
        if (responseBody == null) return false;
        try {
            JSONObject body = new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
            String error = body.optString("error");
            String desc = body.optString("description");
            // A null extra yields null, and an absent one yields an empty string, which the check
            // below also treats as no reason.
            String suspendedDevice = body.isNull("extra") ? null : body.optString("extra");

            boolean deviceSuspended = "forbidden_user".equals(error) && "SUSPEND".equals(desc);
            boolean forbiddenDevice = "forbidden_imei".equals(error);
            if (!deviceSuspended && !forbiddenDevice) return false;

            setDeviceSuspended(null, deviceSuspended && suspendedDevice != null && !suspendedDevice.isEmpty()
                    ? suspendedDevice : null);
            if (activity instanceof BaseActivity) {
                showIfNeeded((BaseActivity) activity);
            }
            return true;
        } catch (JSONException e) {
            CustomLog.w(TAG, "403 body is not json: " + e.getMessage());
            return false;
        }
    }

    /**
     * Two steps, a token and then a lookup of the suspended account; unblocked runs only when that
     * account is USE again, and every failure shows the ban.
     */
    public void verifyDeviceSuspension(BaseActivity activity, Runnable unblocked) {
        String suspendedUcn = device().getString(K_SUSPENDED_UCN, null);
        CustomLog.w(TAG, "verify device suspension ucn=" + suspendedUcn);
        if (suspendedUcn == null) {
            showIfNeeded(activity);
            return;
        }
        // 정지된 계정의 현재 상태를 보려면 먼저 토큰을 받는다
        ApiHelper.getInstance().getOAuthAccessToken(new CallbackHandler(activity) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String accessToken = null;
                if (responseBody != null) {
                    try {
                        accessToken = new JSONObject(new String(responseBody, StandardCharsets.UTF_8))
                                .optString("access_token");
                    } catch (JSONException e) {
                        CustomLog.w(TAG, "token response is not json: " + e.getMessage());
                    }
                }
                if (accessToken == null || accessToken.isEmpty()) {
                    showIfNeeded(activity);
                    return;
                }
                // The token is stored globally before the lookup that needs it.
                ArgoConstants.ACCESS_TOKEN = accessToken;
                lookupSuspendedAccount(activity, suspendedUcn, unblocked);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                showIfNeeded(activity);
            }
        });
    }

    private void lookupSuspendedAccount(BaseActivity activity, String suspendedUcn, Runnable unblocked) {
        ApiHelper.getInstance().lookupUserInfo(suspendedUcn, new CallbackHandler(activity) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                UserInfo info = null;
                if (responseBody != null) {
                    try {
                        info = Utils.parseJsonData(new String(responseBody, StandardCharsets.UTF_8), UserInfo.class);
                    } catch (JsonSyntaxException e) {
                        CustomLog.w(TAG, "user response is not json: " + e.getMessage());
                    }
                }
                // Back to USE clears the whole suspension before continuing; anything else,
                // including a parse failure, keeps the ban.
                if (info != null && "USE".equals(info.getUserStatus())) {
                    clearDeviceSuspended("account " + suspendedUcn + " is USE again");
                    unblocked.run();
                    return;
                }
                // 아직 정지 상태면 최신 사유로 갱신한다
                if (info != null && info.getReportCode() != null) {
                    device().edit().putString(K_SUSPENDED_REASON, info.getReportCode()).commit();
                }
                showIfNeeded(activity);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                showIfNeeded(activity);
            }
        });
    }

    // 내 정보 조회가 실패하면 몇 번 더 시도하고, 그래도 안 되면 다음 resume 이나 채팅 로그인으로 넘긴다
    private void retryLookupOrDefer(Notice notice, int attempt) {
        if (attempt < LOOKUP_RETRIES) {
            handler.postDelayed(() -> lookupThenApply(notice, attempt + 1), LOOKUP_RETRY_MS * (attempt + 1));
            return;
        }
        CustomLog.w(TAG, "my info lookup failed " + (attempt + 1) + " times - retry on next resume or chat login");
        pendingNotice = notice;
    }

    // Static bridges for SanctionActionRunnable, SanctionNoticeRunnable and CallBooleanRunnable.

    static void runTick(SanctionCenter center) {
        center.onTick();
    }

    static void runLaunchTaskNow(SanctionCenter center) {
        center.runLaunchTaskNow();
    }

    static void releaseDeferred(SanctionCenter center) {
        center.releaseDeferredIfDue();
    }

    static void runPurchaseCompleted(SanctionCenter center) {
        center.purchaseCompletedNow();
    }

    public static void applyPurchaseStep(SanctionCenter center, boolean idle) {
        center.applyPurchaseStepNow(idle);
    }

    static void retryLookup(SanctionCenter center, int attempt, Notice notice) {
        center.lookupThenApply(notice, attempt);
    }

    static void handleLookupFailure(SanctionCenter center, int attempt, Notice notice) {
        center.retryLookupOrDefer(notice, attempt);
    }
}
