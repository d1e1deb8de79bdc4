package com.zendaza.argo.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

/**
 * Classifies the device hardware into a qualitative tier.
 *
 * Tiers are ordered: {@link Tier#T1} is the lowest and the default. Detection is conservative
 * — when signals are missing we fall back to T1 — and the result is cached in SharedPreferences.
 */
public class DeviceTierDetector {

    private static final String TAG = "DeviceTierDetector";
    private static final String PREF_NAME = "device_tier_pref";
    private static final String KEY_TIER = "tier";
    private static final String KEY_RAM_MB = "detected_ram_mb";
    private static final String KEY_CORES = "detected_cores";
    private static final String KEY_SOC = "detected_soc";
    private static final String KEY_VERSION = "logic_version";
    /** Cached tiers saved with a different version are re-detected. */
    private static final int LOGIC_VERSION = 1;

    /** Qualitative device tier. Default is T1. */
    public enum Tier { T1, T2, T3 }

    private static volatile Tier sCachedTier;

    private DeviceTierDetector() {}

    /**
     * Get the cached tier, detecting and persisting on first call. Thread-safe.
     */
    public static Tier get(Context context) {
        Tier cached = sCachedTier;
        if (cached != null) {
            return cached;
        }
        synchronized (DeviceTierDetector.class) {
            // Rechecked under the lock so concurrent first callers detect only once.
            if (sCachedTier == null) {
                SharedPreferences prefs = context.getApplicationContext()
                        .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                int version = prefs.getInt(KEY_VERSION, 0);
                String stored = prefs.getString(KEY_TIER, null);
                // A stored name that no longer matches an enum constant falls through to fresh
                // detection.
                if (version == LOGIC_VERSION && stored != null) {
                    try {
                        sCachedTier = Tier.valueOf(stored);
                        Log.i(TAG, "Tier loaded from cache: " + sCachedTier);
                        return sCachedTier;
                    } catch (IllegalArgumentException ignored) {
                        // Fall through to re-detect.
                    }
                }
                Tier t = detect(context);
                sCachedTier = t;
                // apply() writes asynchronously; the in-memory tier is already set, so a failed
                // save only costs a re-detect next launch.
                try {
                    prefs.edit()
                            .putString(KEY_TIER, t.name())
                            .putInt(KEY_VERSION, LOGIC_VERSION)
                            .apply();
                } catch (Exception e) {
                    Log.w(TAG, "Failed to save tier: " + e.getMessage());
                }
                return t;
            }
            return sCachedTier;
        }
    }

    /** Probe hardware and return a tier; persists the raw signals too. */
    private static Tier detect(Context context) {
        // -1 marks a signal that could not be read; decide() maps it to T1.
        long ramMb = -1L;
        int cores = -1;
        String soc = null;

        try {
            ActivityManager am = (ActivityManager) context.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                // Bytes to MiB, e.g. 8589934592 / 1048576 = 8192.
                ramMb = info.totalMem / (1024L * 1024L);
            }
        } catch (Exception e) {
            Log.w(TAG, "getMemoryInfo failed: " + e.getMessage());
        }

        try {
            cores = Runtime.getRuntime().availableProcessors();
        } catch (Exception e) {
            Log.w(TAG, "availableProcessors failed: " + e.getMessage());
        }

