/*
 * Checks the onboarding guide under Robolectric in two ways. The first test opens the guide as a
 * sign-up does, checks its three numbered steps and their texts, and taps start. It then checks
 * the finished guide's OK result, the two guide events and that handing this result to
 * LoginActivity opens MainActivity. The second test opens the guide as a replay and checks that it
 * finishes without logging any guide events. Events are read from ShadowLog, which setUp clears so
 * that each test sees only its own entries.
 */
package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendaza.argo.Activity.LoginActivity;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Manager.MarketingEvents;
import com.zendaza.argo.TestServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The onboarding guide after a sign-up, and its replay from the settings. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Without the log clear, events logged by an earlier test would be counted here.
     */
    @Before
    public void setUp() throws Exception {
        TestServers.api();
        ShadowLog.clear();
    }

    /** The analytics events the guide sent (the Firebase stand-in logs each one). */
    private static List<String> guideEvents() {
        // Keeps only entries under the FirebaseAnalytics tag whose message contains "onb_guide",
        // in logging order.
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.contains("onb_guide")) events.add(item.msg);
        }
        return events;
    }

    /** The numbered steps: the badge of each row. */
    private static List<String> badges(OnboardingActivity guide) {
        // Each row's first child has to be the badge TextView; any other layout fails with a
        // ClassCastException.
        ViewGroup points = guide.findViewById(AppResources.id.onboarding_points);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < points.getChildCount(); i++) {
            numbers.add(((TextView) ((ViewGroup) points.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return numbers;
    }

    @Test
    public void afterSignUpTheGuideWalksToItsLastStepAndLoginGoesOnToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The second argument is false here and true in the replay test, where no events may be
        // sent.
        OnboardingActivity guide = Robolectric.buildActivity(OnboardingActivity.class,
                OnboardingActivity.createIntent(login, false)).setup().get();

        List<String> steps = badges(guide);
        assertEquals(3, steps.size());
        assertEquals("1", steps.get(0));
        assertEquals("3", steps.get(steps.size() - 1));
        ViewGroup points = guide.findViewById(AppResources.id.onboarding_points);
        int[] texts = {AppResources.string.LN_GUIDE_STEP1_YAJA, AppResources.string.LN_GUIDE_STEP2_YAJA,
                AppResources.string.LN_GUIDE_STEP3_YAJA};
        for (int i = 0; i < texts.length; i++) {
            ViewGroup step = (ViewGroup) points.getChildAt(i);
            // The expected text is trimmed because the screen shows the string without its
            // surrounding whitespace.
            assertEquals(app.getString(texts[i]).trim(),
                    ((TextView) ((ViewGroup) step.getChildAt(1)).getChildAt(0)).getText().toString());
        }

        guide.findViewById(AppResources.id.onboarding_start).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        List<String> events = guideEvents();
        // Exactly two events are expected, the view event first and then the done event, with
        // how=start for the start button.
        assertEquals(events.toString(), 2, events.size());
        assertTrue(events.get(0), events.get(0).contains(MarketingEvents.EVENT_GUIDE_VIEW));
        assertTrue(events.get(1), events.get(1).contains(MarketingEvents.EVENT_GUIDE_DONE) && events.get(1).contains("how=start"));

        // The guide's result reaches login (request 9401), which opens the main screen.
        login.onActivityResult(9401, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        // Lets the activity started from the result handler be recorded before the started intents
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Other activities may be started first, so intents are drained until the one for
        // MainActivity is found or none are left.
        while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(login).getNextStartedActivity();
        }
        assertTrue("main screen not opened", next != null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aReplaySendsNoEvents() {
        OnboardingActivity guide = Robolectric.buildActivity(OnboardingActivity.class,
                OnboardingActivity.createIntent(app, true)).setup().get();
        guide.findViewById(AppResources.id.onboarding_start).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(guideEvents().toString(), guideEvents().isEmpty());
    }
}
