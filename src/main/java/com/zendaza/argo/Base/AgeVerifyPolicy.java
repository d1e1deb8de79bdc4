package com.zendaza.argo.Base;

import java.util.Locale;

/**
 * Policy helpers for age-verification and consent gating.
 * <p>
 * Evaluates call-number eligibility against a cutoff using an 8-character lowercase
 * alphanumeric call-number format.
 * </p>
 */
public final class AgeVerifyPolicy {

    /** Required length of a call number. */
    private static final int CALL_NUMBER_LENGTH = 8;

    /** Production signup cutoff. */
    public static final String CUTOFF_PRODUCTION = "000slzi6";

    /** Test signup cutoff. */
    public static final String CUTOFF_TEST = "0000145a";

    private AgeVerifyPolicy() {
    }

    /**
     * Examines whether a call number is at or after the given cutoff.
     * Call numbers starting with {@code 'z'} or containing characters other than
     * {@code 0-9} and {@code a-z} are rejected.
     *
     * @param callNumber call-number string (may be null or empty)
     * @param cutoffCallNumber first call number that counts as a new signup
     * @return true when the call number is well-formed and not before the cutoff
     */
    public static boolean isNewSignupCallNumber(final String callNumber,
                                                final String cutoffCallNumber) {
        if (callNumber == null || cutoffCallNumber == null) return false;
        // Trimming happens before the length check, so " 0000145a " still counts as eight
        // characters. Locale.ROOT keeps lowercasing independent of the device locale.
        final String cn = callNumber.trim().toLowerCase(java.util.Locale.ROOT);
        if (cn.length() != CALL_NUMBER_LENGTH) return false;
        // A leading 'z' is rejected even though it passes the character check below. For example
        // "zzzzzzzz" is well formed but never counts.
        if (cn.charAt(0) == 'z') return false;
        for (int i = 0; i < CALL_NUMBER_LENGTH; i++) {
            final char c = cn.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z'))) return false;
        }
        // Plain string comparison gives base-36 order only because both values are the same length
        // and hold only 0-9 and a-z, where digits sort before letters. The cutoff is trimmed and
        // lowercased but not validated, so a cutoff of another length compares by prefix instead.
        return cn.compareTo(cutoffCallNumber.trim().toLowerCase(java.util.Locale.ROOT)) >= 0;
    }

    /**
     * Evaluates whether a gender value is unconfirmed.
     * <p>
     * Returns true when gender is missing, blank, {@code "U"} or {@code "N"} (case-insensitive).
     * </p>
     *
     * @param gender gender value (may be null or blank)
     * @return true when the gender is unconfirmed
     */
    public static boolean isUnconfirmedGender(final String gender) {
        if (gender == null) return true;
        final String g = gender.trim();
        return g.isEmpty() || "U".equalsIgnoreCase(g) || "N".equalsIgnoreCase(g);
    }
}
