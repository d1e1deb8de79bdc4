package com.zendaza.argo.Utils.AwsRekognition;

import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Client-side quota for AWS Rekognition gender calls:
 *   - a settle delay before the first call of a path,
 *   - a floor between calls (also applied after a free, non-billed failure),
 *   - a per-app-session cap, and
 *   - a per-day cap persisted in SharedPreferences.
 * Free failures never count toward the caps or the daily tally; only a billed call does.
 */
public final class AwsQuotaManager {
    private static final String TAG = "AwsQuotaManager";

    /** Minimum settle time after a path starts before its first API call. */
    public static final long FIRST_DELAY_MS = 2_000L;
    /** Minimum interval between consecutive AWS calls. */
    public static final long MIN_INTERVAL_MS = 60_000L;
    /** Cap on billed calls per app session. */
    public static final int SESSION_LIMIT = 5;
    /** Cap on billed calls per day. */
    public static final int DAILY_LIMIT = 10;

    private static final String PREF_DATE = "awsGenderCallDate";
    private static final String PREF_COUNT = "awsGenderCallCount";

    /**
     * Process-wide counters, not synchronized; both reset to zero only when the process restarts,
     * which is what bounds a "session".
     */
    private static int sSessionCount = 0;
    private static long sLastCallAt = 0L;
    /** Set when the path begins; the first call waits FIRST_DELAY_MS past this. */
    private static long sPathStartedAt = 0L;

    private AwsQuotaManager() {}

    /** Call once when a path begins; starts the FIRST_DELAY_MS settle clock. */
    public static void onPathStarted() {
        sPathStartedAt = System.currentTimeMillis();
    }

    /** True when a call may be made now (under every cap and past its floor). */
    public static boolean canCallNow() {
        if (isExhausted()) return false;
        long now = System.currentTimeMillis();
        // A zero last-call time means no call or free failure has happened yet this process, so
        // the settle delay applies instead of the interval floor.
        if (sLastCallAt == 0L) {
            // No call yet — the settle delay counts from when the path began.
            return sPathStartedAt != 0L && now - sPathStartedAt >= FIRST_DELAY_MS;
        }
        return now - sLastCallAt >= MIN_INTERVAL_MS;   // rate floor after the first call
    }

    /** True when the session or daily cap has been reached. */
    public static boolean isExhausted() {
        // Either cap alone blocks calls; the daily count reads preferences on every check.
        return sSessionCount >= SESSION_LIMIT || todayCount() >= DAILY_LIMIT;
    }

    /** Milliseconds until the next call is allowed (0 if already allowed). */
    public static long millisUntilNextCall() {
        long now = System.currentTimeMillis();
        if (sLastCallAt == 0L) {
            // With no path start recorded this reports the full settle delay, though canCallNow
            // stays false until onPathStarted is called.
            if (sPathStartedAt == 0L) return FIRST_DELAY_MS;   // path not started yet
            return Math.max(0L, FIRST_DELAY_MS - (now - sPathStartedAt));   // first call's settle wait
        }
        return Math.max(0L, MIN_INTERVAL_MS - (now - sLastCallAt));
    }

    /** A billed call just fired. Counts + persists the daily tally. */
    public static void recordBilledCall() {
        sSessionCount++;
        sLastCallAt = System.currentTimeMillis();
        String today = today();
        // If the stored date is another day, the tally restarts at zero before this call is added,
        // e.g. stored 9 from yesterday becomes 1 today.
        int daily = today.equals(storedDate()) ? todayCount() : 0;
        // The date is written before the count, so a stale count from an older date is never read
        // as today's.
        Utils.putSharedPrefString(PREF_DATE, today);
        daily++;
        Utils.putSharedPrefInt(PREF_COUNT, daily);
        CustomLog.i(TAG, "billed call recorded: session=" + sSessionCount
                + "/" + SESSION_LIMIT + " daily=" + daily + "/" + DAILY_LIMIT);
    }

    /** A free (non-billed) failure — still enforces the rate floor, never counts toward caps. */
    public static void recordFreeFailure() {
        // Moves the interval floor forward without touching either counter, so a burst of failures
        // still waits MIN_INTERVAL_MS between attempts.
        sLastCallAt = System.currentTimeMillis();
    }

    /** Compact status string. */
    public static String describe() {
        return "session=" + sSessionCount + "/" + SESSION_LIMIT + " daily=" + todayCount() + "/" + DAILY_LIMIT;
    }

    // ------------------------------------------------------------------
    // internals
    // ------------------------------------------------------------------

    private static String today() {
        // Uses the device's local time zone, so the daily cap rolls over at local midnight and
        // follows manual clock changes.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static String storedDate() {
        String s = Utils.getSharedPrefString(PREF_DATE);
        // A missing date maps to an empty string, which never equals a formatted date, so the
        // count reads as zero.
        return s == null ? "" : s;
    }

    private static int todayCount() {
        if (!today().equals(storedDate())) return 0;   // new day → reset
        int c = Utils.getSharedPrefInt(PREF_COUNT);
        // Treats -1 as "never stored" and counts it as zero.
        return c == -1 ? 0 : c;
    }
}
