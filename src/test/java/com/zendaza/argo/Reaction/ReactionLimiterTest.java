/*
 * Checks ReactionLimiter's two presets against explicit millisecond clocks. For sending,
 * acquisitions need 1 s between them, a burst of three starts a 5 s rest, and the burst count
 * restarts only after a gap longer than 5 s. For receiving, three acquisitions may happen at once
 * and are followed by a 4 s rest. reset clears any rest.
 */
package com.zendaza.argo.Reaction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReactionLimiterTest {

    @Test
    public void sendingNeedsOneSecondSpacingAndRestsFiveSecondsAfterThree() {
        ReactionLimiter l = ReactionLimiter.forSending();
        assertTrue(l.canAcquire(0));
        assertTrue(l.tryAcquire(0));
        // 999 ms after the first acquisition is refused. The refusal does not push the next
        // allowed time back, since 1,000 still succeeds.
        assertFalse(l.tryAcquire(999));
        assertTrue(l.tryAcquire(1_000));
        assertTrue(l.tryAcquire(2_000));
        // The third acquisition at 2,000 starts the rest, so nothing is allowed until 2,000 +
        // 5,000 = 7,000.
        assertFalse(l.canAcquire(6_999));
        assertFalse(l.tryAcquire(6_999));
        assertTrue(l.tryAcquire(7_000));
    }

    @Test
    public void burstCountRestartsOnlyAfterAGapLongerThanBurstGap() {
        ReactionLimiter l = ReactionLimiter.forSending();
        // gap of exactly 5 s keeps counting: third acquisition starts the rest
        assertTrue(l.tryAcquire(0));
        assertTrue(l.tryAcquire(5_000));
        assertTrue(l.tryAcquire(10_000));
        assertFalse(l.canAcquire(11_000));

        l.reset();
        assertTrue(l.tryAcquire(0));
        assertTrue(l.tryAcquire(1_000));
        assertTrue(l.tryAcquire(6_001)); // gap 5001: count restarts at 1
        assertTrue(l.tryAcquire(7_001));
        // After the restart only 6,001 and 7,001 are counted, two of three, so 8,001 is still
        // allowed.
        assertTrue(l.canAcquire(8_001));
    }

    @Test
    public void receivingAllowsThreeAtOnceThenRestsFourSeconds() {
        ReactionLimiter l = ReactionLimiter.forReceiving();
        assertTrue(l.tryAcquire(100));
        assertTrue(l.tryAcquire(100));
        assertTrue(l.tryAcquire(100));
        // The rest runs from 100 to 100 + 4,000 = 4,100, so 4,099 is refused.
        assertFalse(l.tryAcquire(4_099));
        assertTrue(l.tryAcquire(4_100));
        assertTrue(l.tryAcquire(4_100));
        assertTrue(l.tryAcquire(4_100));
        assertFalse(l.canAcquire(4_100));
        // reset clears the rest at once, even at the same clock value.
        l.reset();
        assertTrue(l.tryAcquire(4_100));
    }
}
