package com.zendaza.argo.Manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.zendaza.argo.Utils.Kakao.GlobalApplication;

/**
 * 첫 실행 온보딩 상태를 관리한다.
 *
 * <p>첫 매칭 성립 여부를 저장하고, 랜덤 매칭 진입/성공/실패 퍼널을
 * 마케팅 이벤트로 내보낸다.</p>
 */
public final class FirstRunState {

    private static final String PREF = "first_run_state";

    /** 첫 매칭이 실제로 성립됐는지(여부만). */
    private static final String K_RANDOM_CALL_DONE = "random_call_done";
    /** 실행 시 알림을 이미 보류했는지 여부. */
    private static final String K_NOTIFICATION_DEFERRED = "notification_deferred";

    // --- 퍼널 추적 (메모리, 앱 프로세스 생명주기 동안만 유효) ---
    /** 이번 매칭 시작 후 상대를 찾았는가(이탈 퍼널용). */
    private static volatile boolean sFoundSinceStart;
    /** 이번 매칭 시작 후 연결됐는가. */
    private static volatile boolean sConnectedSinceStart;
    /** 첫 매칭 시작 시각(매칭 경과 시간 측정용). 0 이면 미시작. */
    private static volatile long sFirstMatchAt;
    /** 메인 준비 시각(매칭 시작까지 경과 시간 측정용). */
    private static volatile long sMainReadyAt;
    /** 이번 실행의 랜덤매칭 시도 횟수. */
    private static volatile int sMatchRequests;
    /** 마지막으로 읽은 뒤 연결됐는지 — 한 번 소비되면 false. */
    private static volatile boolean sConnectedSinceReturn;

    private FirstRunState() {}

    private static SharedPreferences prefs() {
        return GlobalApplication.getAppContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /** 첫 매칭이 실제로 성립된 적 있는가(여부만). */
    public static boolean isRandomCallDone() {
        return prefs().getBoolean(K_RANDOM_CALL_DONE, false);
    }

    // -------------------------------------------------------------------------
    // 매칭 성립 → 퍼널 성공 기록 + 첫 매칭 완료 저장
    // -------------------------------------------------------------------------

    /** 매칭이 성립되었을 때 호출: 퍼널 성공 기록 + 첫 매칭 완료 저장. */
    public static void markRandomCallConnected() {
        sConnectedSinceStart = true;
        sConnectedSinceReturn = true;
        // Dwell is 0 when no match start was ever recorded.
        long dwell = sFirstMatchAt != 0L ? (SystemClock.elapsedRealtime() - sFirstMatchAt) : 0L;

        // 1) 퍼널 성공 기록
        MarketingEvents.matchResult(true, null, sMatchRequests, dwell);

        // 2) 여부만 기록(첫 매칭 성립 완료)
        SharedPreferences p = prefs();
        // Written only once; later connections do not touch the stored flag.
        if (!p.getBoolean(K_RANDOM_CALL_DONE, false)) {
            p.edit().putBoolean(K_RANDOM_CALL_DONE, true).apply();
        }
    }

    /** 이 기기에서 가입했고 아직 첫 매칭 전이면 실행 시 알림을 한 번만 보류한다. 보류했으면 true. */
    public static boolean deferNotificationAtLaunch(String callNumber) {
        if (!MarketingEvents.isSignedUpOnThisDevice(callNumber)) return false;
        if (isRandomCallDone()) return false;
        SharedPreferences p = prefs();
        // This check makes the deferral happen at most once per install, even across launches.
        if (p.getBoolean(K_NOTIFICATION_DEFERRED, false)) return false;
        p.edit().putBoolean(K_NOTIFICATION_DEFERRED, true).apply();
        return true;
    }

    /** 메인 준비 시점 — 매칭 시작까지 경과 시간 기준점. */
    public static void markMainReady() {
        sMainReadyAt = SystemClock.elapsedRealtime();
    }

    /** 매칭 요청 1건 카운트. */
    public static void onMatchRequest() {
        // Not atomic; concurrent calls can lose counts.
        sMatchRequests++;
    }

    /** 상대 탐색 성공. 이탈 시 detail 로 남긴다. */
    public static void onPartnerFound() {
        sFoundSinceStart = true;
    }

    /** 랜덤매칭 화면 이탈. 매칭을 시작했으나 연결되지 않았으면 매칭 실패 신호. */
    public static void onReturnToPreview() {
        // Reports failure only when a match was started and has not connected since the last
        // start.
        if (sFirstMatchAt != 0 && !sConnectedSinceStart) {
            MarketingEvents.matchResult(false, sFoundSinceStart ? "found" : "searching", sMatchRequests,
                    SystemClock.elapsedRealtime() - sFirstMatchAt);
        }
    }

    /** 매칭 시작. {@code tap}=탭으로 시작, 아니면 스와이프로 시작. */
    public static void onUserMatchStart(boolean tap) {
        long now = SystemClock.elapsedRealtime();
        MarketingEvents.matchStart(tap ? "tap" : "swipe",
                sMainReadyAt == 0L ? 0L : now - sMainReadyAt);
        if (sFirstMatchAt == 0L) {
            // Keeps the first start of the process, so dwell times count from the earliest
            // attempt, not the latest.
            sFirstMatchAt = now;
        }
        // Reset on every start so found/connected describe only the current attempt.
        sFoundSinceStart = false;
        sConnectedSinceStart = false;
    }

    /** 마지막으로 읽은 뒤 연결됐는지(한 번 읽으면 초기화). */
    public static boolean takeConnectedSinceReturn() {
        // Read and clear are separate steps, so two concurrent callers can both see true.
        boolean v = sConnectedSinceReturn;
        sConnectedSinceReturn = false;
        return v;
    }
}
