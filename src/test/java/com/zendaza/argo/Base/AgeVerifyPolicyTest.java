/*
 * Pins the behaviour of AgeVerifyPolicy's two predicates. isNewSignupCallNumber trims and
 * lowercases both the call number and the cutoff, compares them in base-36 order, and rejects
 * null, wrong-length and malformed input. isUnconfirmedGender treats null, blank, u or n as
 * unconfirmed, whatever the case and surrounding spaces.
 */
package com.zendaza.argo.Base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AgeVerifyPolicyTest {

    private static final String CUT = AgeVerifyPolicy.CUTOFF_TEST; // "0000145a"

    @Test
    public void callNumberCountsFromTheCutoffInBase36Order() {
        assertTrue(AgeVerifyPolicy.isNewSignupCallNumber("0000145a", CUT));
        assertTrue(AgeVerifyPolicy.isNewSignupCallNumber("0000145b", CUT));
        // 00001460 follows 0000145z in base 36, so a carry into the next digit still counts as at
        // or after the cutoff.
        assertTrue(AgeVerifyPolicy.isNewSignupCallNumber("00001460", CUT));
        assertFalse(AgeVerifyPolicy.isNewSignupCallNumber("00001459", CUT));
        // 0000144z is below the cutoff even though z is the highest digit, because the earlier
        // digit 4 against 5 decides.
        assertFalse(AgeVerifyPolicy.isNewSignupCallNumber("0000144z", CUT));
        // trimmed and lowercased, on both sides
        assertTrue(AgeVerifyPolicy.isNewSignupCallNumber(" 0000145A ", CUT));
        assertTrue(AgeVerifyPolicy.isNewSignupCallNumber("0000145a", " 0000145A"));
    }

    @Test
    public void malformedCallNumbersAreRejected() {
        assertFalse(AgeVerifyPolicy.isNewSignupCallNumber(null, CUT));
        assertFalse(AgeVerifyPolicy.isNewSignupCallNumber("0000145a", null));
        // Seven characters here and nine on the next line: any length other than eight is rejected
        // rather than padded.
        assertFalse(AgeVerifyPolicy.isNewSignupCallNumber("000145a", CUT));
        assertFalse(AgeVerifyPolicy.isNewSignupCallNumber("00000145a", CUT));
        assertFalse(AgeVerifyPolicy.isNewSignupCallNumber("zzzzzzzz", CUT));
        assertFalse(AgeVerifyPolicy.isNewSignupCallNumber("0000-45a", CUT));
        assertFalse(AgeVerifyPolicy.isNewSignupCallNumber("000014\u00e4a", CUT));
    }

    @Test
    public void genderIsUnconfirmedWhenMissingBlankUOrN() {
        assertTrue(AgeVerifyPolicy.isUnconfirmedGender(null));
        assertTrue(AgeVerifyPolicy.isUnconfirmedGender("  "));
        assertTrue(AgeVerifyPolicy.isUnconfirmedGender("u"));
        assertTrue(AgeVerifyPolicy.isUnconfirmedGender(" N "));
        assertFalse(AgeVerifyPolicy.isUnconfirmedGender("M"));
        // UN is not unconfirmed, so the match is on the whole trimmed value, not on its first
        // letter.
        assertFalse(AgeVerifyPolicy.isUnconfirmedGender("UN"));
    }
}
