/*
 * Builds Firebase Analytics event bundles for onboarding, login, matching, permission and call
 * milestones and hands each one to the private send method. That method always writes a debug line
 * but forwards the event only when isEnabled reports the production server type. A few events also
 * go to the Facebook app events logger. Once-only flags, counters and the sign-up time live in the
 * "analytics_flags" SharedPreferences file, keyed by userSEQ where one is passed.
 * randomCallConnected reads the sign-up time that signUp stores, and mainFirst reads the
 * new/existing label that loginSuccess records.
 */
package com.zendaza.argo.Manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Utils.AsciiCase;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 마케팅 분석용 이벤트 발송 지점.
 * 운영(상용) 서버에서만 발송한다.
 */
public final class MarketingEvents {

    public static final String VIA_PROMPT = "prompt";
    public static final String VIA_SETTINGS = "settings";
    private static final String TAG = "MarketingEvents";

    // ── USER PROPERTY KEYS ────────────────────────────────────────────

    public static final String USER_PROPERTY_GENDER = "gender";

    // ── COMMON PARAMS ─────────────────────────────────────────────────

    public static final String PARAM_ACCOUNT = "account"; // new / existing
    /**
     * Holds one of durBucket's five labels rather than raw milliseconds, so elapsed times group
     * into a few values.
     */
    public static final String PARAM_DUR = "dur";         // 소요 구간 (durBucket)
    public static final String PARAM_ENTRY = "entry";
    public static final String PARAM_HOW = "how";
    /**
     * ageStart and ageView fill it from atRetry; ageResult fills it from its judge argument.
     */
    public static final String PARAM_JUDGE = "judge";     // 0/1 플래그

    public static final String PARAM_MODE = "mode";
    public static final String PARAM_STEP = "step";

    // ── RESULT VALUES ─────────────────────────────────────────────────

    public static final String RESULT_CANCEL = "cancel";
    public static final String RESULT_FAIL = "fail";
    public static final String RESULT_SUCCESS = "success";

    // ── CUSTOM EVENTS ─────────────────────────────────────────────────

    public static final String EVENT_AGE_FAIL = "onb_age_fail";

    public static final String EVENT_AGE_LEAVE = "onb_age_leave";

    public static final String EVENT_AGE_RESULT = "onb_age_result";

    public static final String EVENT_AGE_START = "onb_age_start";

    public static final String EVENT_AGE_VIEW = "onb_age_view";

    /** 최초 콜 — 계정 단위 1회. */
    public static final String EVENT_FIRST_CALL = "first_call";

    public static final String EVENT_GUIDE_DONE = "onb_guide_done";
    public static final String EVENT_GUIDE_LEAVE = "onb_guide_leave";

    public static final String EVENT_GUIDE_VIEW = "onb_guide_view";

    public static final String EVENT_LOGIN_RESULT = "onb_login_result";

    public static final String EVENT_LOGIN_VIEW = "onb_login_view";

    /** 최초 홈 도달 — 계정 단위 1회, 첫 설치 기기에서만 */
    public static final String EVENT_MAIN_FIRST = "onb_main_first";

    public static final String EVENT_MAIN_READY = "onb_main_ready";

    /** 매칭 결과 — 성공 1회, 취소는 3회 상한 */
    public static final String EVENT_MATCH_RESULT = "onb_match_result";

    /** 매칭 시작 — 1회 */
    public static final String EVENT_MATCH_START = "onb_match_start";

    public static final String EVENT_NOTIFICATION_RESULT = "onb_noti_result";

    public static final String EVENT_PERMISSION_RESULT = "onb_permission_result";

    public static final String EVENT_PROFILE_VIEW = "onb_profile_view";

    public static final String EVENT_SIGN_UP_FEMALE = "sign_up_female";

    // ── 내부 구현: SharedPreferences 기반 1회 발송 보장 ────────────────

    private static final String K_FEMALE_SENT = "female_sent_";
    /**
     * Keys ending in an underscore get the userSEQ appended, so each account on the device has its
     * own flag or timestamp.
     */
    private static final String K_FIRST_CALL_SENT = "first_call_sent_";
    private static final String K_SIGNUP_AT = "signup_at_";
    private static final String K_LAST_LOGIN_ACCOUNT = "last_login_account";

