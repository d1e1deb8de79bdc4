/*
 * Checks that deleting the account from the settings tab's contact screen removes it on the
 * server, returns to login and turns off auto-login. The test opens MainActivity, switches to the
 * settings tab and taps the contact item. It builds IntroduseActivity from the intent that tap
 * started, confirms the delete dialog, then waits for a LoginActivity start. The server lookup
 * runs before and after confirming, so it shows the deletion came from that tap.
 */
package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.zendaza.argo.Activity.LoginActivity;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Deleting the account from the settings tab's "contact" screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroduseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UserInfo mUser;

    @Before
    public void setUp() throws Exception {
        // mUser's call number is the key for both server lookups below, so this account is the one
        // the test deletes.
        mUser = SignedIn.user(app, "Leaving");
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServerAndReturnsToLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_setting).performClick();
        // Runs what the tab click posted to the main looper, so the settings tab's views are in
        // place before its contact item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.setting_menu_contact).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroduseActivity.class.getName(), about.getComponent().getClassName());
        IntroduseActivity introduse = Robolectric.buildActivity(IntroduseActivity.class, about).setup().get();

        introduse.findViewById(R.id.introduce_menu_backout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the account exists before confirming makes the null lookup at the end prove the
        // deletion, not an account that never existed.
        assertNotNull(SignedIn.onServer(app, mUser.getUserCallNumber()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A one-element array, because the lambda below can only capture effectively final locals
        // but must hand the found intent back.
        final Intent[] next = new Intent[1];
        SignedIn.awaitMain(() -> {
            // Drains every intent started on the application and keeps the last one with an
            // explicit component; intents without one are skipped.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null) next[0] = i;
            }
            return next[0] != null;
        });
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertNull(SignedIn.onServer(app, mUser.getUserCallNumber()));
        // The stored AutoLogin flag must be false, so a later launch does not sign the deleted
        // account back in.
        assertFalse(Utils.getSharedPrefBoolean("AutoLogin"));
    }
}
