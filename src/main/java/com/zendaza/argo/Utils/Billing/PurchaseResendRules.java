package com.zendaza.argo.Utils.Billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers verification outcomes per purchase key so that a purchase answered
 * with 409 or 406 is not re-posted automatically every time.
 *
 * <ul>
 *   <li><b>409 already granted</b> -&gt; hard stop.</li>
 *   <li><b>406 not acceptable</b> -&gt; retry with spacing: wait 1 h after the 1st failure,
 *       6 h after the 2nd, 24 h after the 3rd, then give up.</li>
 * </ul>
 */
public final class PurchaseResendRules {

    /**
     * One hour in milliseconds (3,600,000). The retry table below spells out the same product
     * rather than using this constant.
     */
    public static final long HOUR_MILLIS = 60L * 60L * 1000L;

    /** Response codes that are recorded. */
    public static final int STATUS_ALREADY_GRANTED = 409;
    public static final int STATUS_NOT_ACCEPTABLE = 406;

    /** Spacing before each subsequent 406 attempt: after 1st -> 1h, 2nd -> 6h, 3rd -> 24h. */
    public static final long[] RETRY_AFTER_406_MILLIS = new long[]{
            60L * 60L * 1000L,
            6L * 60L * 60L * 1000L,
            24L * 60L * 60L * 1000L
    };

    /** Entries not updated for this long (60 days) are dropped, so the map stays bounded. */
    public static final long KEEP_MILLIS = 60L * 24L * 60L * 60L * 1000L;

    /** Hard cap on retained entries; oldest are evicted beyond it. */
    public static final int MAX_ENTRIES = 200;

    /** Recorded {@link #status} for a key, how often it was hit in a row and when it was last hit. */
    public static final class Entry {
        public final int status;
        public final int count;
        public final long lastMillis;

        public Entry(int status, int count, long lastMillis) {
            this.status = status;
            this.count = count;
            this.lastMillis = lastMillis;
        }
    }

    private PurchaseResendRules() {
    }

    /**
     * @return {@code true} if this purchase should NOT be auto (re-)verified right now.
     *         An absent/empty key is always "ready".
     */
    public static boolean shouldSkip(Map<String, Entry> retention, String key, long nowMillis) {
        if (retention == null || key == null || key.isEmpty()) {
            return false;
        }
        Entry entry = retention.get(key);
        if (entry == null) {
            return false;
        }
        if (entry.status == STATUS_ALREADY_GRANTED) {
            return true;
        }
        if (entry.status == STATUS_NOT_ACCEPTABLE) {
            // Count 1 to 3 maps to a spacing slot. Count 4 or more means every staged wait has
            // been used, so a 406 purchase stays blocked until its entry is pruned.
            if (entry.count > RETRY_AFTER_406_MILLIS.length) {
                return true; // exhausted the staged retries
            }
            // A count of 0 or less can only arrive through parse, and it is clamped to slot 0.
            // Example: count 2 gives index 1, so the wait is 6 hours after the last 406.
            int index = Math.max(1, entry.count) - 1;
            long elapsed = nowMillis - entry.lastMillis;
            // A negative elapsed time means the clock moved backwards or the stored time lies
            // ahead, and it is treated as still waiting rather than ready.
            return elapsed < 0 || elapsed < RETRY_AFTER_406_MILLIS[index];
        }
        return false;
    }

    /**
     * Record the verification outcome for {@code key}. Only 409 and 406 are recorded;
     * any other status is ignored. The key's entry is replaced with the current attempt
     * (count continues while the status stays the same), then the map is pruned.
     */
    public static void record(Map<String, Entry> retention, String key, int status, long nowMillis) {
        if (retention == null || key == null || key.isEmpty() || !isRecordable(status)) {
            return;
        }

        Entry existing = retention.get(key);
        // The count grows only while the same status repeats. Switching between 406 and 409
        // restarts it at 1.
        int nextCount = (existing != null && existing.status == status) ? existing.count + 1 : 1;

        // Removing before putting moves the key to the end in a LinkedHashMap, so iteration order
        // follows the latest update.
        retention.remove(key);
        retention.put(key, new Entry(status, nextCount, nowMillis));
        // Pruning runs after the put, so the entry just written can itself be evicted if it is not
        // among the MAX_ENTRIES newest.
        prune(retention, nowMillis);
    }

