package com.zendaza.argo.Utils;

import java.util.List;

/**
 * Pure decision logic for reconciling a displayed filter value with its available items.
 */
public final class FilterValueRules {

    private FilterValueRules() {
    }

    /**
     * Picks the value to display: keep {@code current} when it is still among {@code items};
     * otherwise fall back to the first item. When {@code items} is empty, keep a non-empty
     * {@code current}, else use {@code defaultValue}.
     */
    public static String choose(List<String> items, String current, String defaultValue) {
        boolean hasCurrent = current != null && !current.isEmpty();
        if (items != null && !items.isEmpty()) {
            // An empty or stale current value is replaced by the first item.
            if (!hasCurrent || !items.contains(current)) {
                return items.get(0);
            }
            return current;
        }
        // With no items, a usable current value is kept over the default.
        return hasCurrent ? current : defaultValue;
    }
}
