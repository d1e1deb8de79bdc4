/*
 * Drives the settings tab's dark-theme switch inside MainActivity under Robolectric and checks
 * that each click changes AppCompat's default night mode and stores the matching boolean
 * preference. The helper builds a new MainActivity on every call. The second pass therefore shows
 * that the switch's checked state is read back from the stored preference and is not simply left
 * over from the earlier view.
 */
package com.zendaza.argo.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings tab's dark-theme switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so an account is signed in before any MainActivity is built.
        SignedIn.user(app, "Settings");
    }

    private static Switch openSettingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_setting).performClick();
        // Idling runs whatever the tab click queued on the main looper, so the settings fragment's
        // switch exists when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.setting_menu_switch_dark_theme);
    }

    @Test
    public void theDarkThemeSwitchSetsTheNightModeAndItsPreference() {
        String pref = app.getString(R.string.pref_dark_theme);
        Switch dark = openSettingsTab();
        // A fresh preference starts the switch unchecked, in day mode.
        assertFalse(dark.isChecked());

        dark.performClick();
        // Lets the switch's click effects run before the night mode and the preference are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(Utils.getSharedPrefBoolean(pref));
        // the settings tab opened again shows the stored choice; switching it off goes back to day
        dark = openSettingsTab();
        assertTrue(dark.isChecked());
        dark.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertFalse(Utils.getSharedPrefBoolean(pref));
    }
}