    public static boolean isRecordable(int status) {
        return status == STATUS_ALREADY_GRANTED || status == STATUS_NOT_ACCEPTABLE;
    }

    /**
     * This can serve as a Comparator that orders entries from oldest to newest lastMillis.
     */
    public static int compareByLastMillis(Map.Entry<String, Entry> a, Map.Entry<String, Entry> b) {
        return compareEntries(a, b);
    }

    /** Drop stale entries (older than {@link #KEEP_MILLIS}) and cap at {@link #MAX_ENTRIES}. */
    public static void prune(Map<String, Entry> retention, long nowMillis) {
        if (retention == null) {
            return;
        }
        ArrayList<String> stale = new ArrayList<>();
        for (Map.Entry<String, Entry> e : retention.entrySet()) {
            // An entry is dropped only when strictly older than KEEP_MILLIS. An entry with a
            // future lastMillis is never stale.
            if (nowMillis - e.getValue().lastMillis > KEEP_MILLIS) {
                stale.add(e.getKey());
            }
        }
        for (String k : stale) {
            retention.remove(k);
        }

        if (retention.size() > MAX_ENTRIES) {
            ArrayList<Map.Entry<String, Entry>> all = new ArrayList<>(retention.entrySet());
            // Sorting is oldest first, so the first excess keys are the ones evicted. Ties keep
            // map order, because Collections.sort is stable.
            Collections.sort(all, PurchaseResendRules::compareEntries);
            int excess = all.size() - MAX_ENTRIES;
            for (int i = 0; i < excess; i++) {
                retention.remove(all.get(i).getKey());
            }
        }
    }

    private static int compareEntries(Map.Entry<String, Entry> a, Map.Entry<String, Entry> b) {
        return Long.compare(a.getValue().lastMillis, b.getValue().lastMillis);
    }

    /** Compact encoding: {@code token=status,count,lastMillis;token=...}.
     *  Tokens containing one of the separators are left out. */
    public static String format(Map<String, Entry> retention) {
        StringBuilder sb = new StringBuilder();
        if (retention == null) {
            return "";
        }
        for (Map.Entry<String, Entry> e : retention.entrySet()) {
            String token = e.getKey();
            // Such a key could not be split back apart by parse, so it is dropped from the output
            // rather than corrupting the string.
            if (token.indexOf(';') >= 0 || token.indexOf('=') >= 0 || token.indexOf(',') >= 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(';');
            }
            Entry v = e.getValue();
            sb.append(token).append('=')
                    .append(v.status).append(',')
                    .append(v.count).append(',')
                    .append(v.lastMillis);
        }
        return sb.toString();
    }

    /** Inverse of {@link #format}. Unparseable entries are skipped. */
    public static Map<String, Entry> parse(String spec) {
        Map<String, Entry> out = new LinkedHashMap<>();
        if (spec == null || spec.isEmpty()) {
            return out;
        }
        for (String part : spec.split(";")) {
            // The last '=' is used, so the numeric tail is split off cleanly. An empty token (eq
            // == 0) is skipped.
            int eq = part.lastIndexOf('=');
            if (eq <= 0) {
                continue;
            }
            String token = part.substring(0, eq);
            String[] nums = part.substring(eq + 1).split(",");
            if (nums.length != 3) {
                continue;
            }
            // These length caps keep parseInt and parseLong from overflowing: 3 digits for status,
            // 4 for count, and 15 for milliseconds. Non-digits, including a minus sign, are
            // rejected.
            if (!isDigits(nums[0], 3) || !isDigits(nums[1], 4) || !isDigits(nums[2], 15)) {
                continue;
            }
            int status = Integer.parseInt(nums[0]);
            int count = Integer.parseInt(nums[1]);
            long last = Long.parseLong(nums[2]);
            // A later duplicate token overwrites an earlier one.
            out.put(token, new Entry(status, count, last));
        }
        return out;
    }

    private static boolean isDigits(String s, int maxLen) {
        if (s.isEmpty() || s.length() > maxLen) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
