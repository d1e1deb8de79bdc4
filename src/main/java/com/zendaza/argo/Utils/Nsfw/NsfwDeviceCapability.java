/*
 * Decides per device whether on-device NSFW detection runs. It combines a static floor (Android N
 * or later and a tier above T1) with a single benchmark time stored in a private preference file.
 * A caller measures once when needsBenchmark is true and stores the result with
 * saveBenchmarkResult. Until then, every check built on measured() returns false, and the
 * self-check period is 0. Each query reads the preference again, so a new result applies on the
 * next call.
 */
package com.zendaza.argo.Utils.Nsfw;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zendaza.argo.Utils.DeviceTierDetector;

/**
 * 기기별 NSFW 검출 허용 여부. 정적 하한(기기 tier)과 한 번 측정한 검출 시간(benchmark)으로 판단한다.
 * - isEnabled: 상대 영상 검출 (2000ms 주기)
 * - getSelfNsfwPeriodMs: 내 카메라 자가 검출 주기 (0 이하면 사용 안 함)
 * - isFastForProfile: 프로필 사진 검증을 기기에서 할 만큼 빠른지
 * A benchmark of -1 (or less) means the detector could not run on this device.
 */
public final class NsfwDeviceCapability {

    private static final String PREF = "nsfw_device_capability";
    private static final String K_BENCH_MS = "bench_ms";

    // 상대 영상 검출 허용 상한 (검출 1회 ms)
    private static final long ENABLE_MAX_BENCH_MS = 400L;
    // 자가 검출: 빠른 기기는 5초, 보통 기기는 10초 주기
    private static final long SELF_FAST_MAX_BENCH_MS = 200L;
    private static final long SELF_MAX_BENCH_MS = 400L;
    private static final int SELF_FAST_PERIOD_MS = 5000;
    private static final int SELF_PERIOD_MS = 10000;
    // 프로필 검증 허용 상한
    private static final long PROFILE_MAX_BENCH_MS = 1000L;

    private NsfwDeviceCapability() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /** 정적 하한: Android 7.0 이상이고 기기 tier 가 T1 보다 높아야 한다. */
    public static boolean passesSelfNsfwStaticFloor(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && DeviceTierDetector.get(context) != DeviceTierDetector.Tier.T1;
    }

    /** 아직 측정값이 없으면 true. */
    public static boolean needsBenchmark(Context context) {
        return !prefs(context).contains(K_BENCH_MS);
    }

    public static void saveBenchmarkResult(Context context, long benchMs) {
        // apply() writes to disk asynchronously, but the in-memory preferences hold the new value
        // at once, so the next getBenchMs already sees it.
        prefs(context).edit().putLong(K_BENCH_MS, benchMs).apply();
    }

    /** 저장된 검출 1회 시간(ms). 없거나 실행 불가면 -1. */
    public static long getBenchMs(Context context) {
        return prefs(context).getLong(K_BENCH_MS, -1L);
    }

    private static boolean measured(Context context, long maxMs) {
        long bench = getBenchMs(context);
        // The time must be positive: the -1 default for "not measured", any stored failure value
        // of -1 or less, and 0 all fail. For example, 350 passes a 400 limit but not a 200 limit.
        return bench > 0 && bench <= maxMs;
    }

    public static boolean isEnabled(Context context) {
        return passesSelfNsfwStaticFloor(context) && measured(context, ENABLE_MAX_BENCH_MS);
    }

    public static int getSelfNsfwPeriodMs(Context context) {
        if (!passesSelfNsfwStaticFloor(context)) {
            return 0;
        }
        // Limits are tried from the fastest: a bench of 150 gives 5000 ms, 300 gives 10000 ms, and
        // 450 gives 0, which turns self-checking off.
        if (measured(context, SELF_FAST_MAX_BENCH_MS)) {
            return SELF_FAST_PERIOD_MS;
        }
        if (measured(context, SELF_MAX_BENCH_MS)) {
            return SELF_PERIOD_MS;
        }
        return 0;
    }

    public static boolean isFastForProfile(Context context) {
        // Unlike the other checks, this one ignores the static floor. A T1 device with a measured
        // bench of 800 therefore still returns true.
        return measured(context, PROFILE_MAX_BENCH_MS);
    }
}