    private static final String K_MAIN_FIRST = "main_first_";
    /**
     * One preferences file holds every key of this class.
     */
    private static final String PREF = "analytics_flags";
    private static final String K_MATCH_SUCCESS = "match_success";

    /**
     * The match_* keys take no userSEQ suffix, so matchStart and matchResult count once per device
     * across all accounts.
     */
    private static final String K_MATCH_STARTED = "match_started";

    private static final String K_MATCH_CANCELS = "match_cancels";

    /** 가입 후 최초 콜을 집계하는 기간 */
    private static final long FIRST_CALL_WINDOW_MS = TimeUnit.DAYS.toMillis(30);

    private MarketingEvents() {
    }

    /**
     * attempt is widened to a long by putLong. ageFailCode produces reason labels of the kind this
     * method sends.
     */
    public static void ageFail(String reasonCode, int attempt, String mode) {
        Bundle p = bundleOf("reason", reasonCode);
        p.putLong("attempt", attempt);
        p.putString(PARAM_MODE, mode);
        send(EVENT_AGE_FAIL, p, null, null);
    }

    /** 실패 사유 문자열을 분석용 코드로 분류한다. */
    public static String ageFailCode(String reason) {
        // A null reason falls into the catch-all bucket.
        if (reason == null) {
            return "other";
        }
        // Checks run top to bottom and the first hit wins. For example, "error: decode failed"
        // yields "net", not "img", because the prefix test comes first.
        if (reason.startsWith("network:") || reason.startsWith("error:")) {
            return "net";
        }
        if (reason.startsWith("updateUserInfo")) {
            return "api";
        }
        if (reason.startsWith("low gender conf")) {
            return "low_gender";
        }
        if (reason.startsWith("no face") || reason.startsWith("low face conf")) {
            return "no_face";
        }
        // Matches any status code starting with 4, for example "HTTP 404 ...", but only when no
        // earlier prefix matched.
        if (reason.startsWith("HTTP 4")) {
            return "aws_4xx";
        }
        // Unlike the other tests, "decode" and "jpeg" match anywhere in the string, not only as a
        // prefix.
        if (reason.contains("decode") || reason.contains("jpeg")
                || reason.startsWith("empty image") || reason.startsWith("payload")) {
            return "img";
        }
        if (reason.startsWith("parse") || reason.startsWith("no gender")
                || reason.startsWith("unexpected gender")) {
            return "parse";
        }
        return "other";
    }

    public static void ageLeave(String stage, long elapsedMs, int attempt, String mode, String entry) {
        Bundle p = bundleOf(PARAM_STEP, stage);
        p.putString(PARAM_DUR, durBucket(elapsedMs));
        p.putLong("attempt", attempt);
        p.putString(PARAM_MODE, mode);
        p.putString(PARAM_ENTRY, entry);
        send(EVENT_AGE_LEAVE, p, null, null);
    }

    /** 통과 처리된 AWS 오류 사유를 분석용 코드로 분류한다. */
    public static String agePassCode(String reason) {
        // Null and any unmatched reason share the "aws_other" bucket.
        if (reason == null) {
            return "aws_other";
        }
        // These two need an exact match, so the same words followed by extra text fall through to
        // later checks.
        if (reason.equals("credentials unavailable")) {
            return "aws_cred";
        }
        if (reason.equals("signing failed")) {
            return "aws_sign";
        }
        // Only 401 and 403 count as auth errors. Other 4xx codes are not tested on their own and
        // reach the later substring checks or "aws_other".
        if (reason.startsWith("HTTP 401") || reason.startsWith("HTTP 403")) {
            return "aws_auth";
        }
        // Substring tests, so "HTTP 400 ThrottlingException" yields "aws_throttle".
        if (reason.contains("Throttling") || reason.contains("ProvisionedThroughputExceeded")
                || reason.contains("LimitExceeded")) {
            return "aws_throttle";
        }
        // String.matches must cover the whole string, so the reason has to start with "HTTP 5"
        // plus two digits. [\s\S]* lets any tail follow, including newlines. "HTTP 503 x" gives
        // "aws_5xx", while "got HTTP 503" matches only through the ServiceUnavailable test.
        if (reason.matches("HTTP 5\\d\\d[\\s\\S]*") || reason.contains("ServiceUnavailable")) {
            return "aws_5xx";
        }
        return "aws_other";
    }

