/*
 * Checks that a code check failing with no response body shows the network notice, never calls the
 * listener, and leaves the certification screen open.
 */
package com.zendaza.argo.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.SocketTimeoutException;

/** Phone certification (CertifyPhoneActivity, POST certify/phone/authNum). */
@RunWith(RobolectricTestRunner.class)
public class CertifyPhoneActivityTest {

    @Test
    public void aCodeCheckThatTimesOutShowsTheNetworkNoticeAndKeepsTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signs in a session user named "Phone" before the screen starts.
        SignedIn.user(app, "Phone");
        CertifyPhoneActivity screen = Robolectric.buildActivity(CertifyPhoneActivity.class).setup().get();
        // the callback confirmAuthNum hands the request, failed as the app's HTTP layer fails it on a timeout: no body
        new AuthNumCheckCallback(screen, screen, () -> fail("certified without an answer"))
                .onFailure(0, null, null, new SocketTimeoutException("timeout"));
        // The notice must come from CallbackHandler.onFailure, because AuthNumCheckCallback
        // returns right after it when the body is null. Idling runs any work that call queued on
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.LN_LOGIN_NETWORK_BAD), ShadowToast.getTextOfLatestToast());
        // If the screen is not finishing, the finishAffinity path was never reached.
        assertFalse(screen.isFinishing());
    }
}
