/*
 * Tests PurchaseResendRules, which decide whether a purchase keyed by a string should be sent
 * again after an earlier answer. The rules keep those answers in an insertion-ordered map that is
 * pruned and stored as a text spec. Each Entry holds the last status, how many times that status
 * came in a row and the time in ms of the latest one. All times here are relative to the fixed
 * instant T0.
 */
package com.zendaza.argo.Utils.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendaza.argo.Utils.Billing.PurchaseResendRules.Entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class PurchaseResendRulesTest {

    /**
     * One hour in milliseconds; T0 is a fixed epoch time, so no test depends on the real clock.
     */
    private static final long H = 60L * 60L * 1000L;
    private static final long T0 = 1_000_000_000_000L;

    /**
     * Builds a one-entry map under key "k".
     */
    private static Map<String, Entry> one(int status, int count, long last) {
        Map<String, Entry> m = new LinkedHashMap<>();
        m.put("k", new Entry(status, count, last));
        return m;
    }

    @Test
    public void shouldSkipStopsOn409AndIgnoresUnknownKeys() {
        // A null map, an empty key or a key not in the map never skips; a 409 entry still skips a
        // year later, and a 500 entry does not skip whatever its count.
        assertFalse(PurchaseResendRules.shouldSkip(null, "k", T0));
        assertFalse(PurchaseResendRules.shouldSkip(one(409, 1, T0), "", T0));
        assertFalse(PurchaseResendRules.shouldSkip(one(409, 1, T0), "other", T0));
        assertTrue(PurchaseResendRules.shouldSkip(one(409, 1, T0), "k", T0 + 365L * 24L * H));
        assertFalse(PurchaseResendRules.shouldSkip(one(500, 9, T0), "k", T0));
    }

    @Test
    public void shouldSkipSpaces406RetriesThenGivesUp() {
        // The waits after the first, second and third 406 are 1 h, 6 h and 24 h; each is skipped 1
        // ms before its wait ends and allowed exactly at it, so count 2 is skipped at T0 + 6 h - 1
        // but not at T0 + 6 h.
        long[] waits = {H, 6L * H, 24L * H};
        for (int count = 1; count <= 3; count++) {
            long wait = waits[count - 1];
            assertTrue("count " + count, PurchaseResendRules.shouldSkip(one(406, count, T0), "k", T0 + wait - 1));
            assertFalse("count " + count, PurchaseResendRules.shouldSkip(one(406, count, T0), "k", T0 + wait));
        }
        // From the fourth 406 on, the entry is still skipped 1000 h later.
        assertTrue(PurchaseResendRules.shouldSkip(one(406, 4, T0), "k", T0 + 1000L * H));
        // a parsed count of 0 takes the first slot; a clock that went back still waits
        assertFalse(PurchaseResendRules.shouldSkip(one(406, 0, T0), "k", T0 + H));
        assertTrue(PurchaseResendRules.shouldSkip(one(406, 1, T0), "k", T0 - 1));
    }

    @Test
    public void recordCountsRepeatsRestartsOnSwitchAndMovesKeyToEnd() {
        Map<String, Entry> m = new LinkedHashMap<>();
        // A 200 answer and an empty key leave nothing in the map.
        PurchaseResendRules.record(m, "k", 200, T0);
        PurchaseResendRules.record(m, "", 406, T0);
        assertTrue(m.isEmpty());

        PurchaseResendRules.record(m, "k", 406, T0);
        PurchaseResendRules.record(m, "j", 409, T0);
        // Repeating the same status raises count to 2, updates lastMillis and moves "k" behind "j"
        // in map order.
        PurchaseResendRules.record(m, "k", 406, T0 + 5);
        assertEquals(2, m.get("k").count);
        assertEquals(T0 + 5, m.get("k").lastMillis);
        assertEquals(Arrays.asList("j", "k"), new ArrayList<>(m.keySet()));

        // A different status restarts the count at 1.
        PurchaseResendRules.record(m, "k", 409, T0 + 6);
        assertEquals(409, m.get("k").status);
        assertEquals(1, m.get("k").count);
    }

    @Test
    public void pruneDropsStaleEntriesAndEvictsOldestBeyondCap() {
        long keep = PurchaseResendRules.KEEP_MILLIS;
        Map<String, Entry> m = new LinkedHashMap<>();
        // An entry exactly KEEP_MILLIS old stays and one a millisecond older goes; an entry with a
        // future time is kept.
        m.put("stale", new Entry(406, 1, T0 - keep - 1));
        m.put("edge", new Entry(406, 1, T0 - keep));
        m.put("future", new Entry(406, 1, T0 + H));
        PurchaseResendRules.prune(m, T0);
        assertEquals(Arrays.asList("edge", "future"), new ArrayList<>(m.keySet()));

        m.clear();
        // newest first in map order, so eviction must sort; "tieB" shares the oldest time and stays
        for (int i = 0; i < 199; i++) {
            m.put("n" + i, new Entry(406, 1, T0 - i));
        }
        m.put("tieA", new Entry(406, 1, T0 - 500));
        m.put("tieB", new Entry(406, 1, T0 - 500));
        m.put("oldest", new Entry(406, 1, T0 - 900));
        // The 202 entries are cut to the cap of 200 by dropping the two oldest by lastMillis:
        // "oldest", and of the pair tied at T0 - 500, "tieA", the one earlier in map order.
        PurchaseResendRules.prune(m, T0);
        assertEquals(200, m.size());
        assertFalse(m.containsKey("oldest"));
        assertFalse(m.containsKey("tieA"));
        assertTrue(m.containsKey("tieB"));
        assertTrue(m.containsKey("n0"));
    }

    @Test
    public void formatAndParseRoundTripAndSkipBadParts() {
        Map<String, Entry> m = new LinkedHashMap<>();
        m.put("tok1", new Entry(406, 2, 123L));
        m.put("bad;key", new Entry(409, 1, 5L));
        m.put("tok2", new Entry(409, 1, 456L));
        // A key containing ';' is left out of the spec, which joins key=status,count,last parts
        // with ';' in map order.
        String spec = PurchaseResendRules.format(m);
        assertEquals("tok1=406,2,123;tok2=409,1,456", spec);

        // Parts with an empty key, a negative count, a missing field or a 16-digit time are
        // dropped; the later tok1 part replaces the earlier values, but tok1 keeps its first
        // position.
        Map<String, Entry> back = PurchaseResendRules.parse(spec
                + ";=406,1,1;neg=406,-1,1;two=406,1;long=406,1,1234567890123456;tok1=409,3,789");
        assertEquals(Arrays.asList("tok1", "tok2"), new ArrayList<>(back.keySet()));
        assertEquals(409, back.get("tok1").status);
        assertEquals(3, back.get("tok1").count);
        assertEquals(789L, back.get("tok1").lastMillis);
        assertEquals(456L, back.get("tok2").lastMillis);
        assertTrue(PurchaseResendRules.parse(null).isEmpty());
    }
}
