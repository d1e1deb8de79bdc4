/*
 * Stateless decision functions for the sanction UI. classify maps a sanction code and state to
 * WARN, BLOCK or IGNORE. shouldLock, purchaseBusy and shouldDefer decide whether a lock may be
 * shown now. remainingLock, formatLock and parseGmt handle the times. Elapsed values are in
 * milliseconds and are compared against the constants declared here.
 */
package com.zendaza.argo.Manager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 제재 UI 정책의 순수 규칙. Android 의존이 없다.
 */
public final class SanctionRules {

    public static final String RESULT_SUSPEND = "S";
    public static final String RESULT_PAUSE = "P";
    public static final String RESULT_WARN = "W";

    public static final long AFTER_PURCHASE_GRACE_MS = 60_000L;
    public static final long FOREGROUND_SETTLE_MS = 3_000L;
    public static final long PURCHASE_BUSY_CAP_MS = 30_000L;
    public static final long WARN_LOCK_MS = 60_000L;

    private SanctionRules() {
    }

    public static Decision classify(String sanction, boolean friendCalling, Date sanctionDate, Date warnedAt) {
        // Order matters: "W" is always WARN, even during a friend call. Otherwise a friend call
        // gives BLOCK, "P" and "S" give IGNORE, and any other code warns unless both dates exist
        // and the sanction is not newer than the last warning.
        if (RESULT_WARN.equals(sanction))
            return Decision.WARN;
        if (friendCalling)
            return Decision.BLOCK;
        if (RESULT_PAUSE.equals(sanction) || RESULT_SUSPEND.equals(sanction))
            return Decision.IGNORE;
        if (sanctionDate != null && warnedAt != null && !sanctionDate.after(warnedAt)) {
            return Decision.IGNORE;
        }
        return Decision.WARN;
    }

    public static boolean shouldLock(boolean inForeground, long foregroundElapsedMs, boolean purchaseRunning) {
        // Needs at least 3000 ms in the foreground; for example, 2999 gives false. A running
        // purchase also gives false.
        return inForeground && !purchaseRunning && foregroundElapsedMs >= FOREGROUND_SETTLE_MS;
    }

    public static boolean purchaseBusy(boolean purchaseRunning, long noActivityElapsedMs) {
        return !purchaseRunning && noActivityElapsedMs < PURCHASE_BUSY_CAP_MS;
    }

    /** 이미 처리한 순번 이하로 다시 들어온 경고인지 판단한다. */
    public static boolean isRedeliveredWarning(long seq, long lastHandledSeq) {
        // Zero or negative values count as unknown and never match. For example, seq 5 with last 7
        // gives true, and seq 8 gives false.
        return seq > 0 && lastHandledSeq > 0 && seq <= lastHandledSeq;
    }

    public static boolean shouldDefer(boolean bypass, boolean purchaseBusy, boolean warnBusy, boolean durableLockPending) {
        // warnBusy wins over bypass. bypass skips only the purchase and durable-lock reasons.
        if (warnBusy)
            return true;
        if (bypass)
            return false;
        return purchaseBusy || durableLockPending;
    }

    /** 남은 잠금 시간을 0 이상으로 잘라낸다. */
    public static long remainingLock(long unlockAt, long nowElapsed) {
        // Negative clock values are treated as 0. Example: unlockAt 60000 and now 45000 give
        // 15000; now 70000 gives 0.
        return Math.max(0L, unlockAt - Math.max(0L, nowElapsed));
    }

    /** 날짜 문자열을 GMT 기준으로 파싱한다. 기기 시간대에 의존하지 않는다. */
    public static Date parseGmt(String sanctionDate) {
        if (sanctionDate == null || sanctionDate.trim().isEmpty())
            return null;
        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Non-lenient parsing rejects out-of-range fields instead of rolling them over. Any parse
        // failure returns null, the same as blank input.
        fmt.setLenient(false);
        try {
            return fmt.parse(sanctionDate.trim());
        } catch (ParseException ignored) {
            return null;
        }
    }

    /** 남은 시간을 mm:ss 로 표시한다 (초 단위 올림). */
    public static String formatLock(long remainingMs) {
        // Adding 999 rounds partial seconds up. Example: 61001 ms gives 62 s and "01:02", and 0
        // gives "00:00". Minutes are not capped, so long locks show more than two digits.
        long seconds = (Math.max(0L, remainingMs) + 999L) / 1000L;
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    public enum Decision {WARN, BLOCK, IGNORE}
}