    public static void ageResult(
            String result, String how, String reason, int attempt, String mode, long elapsedMs, String entry, boolean judge) {
        Bundle p = bundleOf("result", result);
        // how and reason are left out when null. The remaining fields are always put.
        if (how != null) {
            p.putString(PARAM_HOW, how);
        }
        if (reason != null) {
            p.putString("reason", reason);
        }
        p.putLong("attempt", attempt);
        p.putString(PARAM_MODE, mode);
        p.putString(PARAM_DUR, durBucket(elapsedMs));
        p.putString(PARAM_ENTRY, entry);
        // Booleans go out as 1 or 0 longs, like the other flag parameters here.
        p.putLong(PARAM_JUDGE, judge ? 1 : 0);
        send(EVENT_AGE_RESULT, p, null, null);
    }

    public static void ageStart(String entry, boolean atRetry, String mode) {
        Bundle p = bundleOf(PARAM_ENTRY, entry);
        p.putLong(PARAM_JUDGE, atRetry ? 1 : 0);
        p.putString(PARAM_MODE, mode);
        send(EVENT_AGE_START, p, null, null);
    }

    public static void ageView(String entry, boolean atRetry) {
        Bundle p = bundleOf(PARAM_ENTRY, entry);
        p.putLong(PARAM_JUDGE, atRetry ? 1 : 0);
        send(EVENT_AGE_VIEW, p, null, null);
    }

    /**
     * Converts milliseconds to whole seconds by integer division after clamping negatives to 0.
     * For example, 29999 ms is 29 s and gives "10_30", 30000 ms gives "30_60", and 180000 ms or
     * more gives "180p".
     */
    public static String durBucket(long ms) {
        long s = Math.max(0, ms) / 1000;
        if (s < 10) {
            return "0_10";
        }
        if (s < 30) {
            return "10_30";
        }
        if (s < 60) {
            return "30_60";
        }
        if (s < 180) {
            return "60_180";
        }
        return "180p";
    }

    /**
     * 성별 확정 신호. 이전 성별이 F 가 아니고 새 성별이 F 일 때만, 계정당 1회 발송한다.
     */
    public static void genderConfirmed(String userSEQ, String beforeGender, String afterGender) {
        // Requires an account and a change into "F". signUp passes a null beforeGender, so a
        // female sign-up passes this test.
        if (userSEQ == null || !"F".equals(afterGender) || "F".equals(beforeGender)) {
            return;
        }
        SharedPreferences prefs = prefs();
        // Per-account flag, so each userSEQ triggers the event at most once on this device.
        if (prefs.getBoolean(K_FEMALE_SENT + userSEQ, false)) {
            return;
        }
        // The flag is written before send. On a non-production build the event is marked as sent
        // and is skipped for good, even though nothing reached the analytics services.
        prefs.edit().putBoolean(K_FEMALE_SENT + userSEQ, true).apply();
        // The same event name with empty parameters goes to both Firebase and the Facebook logger.
        send(EVENT_SIGN_UP_FEMALE, new Bundle(), EVENT_SIGN_UP_FEMALE, new Bundle());
    }

    public static void guideDone(String how, long elapsedMs) {
        Bundle p = bundleOf(PARAM_HOW, how);
        p.putString(PARAM_DUR, durBucket(elapsedMs));
        send(EVENT_GUIDE_DONE, p, null, null);
    }

    public static void guideLeave(long elapsedMs) {
        Bundle p = new Bundle();
        p.putString(PARAM_DUR, durBucket(elapsedMs));
        send(EVENT_GUIDE_LEAVE, p, null, null);
    }

    public static void guideView() {
        send(EVENT_GUIDE_VIEW, new Bundle(), null, null);
    }

