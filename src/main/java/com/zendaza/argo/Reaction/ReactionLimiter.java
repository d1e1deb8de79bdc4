/*
 * Rate limiter that combines a minimum spacing between reactions with a burst cap. After
 * burstCount accepted reactions, each within burstGapMs of the previous one, every further
 * reaction is refused for restMs. Each method is synchronized on the instance.
 */
package com.zendaza.argo.Reaction;

public final class ReactionLimiter {

    private final long minIntervalMs;
    private final int burstCount;
    private final long burstGapMs;
    private final long restMs;

    private int count;
    private long lastMs;
    private boolean hasLast;
    private long restUntilMs;
    private boolean hasRest;

    public ReactionLimiter(long minIntervalMs, int burstCount, long burstGapMs, long restMs) {
        this.minIntervalMs = minIntervalMs;
        this.burstCount = burstCount;
        this.burstGapMs = burstGapMs;
        this.restMs = restMs;
    }

    public static ReactionLimiter forSending() {
        return new ReactionLimiter(1_000, 3, 5_000, 5_000);
    }

    public static ReactionLimiter forReceiving() {
        return new ReactionLimiter(0, 3, 4_000, 4_000);
    }

    public synchronized boolean canAcquire(long nowMs) {
        if (hasRest && nowMs < restUntilMs) {
            return false;
        }
        // With a minimum interval of 0, as in forReceiving, only the rest period can refuse.
        return !hasLast || nowMs - lastMs >= minIntervalMs;
    }

    /**
     * Example with forReceiving: reactions at 0, 1000 and 2000 ms are accepted, the third starts a
     * rest until 6000, and one at 3000 is refused.
     */
    public synchronized boolean tryAcquire(long nowMs) {
        if (!canAcquire(nowMs)) {
            return false;
        }
        // A gap longer than burstGapMs starts a new burst count.
        if (!hasLast || nowMs - lastMs > burstGapMs) {
            count = 0;
        }
        count++;
        hasLast = true;
        lastMs = nowMs;
        // After a full burst, block further reactions for the rest period.
        if (count >= burstCount) {
            hasRest = true;
            restUntilMs = nowMs + restMs;
            count = 0;
        }
        return true;
    }

    public synchronized void reset() {
        hasLast = false;
        lastMs = 0;
        count = 0;
        hasRest = false;
        restUntilMs = 0;
    }
}
