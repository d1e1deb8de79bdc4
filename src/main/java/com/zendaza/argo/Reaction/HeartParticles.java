/*
 * A fixed-size pool of heart particles kept as parallel arrays, with the curves that animate them.
 * addBurst claims free slots for a row of hearts rising from below the bottom edge, plus n hearts
 * fanning out from a touch point, with random timing, size, sway and colour. removeExpired frees
 * slots whose life has passed. sample computes one slot's position, alpha, size, rotation and
 * colour at a given time into the public out fields, which the caller must read before the next
 * sample. The curve functions take t as the fraction of life elapsed.
 */
package com.zendaza.argo.Reaction;

import java.util.Random;

public final class HeartParticles {

    public static final int LIFE_MIN_MS = 1500;
    public static final int LIFE_MAX_MS = 2200;
    public static final int START_DELAY_MAX_MS = 450;
    /**
     * Latest time after addBurst that any heart of that burst can still be alive.
     */
    public static final int BURST_END_MAX_MS = START_DELAY_MAX_MS + LIFE_MAX_MS;

    public static final int BURST_MIN = 30;
    public static final int BURST_MAX = 40;
    public static final int BURST_LOW_END = 18;
    public static final int TOUCH_COUNT = 6;
    public static final int TOUCH_COUNT_LOW_END = 4;
    public static final int BIG_COUNT = 3;
    public static final int BIG_COUNT_LOW_END = 2;
    /**
     * Array capacity; the low-end cap only limits how many slots may be active at once.
     */
    public static final int MAX_HEARTS = 140;
    public static final int MAX_HEARTS_LOW_END = 70;
    public static final float MAX_DRAW_SIZE_DP = 72f;

    private static final float SIZE_MIN_DP = 18f;
    private static final float SIZE_MAX_DP = 40f;
    private static final float BIG_SIZE_MIN_DP = 46f;
    private static final float BIG_SIZE_MAX_DP = 60f;

    private static final float FADE_IN_END = .10f;
    private static final float FADE_OUT_START = .62f;
    private static final float FAN_END = .30f;
    private static final float POP_PEAK = .12f;
    private static final float POP_END = .24f;
    private static final float POP_START_SCALE = .30f;
    private static final float POP_PEAK_SCALE = 1.20f;
    private static final float TWO_PI = (float) (Math.PI * 2.0);

    /**
     * A slot is live while used is true, and active counts the true entries; the other arrays hold
     * stale values for free slots.
     */
    final boolean[] used = new boolean[MAX_HEARTS];
    final long[] startMs = new long[MAX_HEARTS];
    final int[] lifeMs = new int[MAX_HEARTS];
    final boolean[] fan = new boolean[MAX_HEARTS];
    final float[] originX = new float[MAX_HEARTS];
    final float[] originY = new float[MAX_HEARTS];
    final float[] travelX = new float[MAX_HEARTS];
    final float[] rise = new float[MAX_HEARTS];
    final float[] swayAmp = new float[MAX_HEARTS];
    final float[] swayTurns = new float[MAX_HEARTS];
    final float[] swayPhase = new float[MAX_HEARTS];
    final float[] size = new float[MAX_HEARTS];
    final float[] maxAlpha = new float[MAX_HEARTS];
    final float[] tilt = new float[MAX_HEARTS];
    final int[] color = new int[MAX_HEARTS];

    /**
     * Output of the last successful sample call, overwritten by each call.
     */
    public float outX;
    public float outY;
    public float outAlpha;
    public float outSize;
    public float outRotation;
    public int outColor;

    private final Random random;
    private final int colorCount;
    /**
     * Sized for the larger of the two big-heart counts, so either tier fits.
     */
    private final int[] bigColumns =
            new int[Math.max(BIG_COUNT, BIG_COUNT_LOW_END)];
    private int active;

    public HeartParticles(Random random, int colorCount) {
        this.random = random;
        // At least one colour, so random.nextInt never gets zero.
        this.colorCount = Math.max(1, colorCount);
    }

    public static int maxHearts(boolean lowEnd) {
        return lowEnd ? MAX_HEARTS_LOW_END : MAX_HEARTS;
    }

    public static int touchSize(boolean lowEnd) {
        return lowEnd ? TOUCH_COUNT_LOW_END : TOUCH_COUNT;
    }

    public int burstSize(boolean lowEnd) {
        // The normal tier picks 30 to 40 inclusive.
        return lowEnd ? BURST_LOW_END : BURST_MIN + random.nextInt(BURST_MAX - BURST_MIN + 1);
    }

    private float between(float a, float b) {
        return a + (b - a) * random.nextFloat();
    }

    private boolean isBigColumn(int col, int count) {
        for (int i = 0; i < count; i++) {
            if (bigColumns[i] == col) {
                return true;
            }
        }
        return false;
    }

    public int activeCount() {
        return active;
    }

