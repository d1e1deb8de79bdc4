/*
 * Checks the identity step end to end: setup registers a fresh account and puts the signed-in
 * state into ArgoConstants. certify then does what the page's script would. It POSTs the form to
 * the loaded URL, turns the JSON answer into a message and hands it to the "AJInterface" bridge on
 * a separate thread. The adult test polls until the activity finishes with RESULT_OK, and the
 * under-19 test expects a notice first and RESULT_CANCELED after it is closed.
 */
package com.zendaza.argo.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The identity check. The activity loads the KMC page (served by the server replacement); the test plays the
 * page's script: it posts the form to the page and hands the answer to the app's JavaScript interface, from a
 * thread of its own as a WebView does.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyVerificationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signUp() throws Exception {
        // TestServers.api() is called before any request is made.
        TestServers.api();
        // The static token is cleared so that no token from an earlier test is reused by
        // SignedIn.token.
        ArgoConstants.ACCESS_TOKEN = null;
        SignedIn.token(app);
        RequestParams params = new RequestParams();
        // The nanoTime part gives every run a new e-mail, so registration never meets an existing
        // account.
        params.add("email", "kmc" + System.nanoTime() + "@test.example");
        params.add("password", "secret1");
        params.add("userName", "Kmc");
        SignedIn.Answer user = new SignedIn.Answer(app);
        ApiHelper.getInstance().userRegist(params, user);
        // await blocks until the sign-up answer arrives; anything but 200 fails the setup.
        assertEquals(Integer.valueOf(200), user.await().status);
        // The activity reads these statics: the call number from the sign-up answer, a UserInfo
        // holding it, and the certify flag set to true so the tests can see it cleared or kept.
        ArgoConstants.MY_CALL_NUMBER = new JSONObject(user.body).getString("userCallNumber");
        ArgoConstants.MY_USER_INFO = new UserInfo();
        ArgoConstants.MY_USER_INFO.setUserCallNumber(ArgoConstants.MY_CALL_NUMBER);
        ArgoConstants.setNeedPhoneCertify(true);
    }

    private IdentifyVerificationActivity start() {
        Intent intent = new Intent(app, IdentifyVerificationActivity.class);
        // Starts the activity as reached from sign-up; setup() takes it through create, start and
        // resume.
        intent.putExtra("fromSignUp", true);
        return Robolectric.buildActivity(IdentifyVerificationActivity.class, intent).setup().get();
    }

    /** What the page's certify() does with the filled-in form: POST it, then postMessage the answer. */
    private void certify(IdentifyVerificationActivity activity, String birth, String gender) throws Exception {
        WebView webView = activity.findViewById(AppResources.id.webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        // Fails early if the activity did not load the KMC page.
        assertEquals(ArgoConstants.KMC_AUTH_URL, page);
        HttpURLConnection conn = (HttpURLConnection) new URL(page).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // An 11-digit number starting 010 whose last eight digits run from 10000000 to 99999998,
        // taken from the clock so it differs between runs.
        String phone = "010" + (10000000 + (System.nanoTime() / 1000) % 89999999);
        // The name is URL-encoded as UTF-8 because it is not ASCII; the other fields are digits
        // only.
        String form = "name=" + URLEncoder.encode("홍길동", "UTF-8") + "&birth=" + birth + "&gender=" + gender + "&phone=" + phone;
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            // Reads until read returns -1; the 4096-byte buffer is never empty, so 0 is not
            // returned either.
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        }
        JSONObject r = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        // The answer's command and data are joined into the form postMessage takes.
        String msg = "command=" + r.getString("command") + "&data=" + r.getString("data");

        IdentifyVerificationActivity.WebAppInterface bridge =
                (IdentifyVerificationActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("AJInterface");
        assertNotNull(bridge);
        Throwable[] thrown = new Throwable[1];
        // WebView calls a JavaScript interface off the main thread, so the bridge is called from a
        // thread named like WebView's.
        Thread js = new Thread(() -> {
            try {
                bridge.postMessage(msg);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        }, "JavaBridge");
        js.start();
        js.join();
        // An exception on the other thread would not fail the test by itself, so it is rethrown
        // here wrapped in an AssertionError.
        if (thrown[0] != null) throw new AssertionError("postMessage failed on the JavaBridge thread", thrown[0]);
    }

    /**
     * Today moved back by the given years and forward by plusDays, written as yyyyMMdd; Locale.US
     * keeps the digits ASCII.
     */
    private static String birthYearsAgo(int years, int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    @Test
    public void anAdultCertificationIsConfirmedWithTheServerAndReturnsOk() throws Exception {
        IdentifyVerificationActivity activity = start();
        certify(activity, "19900115", "1");
        // Waits up to 500 rounds of 20 ms, about 10 seconds. Each round runs the main looper's
        // pending work, so the server's answer can be handled and finish the activity.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Read with default true, so this passes only if false was actually stored.
        assertFalse(Utils.getSharedPrefBoolean("NeedPhoneCertify", true));
        // The test expects gender value "1" from the form to end up as genderCode "F".
        assertEquals("F", ArgoConstants.MY_USER_INFO.getGenderCode());
    }

    @Test
    public void underNineteenTheFlowEndsWithTheNoticeAndNothingIsConfirmed() throws Exception {
        IdentifyVerificationActivity activity = start();
        // One day short of 19.
        certify(activity, birthYearsAgo(19, 1), "0");
        // A single idle must be enough here: unlike the adult case, there is no polling before the
        // notice is looked for.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no under-19 notice", dialog);
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Checks only that the age limit appears in the text, not its exact wording.
        assertTrue(message, message.contains("19"));
        assertFalse(activity.isFinishing());

        // Closing the notice is what ends the flow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Read with default false, so this passes only if the flag set in setup is still stored as
        // true.
        assertTrue(Utils.getSharedPrefBoolean("NeedPhoneCertify", false));
    }
}
