/*
 * Tests where SplashActivity leads: with camera and microphone granted, the launch intent's splash
 * opens LoginActivity on a non-Korean network and AgeRestrictionActivity on a Korean one. With
 * both denied, it explains the need in a dialog and starts none of the app's own screens.
 */
package com.zendaza.argo.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendaza.argo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start: the launcher's permission gate and the next screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent startSplash() {
        // The launcher intent must target SplashActivity, so the start tested is the one the
        // launcher uses.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The splash moves on only after a delay, so two seconds of looper time run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withCameraAndMicrophoneTheStartReachesLoginOrTheKoreanAgeNotice() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // Both country cases run in one test, each with a fresh splash.
        shadowOf(phone).setNetworkCountryIso("us");
        assertEquals(LoginActivity.class.getName(), startSplash().getComponent().getClassName());

        shadowOf(phone).setNetworkCountryIso("kr");
        assertEquals(AgeRestrictionActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void withPermissionsDeniedTheAppExplainsAndGoesNoFurther() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The permission answer is delivered directly with request code 101 and both permissions
        // denied.
        splash.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Either the camera usage text or the call-permission text in the message counts as the
        // explanation.
        assertTrue(message, message.contains(app.getString(R.string.NSCameraUsageDescription))
                || message.contains(app.getString(R.string.LN_CALL_AUTH_CAM)));
        // Every started intent is checked: intents with no component, or aimed at another package,
        // are allowed, but none may open one of this app's screens.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                next = shadowOf(app).getNextStartedActivity()) {
            assertTrue(next.toString(), next.getComponent() == null
                    || !app.getPackageName().equals(next.getComponent().getPackageName()));
        }
    }
}