    /** 운영 서버일 때만 분석 수집을 켠다. */
    public static void init(Context context) {
        // On non-production builds Firebase collection is switched off, and send skips logging as
        // well.
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
        boolean enabled = isEnabled();
        fa.setAnalyticsCollectionEnabled(enabled);
    }

    public static boolean isEnabled() {
        return ArgoConstants.SERVER_TYPE == ArgoConstants.ServerType.상용;
    }

    /** 첫 설치 여부 — 업데이트된 설치는 제외한다. */
    private static boolean isFreshInstall(Context context) {
        // Equal install and update times mean the app was installed and never updated. A lookup
        // failure counts as not fresh, which stops mainFirst from sending.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSignedUpOnThisDevice(String userSEQ) {
        // A stored 0 means no sign-up time. Only signUp on this device writes the key.
        return userSEQ != null && prefs().getLong(K_SIGNUP_AT + userSEQ, 0) != 0;
    }

    /**
     * Covers non-success outcomes. Successful logins go through loginSuccess, which sends the same
     * event with result "success" plus the account label.
     */
    public static void loginResult(String method, String result, String reason) {
        Bundle p = new Bundle();
        if (method != null) {
            p.putString("method", method);
        }
        p.putString("result", result);
        if (reason != null) {
            p.putString("reason", reason);
        }
        send(EVENT_LOGIN_RESULT, p, null, null);
    }

    public static void loginSuccess(String method, boolean isNewAccount) {
        String account = isNewAccount ? "new" : "existing";
        // Persisted so that mainFirst, which may run later, can attach the same label. Each
        // successful login overwrites it.
        prefs().edit().putString(K_LAST_LOGIN_ACCOUNT, account).apply();
        Bundle p = new Bundle();
        if (method != null) {
            p.putString("method", method);
        }
        p.putString("result", "success");
        p.putString(PARAM_ACCOUNT, account);
        send(EVENT_LOGIN_RESULT, p, null, null);
    }

    public static void loginView() {
        send(EVENT_LOGIN_VIEW, new Bundle(), null, null);
    }

