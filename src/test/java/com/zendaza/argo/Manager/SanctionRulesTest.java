/*
 * Pins the boundary behaviour of SanctionRules' static decisions with exact inputs. It covers how
 * a code is classified from an in-call flag and two dates, the millisecond thresholds for locking
 * and purchase busyness, the redelivery and defer decisions, the lock countdown arithmetic and its
 * mm:ss text, and zone-independent GMT parsing. Most assertions sit at a boundary or one step past
 * it, so an off-by-one change fails a case.
 */
package com.zendaza.argo.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zendaza.argo.Manager.SanctionRules.Decision;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class SanctionRulesTest {

    @Test
    public void classifyWarnsFirstBlocksDuringCallAndWarnsOnlyNewerDates() {
        Date warned = new Date(10_000L);
        assertEquals(Decision.WARN, SanctionRules.classify("W", true, null, null));
        assertEquals(Decision.BLOCK, SanctionRules.classify("P", true, null, null));
        // During a call the result is BLOCK even when the date is newer than the warned one.
        assertEquals(Decision.BLOCK, SanctionRules.classify("X", true, new Date(20_000L), warned));
        assertEquals(Decision.IGNORE, SanctionRules.classify("P", false, null, null));
        assertEquals(Decision.IGNORE, SanctionRules.classify("S", false, null, null));
        // Outside a call a date equal to the last warned one (10,000 ms) is ignored, while one a
        // millisecond later (10,001) warns. A null on either side also warns.
        assertEquals(Decision.IGNORE, SanctionRules.classify("X", false, new Date(10_000L), warned));
        assertEquals(Decision.WARN, SanctionRules.classify("X", false, new Date(10_001L), warned));
        assertEquals(Decision.WARN, SanctionRules.classify("X", false, null, warned));
        assertEquals(Decision.WARN, SanctionRules.classify("X", false, new Date(1L), null));
    }

    @Test
    public void lockAndBusyTimingBoundaries() {
        // 3,000 ms is the first elapsed value that locks and 2,999 does not. The third flag set
        // stops a lock even at 10,000 ms, and a false first flag never locks.
        assertTrue(SanctionRules.shouldLock(true, 3_000L, false));
        assertFalse(SanctionRules.shouldLock(true, 2_999L, false));
        assertFalse(SanctionRules.shouldLock(true, 10_000L, true));
        assertFalse(SanctionRules.shouldLock(false, 10_000L, false));

        // Busy holds strictly below 30,000 ms. A true first flag means not busy, even at 0.
        assertTrue(SanctionRules.purchaseBusy(false, 29_999L));
        assertFalse(SanctionRules.purchaseBusy(false, 30_000L));
        assertFalse(SanctionRules.purchaseBusy(true, 0L));
    }

    @Test
    public void redeliveryAndDeferDecisions() {
        // Per these cases, only matching ids are a redelivery, and a first id of zero or below is
        // not one.
        assertTrue(SanctionRules.isRedeliveredWarning(5L, 5L));
        assertFalse(SanctionRules.isRedeliveredWarning(6L, 5L));
        assertFalse(SanctionRules.isRedeliveredWarning(0L, 5L));
        assertFalse(SanctionRules.isRedeliveredWarning(-1L, 0L));

        // Each row fixes one combination of the four flags; with all four false, nothing is
        // deferred.
        assertTrue(SanctionRules.shouldDefer(true, false, true, false));
        assertFalse(SanctionRules.shouldDefer(true, true, false, true));
        assertTrue(SanctionRules.shouldDefer(false, true, false, false));
        assertTrue(SanctionRules.shouldDefer(false, false, false, true));
        assertFalse(SanctionRules.shouldDefer(false, false, false, false));
    }

    @Test
    public void remainingLockAndFormatLockRoundUpAndClampAtZero() {
        // The remaining time is the total minus the elapsed time: 5,000 − 2,000 = 3,000. A
        // negative elapsed value gives the plain total (5,000, not 5,100), and an elapsed value
        // past the total clamps to 0.
        assertEquals(3_000L, SanctionRules.remainingLock(5_000L, 2_000L));
        assertEquals(5_000L, SanctionRules.remainingLock(5_000L, -100L));
        assertEquals(0L, SanctionRules.remainingLock(1_000L, 2_000L));

        // Milliseconds round up to whole seconds: 61,001 ms becomes 62 s, shown as "01:02", and 1
        // ms shows as "00:01". Negative values show "00:00". Minutes never roll into hours, so
        // 3,600,000 ms is "60:00".
        assertEquals("01:02", SanctionRules.formatLock(61_001L));
        assertEquals("01:00", SanctionRules.formatLock(60_000L));
        assertEquals("00:01", SanctionRules.formatLock(1L));
        assertEquals("00:00", SanctionRules.formatLock(-5L));
        assertEquals("60:00", SanctionRules.formatLock(3_600_000L));
    }

    @Test
    public void parseGmtIgnoresDeviceZoneAndRejectsBadInput() {
        TimeZone saved = TimeZone.getDefault();
        // With the default zone forced to UTC+9, a parser that used the device zone would return
        // 32,400,000 ms less. The expected value is the trimmed string's wall-clock time read as
        // UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            assertEquals(1_704_164_645_000L, SanctionRules.parseGmt(" 2024-01-02 03:04:05 ").getTime());
            assertNull(SanctionRules.parseGmt("2024-13-01 00:00:00"));
            assertNull(SanctionRules.parseGmt("yesterday"));
            assertNull(SanctionRules.parseGmt("  "));
            assertNull(SanctionRules.parseGmt(null));
        } finally {
            // Restores the JVM-wide default zone, so later tests in the same run see the original
            // one.
            TimeZone.setDefault(saved);
        }
    }
}
