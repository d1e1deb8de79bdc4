/*
 * Checks in one Robolectric test that ids from AppResources equal the generated R ids and resolve
 * through the application Context to the expected string, color and style entry.
 */
package com.zendaza.argo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource pipeline: a resource of the app is found by the number AppResources gives it, and R agrees. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void appResourcesIdsResolveToTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, AppResources.string.app_name);
        assertEquals("Argo", context.getString(AppResources.string.app_name));
        // 0xFFFFFFFF is opaque white in ARGB, and getColor returns the packed int, so the
        // comparison is exact.
        assertEquals(0xFFFFFFFF, context.getColor(AppResources.color.WHITE));
        assertEquals("AppTheme.NoActionBar",
                context.getResources().getResourceEntryName(AppResources.style.AppTheme_NoActionBar).replace('_', '.'));
    }
}