    /** 기기·계정당 1회 */
    public static void mainFirst(Context context, String userSEQ, String method) {
        // Needs an account, because the flag key is per userSEQ.
        if (userSEQ == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        String key = K_MAIN_FIRST + userSEQ;
        if (prefs.getBoolean(key, false)) {
            return;
        }
        // The flag is set before the fresh-install check. On an updated install the account is
        // marked and the event is never sent for it, rather than retried.
        prefs.edit().putBoolean(key, true).apply();
        if (!isFreshInstall(context)) {
            return;
        }
        Bundle p = new Bundle();
        // Falls back to "existing" when loginSuccess never stored a label on this device.
        p.putString(PARAM_ACCOUNT, prefs.getString(K_LAST_LOGIN_ACCOUNT, "existing"));
        if (method != null) {
            p.putString("method", method);
        }
        send(EVENT_MAIN_FIRST, p, null, null);
    }

    /**
     * result is always present. reason is optional, and elapsed time is bucketed.
     */
    public static void mainReady(String result, String reason, int attempt, long elapsedMs) {
        Bundle p = bundleOf("result", result);
        if (reason != null) {
            p.putString("reason", reason);
        }
        p.putLong("attempt", attempt);
        p.putString(PARAM_DUR, durBucket(elapsedMs));
        send(EVENT_MAIN_READY, p, null, null);
    }

    public static void matchResult(boolean success, String reason, int attempt, long elapsedMs) {
        SharedPreferences prefs = prefs();
        // Once a success has been recorded, every later call, success or cancel, returns without
        // sending.
        if (prefs.getBoolean(K_MATCH_SUCCESS, false)) {
            return;
        }
        // Cancels are capped at three per device. Calls that see counts 0, 1 and 2 send and raise
        // the count to 3, and the fourth cancel returns here. A success is still sent after three
        // cancels.
        int cancels = prefs.getInt(K_MATCH_CANCELS, 0);
        if (success) {
            prefs.edit().putBoolean(K_MATCH_SUCCESS, true).apply();
        } else if (cancels >= 3) {
            return;
        } else {
            prefs.edit().putInt(K_MATCH_CANCELS, cancels + 1).apply();
        }
        Bundle p = new Bundle();
        p.putString("result", success ? "success" : "cancel");
        // The reason is attached only to cancels.
        if (!success && reason != null) {
            p.putString("reason", reason);
        }
        p.putLong("attempt", attempt);
        p.putString(PARAM_DUR, durBucket(elapsedMs));
        send(EVENT_MATCH_RESULT, p, null, null);
    }

    public static void matchStart(String how, long elapsedMs) {
        SharedPreferences prefs = prefs();
        // Device-wide once: the flag is set before sending, so later calls from any account are
        // ignored.
        if (prefs.getBoolean(K_MATCH_STARTED, false)) {
            return;
        }
        prefs.edit().putBoolean(K_MATCH_STARTED, true).apply();
        Bundle p = new Bundle();
        p.putString(PARAM_HOW, how);
        p.putString(PARAM_DUR, durBucket(elapsedMs));
        send(EVENT_MATCH_START, p, null, null);
    }

    /**
     * Maps the login type constants to short lowercase labels. Null or unknown types give null,
     * and callers such as signUp then omit the method parameter.
     */
    public static String methodOf(String loginMethod) {
        if ("TYPE_GOOGLE".equals(loginMethod)) {
            return "google";
        }
        if ("TYPE_FACEBOOK".equals(loginMethod)) {
            return "facebook";
        }
        if ("TYPE_KAKAOTALK".equals(loginMethod)) {
            return "kakao";
        }
        if ("TYPE_NORMAL".equals(loginMethod)) {
            return "email";
        }
        return null;
    }

    /**
     * granted and permanent are sent as 1/0 longs, and the account label is chosen from
     * isNewAccount.
     */
    public static void notificationResult(boolean granted, boolean permanent, boolean isNewAccount) {
        Bundle p = new Bundle();
        p.putLong("granted", granted ? 1 : 0);
        p.putLong("permanent", permanent ? 1 : 0);
        p.putString(PARAM_ACCOUNT, isNewAccount ? "new" : "existing");
        send(EVENT_NOTIFICATION_RESULT, p, null, null);
    }

    /** 거부된 권한 목록을 짧은 이름으로 묶어 발송한다. */
    public static void permissionResult(
            List<String> deniedPermissions,
            boolean permanent, int attempt, String via) {
        // Joins the short names with commas. For example, CAMERA and RECORD_AUDIO give
        // "camera,mic".
        StringBuilder denied = new StringBuilder();
        for (String s : deniedPermissions) {
            if (denied.length() > 0) {
                denied.append(',');
            }
            denied.append(shortName(s));
        }
        Bundle p = new Bundle();
        // granted is 1 only when the denied text is empty, that is, when the list is empty. In
        // that case the "denied" key is omitted.
        p.putLong("granted", denied.length() == 0 ? 1 : 0);
        if (denied.length() > 0) {
            p.putString("denied", denied.toString());
        }
        p.putLong("permanent", permanent ? 1 : 0);
        p.putLong("attempt", attempt);
        p.putString("via", via);
        send(EVENT_PERMISSION_RESULT, p, null, null);
    }

    /**
     * Opened each time through the application context from GlobalApplication, so callers need no
     * Context.
     */
    private static SharedPreferences prefs() {
        return GlobalApplication.getAppContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static void profileView() {
        send(EVENT_PROFILE_VIEW, new Bundle(), null, null);
    }

    /** 이 기기에서 가입한 계정의 가입 후 30일 이내 최초 콜만 1회 발송한다. */
    public static void randomCallConnected(String userSEQ) {
        // Skips accounts without an id, because every key used below is per userSEQ.
        if (userSEQ == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs.getBoolean(K_FIRST_CALL_SENT + userSEQ, false)) {
            return;
        }
        // A missing sign-up time (0) means the account did not sign up on this device. Example: a
        // sign-up 31 days ago exceeds the 30-day window and returns here. No flag is written, so
        // each later call checks again and skips again.
        long signedUpAt = prefs.getLong(K_SIGNUP_AT + userSEQ, 0);
        if (signedUpAt == 0 || System.currentTimeMillis() - signedUpAt > FIRST_CALL_WINDOW_MS) {
            return;
        }
        // Marked before sending, so a second connected call never repeats the event.
        prefs.edit().putBoolean(K_FIRST_CALL_SENT + userSEQ, true).apply();
        send(EVENT_FIRST_CALL, new Bundle(), EVENT_FIRST_CALL, new Bundle());
    }

    /**
     * The debug line shows "send" or "skip" and the parameters, so events can be checked on
     * non-production builds.
     */
    private static void send(String event, Bundle params, String metaEvent, Bundle metaParams) {
        CustomLog.d(TAG, (isEnabled() ? "send " : "skip ") + event + " " + params
                + (metaEvent != null ? " / meta " + metaEvent + " " + metaParams : ""));
        if (!isEnabled()) {
            return;
        }
        Context ctx = GlobalApplication.getAppContext();
        // Firebase always gets the event. The Facebook logger gets it only when a meta event name
        // is given.
        FirebaseAnalytics.getInstance(ctx).logEvent(event, params);
        if (metaEvent != null) {
            AppEventsLogger.newLogger(ctx).logEvent(metaEvent, metaParams);
        }
    }

    public static void setGender(String gender) {
        // Only "F", "M" and "U" are kept. Any other value, including null, is passed to Firebase
        // as null.
        String v = ("F".equals(gender) || "M".equals(gender) || "U".equals(gender)) ? gender : null;
        CustomLog.d(TAG, (isEnabled() ? "set " : "skip ") + USER_PROPERTY_GENDER + "=" + v);
        if (!isEnabled()) {
            return;
        }
        FirebaseAnalytics.getInstance(GlobalApplication.getAppContext()).setUserProperty(USER_PROPERTY_GENDER, v);
    }

    /**
     * Maps common permissions to short names. Any other name falls back to the text after its last
     * dot, passed through AsciiCase.lower, so "android.permission.ACCESS_FINE_LOCATION" gives
     * AsciiCase.lower of "ACCESS_FINE_LOCATION". A string with no dot is returned unchanged, and
     * null becomes "null" through String.valueOf.
     */
    private static String shortName(String permission) {
        if ("android.permission.CAMERA".equals(permission)) {
            return "camera";
        }
        if ("android.permission.RECORD_AUDIO".equals(permission)) {
            return "mic";
        }
        if ("android.permission.READ_PHONE_STATE".equals(permission)) {
            return "phone";
        }
        if ("android.permission.BLUETOOTH_CONNECT".equals(permission)) {
            return "bluetooth";
        }
        if ("android.permission.POST_NOTIFICATIONS".equals(permission)) {
            return "notifications";
        }
        if ("android.permission.READ_EXTERNAL_STORAGE".equals(permission)) {
            return "storage";
        }
        int dot = permission == null ? -1 : permission.lastIndexOf('.');
        return dot >= 0 ? AsciiCase.lower(permission.substring(dot + 1)) : String.valueOf(permission);
    }

    /** 가입 집계. 가입 시점에 성별이 이미 F 면 성별 확정 신호도 함께 발송된다. */
    public static void signUp(String loginMethod, String userSEQ, String gender) {
        if (userSEQ == null) {
            return;
        }
        // The sign-up time is stored before send, so isSignedUpOnThisDevice and the first-call
        // window work even on non-production builds.
        prefs().edit().putLong(K_SIGNUP_AT + userSEQ, System.currentTimeMillis()).apply();
        String method = methodOf(loginMethod);
        Bundle p = new Bundle();
        if (method != null) {
            p.putString("method", method);
        }
        Bundle mp = new Bundle();
        if (method != null) {
            mp.putString("fb_registration_method", method);
        }
        // Firebase receives "sign_up" with "method", and Facebook receives its registration event
        // with the method under its own key.
        send("sign_up", p, "fb_mobile_complete_registration", mp);
        // Passing null as the previous gender lets an "F" gender at sign-up fire the female event,
        // still limited to once per account.
        genderConfirmed(userSEQ, null, gender);
    }

    /**
     * Starts a bundle with one string entry; callers add the rest.
     */
    private static Bundle bundleOf(String k, String v) {
        Bundle b = new Bundle();
        b.putString(k, v);
        return b;
    }
}
