/*
 * Tests the consent step a Korean network triggers: SplashActivity opens AgeRestrictionActivity,
 * which after a delay starts PrivacyAndTermsActivity for a result. The tests build each screen
 * themselves from the intents the previous one started and feed the consent result back into the
 * notice by hand. Whether consent was given is read from its SharedPreferences file, and a helper
 * drains the application's started-activity list so that each check sees only what one step
 * opened.
 */
package com.zendaza.argo.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Korean age notice asks for consent (PrivacyAndTermsActivity) once, and keeps the answer. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndTermsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A "kr" network country is what sends the start through the age notice instead of
        // straight to login.
        shadowOf(phone).setNetworkCountryIso("kr");
    }

    /** Splash with a Korean network → the age notice, which after its delay opens the next screen. */
    private AgeRestrictionActivity startAgeNotice() {
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Two seconds of looper time let the splash's delayed step run and start the notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent notice = shadowOf(app).getNextStartedActivity();
        // Anything else the splash started is drained, so later checks of started screens see only
        // what the notice opens.
        startedScreens();
        assertEquals(AgeRestrictionActivity.class.getName(), notice.getComponent().getClassName());
        AgeRestrictionActivity activity = Robolectric.buildActivity(AgeRestrictionActivity.class, notice).setup().get();
        // The notice's own delay elapses here, so on return it has already started its next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private boolean consentStored() {
        // Defaults to false, so an unset value reads as no consent.
        return app.getSharedPreferences("ArgoPrivacyAndTermsPrefs", Context.MODE_PRIVATE)
                .getBoolean("PrivacyAndTerms", false);
    }

    @Test
    public void consentGivenOnceIsNotAskedAgain() {
        AgeRestrictionActivity notice = startAgeNotice();
        ShadowActivity.IntentForResult ask = shadowOf(notice).getNextStartedActivityForResult();
        assertNotNull("the consent screen was not opened", ask);
        assertEquals(PrivacyAndTermsActivity.class.getName(), ask.intent.getComponent().getClassName());

        PrivacyAndTermsActivity terms = Robolectric.buildActivity(PrivacyAndTermsActivity.class, ask.intent).setup().get();
        // The "all" row ticks every box in one click, which is what enables Continue.
        terms.findViewById(R.id.privacy_check_all_container).performClick();
        terms.findViewById(R.id.privacy_continue).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());

        // The consent screen's own result code and intent are handed back to the notice, as the
        // system would do when it finishes.
        shadowOf(notice).receiveResult(ask.intent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        assertTrue(consentStored());
        // With consent stored the notice moves on to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());

        // The next start goes straight on to login.
        startedScreens();
        // A full second start: splash, then notice, with the stored consent already present.
        startAgeNotice();
        // Only LoginActivity is started on the second start, so no consent screen is asked for
        // again.
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), startedScreens());
    }

    @Test
    public void continueNeedsEveryBoxAndLeavingWithoutConsentEndsTheNotice() {
        AgeRestrictionActivity notice = startAgeNotice();
        ShadowActivity.IntentForResult ask = shadowOf(notice).getNextStartedActivityForResult();
        ActivityController<PrivacyAndTermsActivity> controller =
                Robolectric.buildActivity(PrivacyAndTermsActivity.class, ask.intent).setup();
        PrivacyAndTermsActivity terms = controller.get();
        // Continue starts disabled while no box is ticked.
        assertFalse(terms.findViewById(R.id.privacy_continue).isEnabled());

        // Three of four boxes leave Continue off; the fourth turns it on, and "all" then clears every box.
        terms.findViewById(R.id.privacy_check_adult).performClick();
        terms.findViewById(R.id.privacy_check_terms).performClick();
        terms.findViewById(R.id.privacy_check_privacy).performClick();
        assertFalse(terms.findViewById(R.id.privacy_continue).isEnabled());
        // With one box still unticked, the "all" row stays unselected too.
        assertFalse(terms.findViewById(R.id.privacy_check_all_container).isSelected());
        terms.findViewById(R.id.privacy_check_child_safety).performClick();
        assertTrue(terms.findViewById(R.id.privacy_continue).isEnabled());
        // Ticking the last box selects the "all" row as well.
        assertTrue(terms.findViewById(R.id.privacy_check_all_container).isSelected());
        terms.findViewById(R.id.privacy_check_all_container).performClick();
        assertFalse(terms.findViewById(R.id.privacy_continue).isEnabled());
        // One box is checked as a sample that the "all" click cleared them.
        assertFalse(terms.findViewById(R.id.privacy_check_adult).isSelected());

        // A link opens the page in PrivacyWebViewActivity with its url and title.
        terms.findViewById(R.id.privacy_more_terms).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ArgoConstants.TERMS_SERVICE_URL, page.getStringExtra("url"));
        assertEquals(app.getString(R.string.LN_TERM_TERM_SERVICE), page.getStringExtra("title"));

        // Back without consent: the notice ends, nothing is stored and login is not opened.
        terms.onBackPressed();
        // The cancel result is delivered by hand, as a back press would produce it.
        shadowOf(notice).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(notice.isFinishing());
        assertFalse(consentStored());
        assertFalse(startedScreens().contains(LoginActivity.class.getName()));
    }

    /** The screens started since the last call (and takes them off the list). */
    private List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        // Polls until null; each call removes one intent, so the list is empty afterwards.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }
}
