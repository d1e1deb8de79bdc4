/*
 * Drives ApiHelper requests against the local API server from TestServers.api() and records what
 * reaches a CallbackHandler subclass. Each test starts with ACCESS_TOKEN cleared. The first test
 * fetches an OAuth token and signs up a fresh account with a time-based email. It then looks the
 * account up by the call number the server returned, and checks that an unknown number gives 404
 * with no activity started. The second test sets a token the server refuses and checks that the
 * 401 ends with SplashActivity being started.
 */
package com.zendaza.argo.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.SplashActivity;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.TestServers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP layer (ApiHelper, RetrofitHelper, CallbackHandler) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** What one request ended with: the status and body that reached the app's callback. */
    private static final class Answer extends CallbackHandler {
        /**
         * This is boxed so that null means no callback has run yet. Both callbacks assign body
         * before status, so once await sees a status, body is already in place.
         */
        Integer status;
        String body;

        Answer(Application app) {
            super(app);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            body = data == null ? null : new String(data);
            status = statusCode;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
            // Calling super keeps the base handler's own failure handling. The 401 test checks for
            // its effect, the restart. onSuccess has no such call.
            super.onFailure(statusCode, headers, data, error);
            body = data == null ? null : new String(data);
            status = statusCode;
        }

        /**
         * Waits at most 500 rounds of 20 ms, about 10 s. Each round sleeps to give the I/O thread
         * time, then idles the main looper so a posted callback runs. The method fails through
         * assertNotNull if no callback arrived.
         */
        Answer await() throws InterruptedException {
            // The request runs on a real I/O thread; its answer is posted to the main looper.
            for (int i = 0; i < 500 && status == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("no answer reached the callback", status);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestServers.api();
        // ACCESS_TOKEN is static and outlives a test, so it is cleared to keep one test's token
        // out of the next.
        ArgoConstants.ACCESS_TOKEN = null;
    }

    @Test
    public void signUpAndLookupGetTheServersAnswersAndAnUnknownUserIs404() throws Exception {
        Answer token = new Answer(app);
        ApiHelper.getInstance().getOAuthAccessToken(token);
        ArgoConstants.ACCESS_TOKEN = new JSONObject(token.await().body).getString("access_token");

        RequestParams params = new RequestParams();
        // nanoTime makes every sign-up address in a run different, so the registration is not
        // refused as a duplicate.
        params.add("email", "http" + System.nanoTime() + "@test.example");
        params.add("password", "secret1");
        params.add("userName", "Http");
        Answer signUp = new Answer(app);
        ApiHelper.getInstance().userRegist(params, signUp);
        String callNumber = new JSONObject(signUp.await().body).getString("userCallNumber");

        Answer lookup = new Answer(app);
        ApiHelper.getInstance().lookupUserInfo(callNumber, lookup);
        assertEquals(200, (int) lookup.await().status);
        assertEquals("Http", new JSONObject(lookup.body).getString("userName"));

        Answer unknown = new Answer(app);
        ApiHelper.getInstance().lookupUserInfo("99999999", unknown);
        assertEquals(404, (int) unknown.await().status);
        // Unlike a 401, the 404 must not start any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRequestWithoutAValidTokenRestartsTheApp() throws Exception {
        // The server does not accept this token, so the request should come back 401.
        ArgoConstants.ACCESS_TOKEN = "expired";
        Answer refused = new Answer(app);
        ApiHelper.getInstance().lookupUserInfo("10000001", refused);
        assertEquals(401, (int) refused.await().status);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }
}
