/*
 * Pins the three UserNameRules checks. filterInput keeps BMP characters and folds supplementary
 * characters that have a BMP form, so the bold A and bold zero become A and 0. It drops every
 * other supplementary character and every lone surrogate, plus a selector or joiner right after a
 * drop and a joiner right before one. sanitize filters the same way, then removes a space that a
 * drop would leave leading or doubled, and trims. hasUnusable is true when the filter would drop
 * something; folding, joiners and selectors alone do not make it true.
 */
package com.zendaza.argo.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserNameRulesTest {

    private static final String ROCKET = "\uD83D\uDE80";          // U+1F680, emoji
    private static final String MATH_BOLD_A = "\uD835\uDC00";     // U+1D400, folds to "A"
    private static final String MATH_BOLD_ZERO = "\uD835\uDFCE";  // U+1D7CE, folds to "0"
    private static final String CJK_EXT_B = "\uD840\uDC00";       // U+20000, letter that stays supplementary
    private static final String ZWJ = "\u200D";
    private static final String VS16 = "\uFE0F";

    @Test
    public void filterInputKeepsBmpFoldsLettersAndDropsEmojiWithLeftovers() {
        assertNull(UserNameRules.filterInput(null));
        // A joiner and a selector between two kept letters are left alone; only their position
        // next to a drop removes them.
        assertEquals("A" + ZWJ + VS16 + "B", UserNameRules.filterInput("A" + ZWJ + VS16 + "B"));
        assertEquals("xA0y", UserNameRules.filterInput("x" + MATH_BOLD_A + MATH_BOLD_ZERO + "y"));
        // A supplementary letter with no BMP fold is dropped just like an emoji, not kept.
        assertEquals("ab", UserNameRules.filterInput("a" + CJK_EXT_B + "b"));
        // leftovers directly after a drop go, a joiner dangling before it too
        assertEquals("AB", UserNameRules.filterInput("A" + ROCKET + VS16 + ZWJ + "B"));
        assertEquals("A", UserNameRules.filterInput("A" + ZWJ + ROCKET));
        // When every character is dropped the result is the empty string, not null.
        assertEquals("", UserNameRules.filterInput(ROCKET + ZWJ + ROCKET + ZWJ + ROCKET));
        // only right after a drop: a selector after a kept character stays
        assertEquals("x" + VS16, UserNameRules.filterInput(ROCKET + "x" + VS16));
        // lone surrogates of either half
        assertEquals("abc", UserNameRules.filterInput("a\uD83Db\uDE80c"));
        // typing filter does not touch spaces
        assertEquals("A  B", UserNameRules.filterInput("A " + ROCKET + " B"));
    }

    @Test
    public void sanitizeDropsSpaceThatWouldLeadOrDoubleAfterADropAndTrims() {
        assertNull(UserNameRules.sanitize(null));
        // Filtering gives "A  B"; the second space directly follows the drop and would double the
        // first, so it goes, leaving "A B".
        assertEquals("A B", UserNameRules.sanitize("A " + ROCKET + " B"));
        // The space after the dropped emoji would lead the name, so it is removed rather than
        // merely trimmed.
        assertEquals("A", UserNameRules.sanitize(ROCKET + " A"));
        assertEquals("A", UserNameRules.sanitize("A " + ROCKET));
        // A space right after a drop stays when the character before the drop is not a space.
        assertEquals("A B", UserNameRules.sanitize("A" + ROCKET + " B"));
        // a double space not following a drop is kept
        assertEquals("A  B", UserNameRules.sanitize("A  " + ROCKET + "B"));
        // Folding is not a drop, so the space after the folded A is kept.
        assertEquals("A B", UserNameRules.sanitize(MATH_BOLD_A + " B"));
    }

    @Test
    public void hasUnusableCountsOnlyWhatTheFilterDrops() {
        assertFalse(UserNameRules.hasUnusable(null));
        assertFalse(UserNameRules.hasUnusable("plain" + ZWJ + VS16));
        assertFalse(UserNameRules.hasUnusable(MATH_BOLD_A + MATH_BOLD_ZERO));
        assertTrue(UserNameRules.hasUnusable("a" + ROCKET));
        assertTrue(UserNameRules.hasUnusable("a" + CJK_EXT_B));
        // A lone low surrogate counts as unusable, just like a whole emoji.
        assertTrue(UserNameRules.hasUnusable("a\uDE80"));
    }
}