        try {
            // SOC_MODEL is only available on API 31+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                soc = Build.SOC_MODEL;
            }
        } catch (Exception e) {
            Log.w(TAG, "SOC_MODEL failed: " + e.getMessage());
        }

        Tier result = decide(ramMb, cores, soc);

        // Persist the raw signals.
        try {
            context.getApplicationContext()
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putLong(KEY_RAM_MB, ramMb)
                    .putInt(KEY_CORES, cores)
                    .putString(KEY_SOC, soc == null ? "" : soc)
                    .apply();
        } catch (Exception ignored) {}

        Log.i(TAG, "Tier detected: " + result + " (ram=" + ramMb + "MB, cores=" + cores
                + ", soc=" + soc + ")");
        return result;
    }

    /**
     * Pure decision function.
     * Conservative: any missing signal downgrades toward T1.
     */
    private static Tier decide(long ramMb, int cores, String soc) {
        // Any unreadable RAM or core count gives the lowest tier.
        if (ramMb < 0 || cores < 0) {
            return Tier.T1;
        }
        Tier byRam;
        // For example 8192 MB with 8 cores is T3 by RAM, 6144 MB with 6 cores is T1 unless RAM
        // reaches 4096 via the second clause, which it does, so T2; 3072 MB is always T1.
        if (ramMb >= 8192 && cores >= 8) {
            byRam = Tier.T3;
        } else if ((ramMb >= 6144 && cores >= 8) || ramMb >= 4096) {
            byRam = Tier.T2;
        } else {
            byRam = Tier.T1;
        }
        // T3 from RAM alone needs a recognised SoC; an unrecognised named SoC always caps at T2.
        if (byRam == Tier.T3 && !isHighEndSoc(soc)) {
            // Without a SoC model, keep T3 only for very high RAM; otherwise cap at T2.
            if (soc == null || soc.isEmpty()) {
                // With no SoC model, 12288 MB and 8 cores still keeps T3.
                return (ramMb >= 12288 && cores >= 8) ? Tier.T3 : Tier.T2;
            }
            return Tier.T2;
        }
        return byRam;
    }

    /**
     * True for Qualcomm SM8xxx models numbered 8450 and up, and for models containing one of
     * the listed high-end identifiers. Matching is case-insensitive.
     */
    private static boolean isHighEndSoc(String soc) {
        if (soc == null) return false;
        String s = AsciiCase.upper(soc);

        if (s.startsWith("SM8") && s.length() >= 5) {
            try {
                // Takes the three digits after "SM", e.g. "SM8450" gives 845... characters 2 to 5,
                // i.e. "845", so 845 >= 450 passes for any SM8 model with digits there.
                int n = Integer.parseInt(s.substring(2, 5));
                if (n >= 450) return true;
            } catch (NumberFormatException ignored) {}
        }

        return s.contains("2200")
                || s.contains("2400")
                || s.contains("9925")
                || s.contains("9945")
                || s.contains("9000")
                || s.contains("9200")
                || s.contains("9300")
                || s.contains("9400")
                || s.contains("TENSOR G2")
                || s.contains("TENSOR G3")
                || s.contains("TENSOR G4");
    }

    /** The lower of two tiers; a null tier yields the other one, or T1 when both are null. */
    public static Tier min(Tier caller, Tier partner) {
        if (caller == null) return partner == null ? Tier.T1 : partner;
        if (partner == null) return caller;
        // On equal tiers the caller's value is returned.
        return toInt(caller) <= toInt(partner) ? caller : partner;
    }

    /**
     * Returns T1 for mode 0; otherwise the lower of {@code modeTier} and the tier of the
     * given mode code.
     */
    public static Tier negotiate(Tier modeTier, int sendingClientVideoCapability) {
        // Capability 0 forces T1 regardless of modeTier.
        if (sendingClientVideoCapability == 0) {
            return Tier.T1;
        }
        return min(modeTier, fromInt(sendingClientVideoCapability));
    }

    public static Tier fromInt(int wireCode) {
        switch (wireCode) {
            case 1: return Tier.T1;
            case 2: return Tier.T2;
            case 3: return Tier.T3;
            // Unknown codes map to T1, the conservative default.
            default: return Tier.T1;
        }
    }

    public static int toInt(Tier tier) {
        // 0 is returned only for null, distinct from T1's 1.
        if (tier == null) return 0;
        switch (tier) {
            case T3: return 3;
            case T2: return 2;
            case T1:
            default: return 1;
        }
    }

}
