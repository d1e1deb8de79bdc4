package com.zendaza.argo.Utils;

import java.util.Map;

/**
 * Token-expiry display rules, so the "token expires in <b>N</b> days"
 * readout has one definition.
 */
public final class TokenExpiryRules {

    /** Displayed when the API gives no usable expiry. */
    public static final int DEFAULT_DAYS = 7;

    private TokenExpiryRules() {
    }

    /**
     * Clamp a raw expiry value for DISPLAY only — a real value is shown
     * as-is; anything missing/invalid ({@code < 1}) becomes the default.
     */
    public static int displayDays(int daysFromApi) {
        // Zero and negatives become 7; for example 0 shows 7 and 3 shows 3.
        return daysFromApi < 1 ? DEFAULT_DAYS : daysFromApi;
    }

    /** Map-flavoured convenience: {@code dayMap} may be null or lack the
     *  key — both collapse to {@link #DEFAULT_DAYS}. */
    public static int displayDays(Map<String, Integer> dayMap, String instanceId) {
        if (dayMap == null) {
            return DEFAULT_DAYS;
        }
        // A missing key and a null value both give null and fall back to the default.
        Integer parsed = dayMap.get(instanceId);
        return parsed == null ? DEFAULT_DAYS : displayDays(parsed.intValue());
    }
}
