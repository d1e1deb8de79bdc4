/*
 * Pins FilterValueRules.choose. With a non-empty item list it returns the current value only when
 * that value is listed, and otherwise the first item. With an empty or null list it keeps a
 * non-empty current value, and otherwise returns the default.
 */
package com.zendaza.argo.Utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FilterValueRulesTest {

    @Test
    public void withItemsKeepsAListedCurrentElseTakesTheFirst() {
        List<String> items = Arrays.asList("a", "b");
        assertEquals("b", FilterValueRules.choose(items, "b", "d"));
        assertEquals("a", FilterValueRules.choose(items, "stale", "d"));
        assertEquals("a", FilterValueRules.choose(items, "", "d"));
        assertEquals("a", FilterValueRules.choose(items, null, "d"));
    }

    @Test
    public void withoutItemsKeepsNonEmptyCurrentElseDefault() {
        assertEquals("x", FilterValueRules.choose(Collections.<String>emptyList(), "x", "d"));
        assertEquals("d", FilterValueRules.choose(Collections.<String>emptyList(), "", "d"));
        // A null list counts as having no items, and a null current value counts as empty, so the
        // default "d" wins.
        assertEquals("d", FilterValueRules.choose(null, null, "d"));
    }
}