    public boolean addBurst(long nowMs, int totalBurst, int n, float touchX, float touchY,
                            float w, float h, float dp, boolean lowEnd) {
        // Expiring first lets freed slots count toward the capacity check.
        removeExpired(nowMs);
        int added = totalBurst + n;
        // A burst that would not fit is refused whole, e.g. low-end with 60 active plus 18 + 4
        // gives 82 > 70 and returns false.
        if (totalBurst <= 0 || n < 0 || active + added > maxHearts(lowEnd)) {
            return false;
        }
        // Choose distinct columns that get the larger hearts.
        int bigN = Math.min(lowEnd ? BIG_COUNT_LOW_END : BIG_COUNT, totalBurst);
        for (int b = 0; b < bigN; b++) {
            int col;
            do {
                col = random.nextInt(totalBurst);
            } while (isBigColumn(col, b));
            bigColumns[b] = col;
        }
        int created = 0;
        // The capacity check leaves enough free slots for created to reach added. The first
        // totalBurst hearts rise and the rest fan out.
        for (int i = 0; i < MAX_HEARTS && created < added; i++) {
            if (used[i]) {
                continue;
            }
            used[i] = true;
            // Each heart starts 0 to 450 ms after the call, so a burst staggers in.
            startMs[i] = nowMs + random.nextInt(START_DELAY_MAX_MS + 1);
            lifeMs[i] = LIFE_MIN_MS + random.nextInt(LIFE_MAX_MS - LIFE_MIN_MS + 1);
            swayAmp[i] = between(8f, 20f) * dp;
            swayTurns[i] = between(1f, 2f);
            swayPhase[i] = between(0f, TWO_PI);
            maxAlpha[i] = between(.80f, 1f);
            tilt[i] = between(-14f, 14f);
            color[i] = random.nextInt(colorCount);
            float liftR = between(.75f, 1.15f) * h;
            if (created < totalBurst) {
                // Rises from below the bottom edge, one column per heart.
                fan[i] = false;
                size[i] = (isBigColumn(created, bigN)
                        ? between(BIG_SIZE_MIN_DP, BIG_SIZE_MAX_DP)
                        : between(SIZE_MIN_DP, SIZE_MAX_DP)) * dp;
                // Heart created gets its own column with random jitter, spread over 3% to 97% of
                // the width, e.g. created 0 of 30 with jitter 0.5 lands near 0.046 * w.
                originX[i] = (.03f + .94f * (created + random.nextFloat()) / totalBurst) * w;
                // Starts one heart size below the bottom edge, so it enters from offscreen.
                originY[i] = h + size[i];
                travelX[i] = between(-30f, 30f) * dp;
                rise[i] = liftR;
            } else {
                // Starts at the touch point and fans out across the width.
                fan[i] = true;
                size[i] = between(SIZE_MIN_DP, SIZE_MAX_DP) * dp;
                originX[i] = touchX + between(-10f, 10f) * dp;
                originY[i] = touchY + between(-8f, 8f) * dp;
                // Fan targets are spread over 4% to 96% of the width by the same column scheme,
                // indexed from the first fan heart.
                float fanX = (.04f + .92f * (created - totalBurst + random.nextFloat()) / n) * w;
                travelX[i] = fanX - originX[i];
                // Rise scales with how low the touch is, at least 0.6, so a touch near the top
                // sends its hearts up less far.
                rise[i] = liftR * Math.max(.6f, originY[i] / h);
            }
            created++;
        }
        active += created;
        return true;
    }

    public void clear() {
        if (active == 0) {
            return;
        }
        // Only the used flags are reset; the other arrays are overwritten when slots are reused.
        for (int i = 0; i < MAX_HEARTS; i++) {
            used[i] = false;
        }
        active = 0;
    }

    public int removeExpired(long nowMs) {
        if (active == 0) {
            return 0;
        }
        for (int i = 0; i < MAX_HEARTS; i++) {
            // Hearts still in their start delay are not yet expired and stay counted.
            if (used[i] && nowMs - startMs[i] >= lifeMs[i]) {
                used[i] = false;
                active--;
            }
        }
        return active;
    }

    public boolean sample(int i, long nowMs) {
        if (!used[i]) {
            return false;
        }
        long elapsed = nowMs - startMs[i];
        // Negative elapsed means the heart is still waiting out its start delay.
        if (elapsed < 0 || elapsed >= lifeMs[i]) {
            return false;
        }
        float t = (float) elapsed / lifeMs[i];
        // The same wave drives sideways sway and rotation, so each heart tilts as it sways.
        float wave = (float) Math.sin(swayTurns[i] * TWO_PI * t + swayPhase[i]);
        float horizontal = fan[i] ? fanProgress(t) : t;
        outX = originX[i] + travelX[i] * horizontal + swayAmp[i] * wave;
        outY = originY[i] - rise[i] * riseProgress(t);
        outAlpha = maxAlpha[i] * fade(t);
        outSize = size[i] * pop(t);
        outRotation = tilt[i] * wave;
        outColor = color[i];
        return true;
    }

    /**
     * Ramps up over the first 10% of life and down after 62%, e.g. t 0.05 gives 0.5 and t 0.81
     * gives 0.19 / 0.38 = 0.5.
     */
    public static float fade(float t) {
        float a = 1f;
        if (t < FADE_IN_END) {
            a *= t / FADE_IN_END;
        }
        if (t > FADE_OUT_START) {
            a *= (1f - t) / (1f - FADE_OUT_START);
        }
        return a;
    }

    /**
     * Cubic ease-out that reaches 1 at t 0.3 and then holds, e.g. t 0.15 gives u 0.5 and 0.875.
     */
    public static float fanProgress(float t) {
        if (t >= FAN_END) {
            return 1f;
        }
        float u = 1f - t / FAN_END;
        return 1f - u * u * u;
    }

    /**
     * Quadratic ease-out, so hearts slow as they rise, e.g. t 0.5 gives 0.75.
     */
    public static float riseProgress(float t) {
        float u = 1f - t;
        return 1f - u * u;
    }

    /**
     * Grows from 0.3 to 1.2 by t 0.12, then settles to 1 by t 0.24, e.g. t 0.06 gives 0.75 and t
     * 0.18 gives 1.1.
     */
    public static float pop(float t) {
        if (t < POP_PEAK) {
            return POP_START_SCALE + (POP_PEAK_SCALE - POP_START_SCALE) * (t / POP_PEAK);
        }
        if (t < POP_END) {
            return POP_PEAK_SCALE - (POP_PEAK_SCALE - 1f) * ((t - POP_PEAK) / (POP_END - POP_PEAK));
        }
        return 1f;
    }
}
