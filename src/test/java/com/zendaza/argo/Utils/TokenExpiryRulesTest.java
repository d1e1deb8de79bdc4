/*
 * Pins TokenExpiryRules.displayDays. A positive day count is shown unchanged. Zero, a negative
 * count, a null map entry, a missing key and a null map all fall back to 7.
 */
package com.zendaza.argo.Utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TokenExpiryRulesTest {

    @Test
    public void displayDaysKeepsPositiveValuesAndDefaultsTheRest() {
        assertEquals(7, TokenExpiryRules.displayDays(0));
        assertEquals(7, TokenExpiryRules.displayDays(-3));
        assertEquals(1, TokenExpiryRules.displayDays(1));
        assertEquals(30, TokenExpiryRules.displayDays(30));
    }

    @Test
    public void displayDaysFromMapDefaultsWhenMissingOrInvalid() {
        // HashMap accepts a null value, so the "nil" key tests a present but null entry separately
        // from the absent key; both give 7.
        Map<String, Integer> days = new HashMap<>();
        days.put("a", 12);
        days.put("zero", 0);
        days.put("nil", null);
        assertEquals(12, TokenExpiryRules.displayDays(days, "a"));
        assertEquals(7, TokenExpiryRules.displayDays(days, "zero"));
        assertEquals(7, TokenExpiryRules.displayDays(days, "nil"));
        assertEquals(7, TokenExpiryRules.displayDays(days, "absent"));
        assertEquals(7, TokenExpiryRules.displayDays(null, "a"));
    }
}
