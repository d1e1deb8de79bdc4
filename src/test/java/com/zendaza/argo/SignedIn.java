/*
 * Provides helpers for Robolectric tests that need the server and a signed-in app. Each request
 * goes through ApiHelper with an Answer callback, and the test thread polls while running the main
 * looper so answers from the app's own HTTP threads get delivered. user signs an account up and
 * writes the local database, preferences and ArgoConstants by hand, while login goes through the
 * real splash and login screens; both clear DBHelper's singleton first so the database is opened
 * afresh. token must run before any call that needs ArgoConstants.ACCESS_TOKEN; account and user
 * call it themselves.
 */
package com.zendaza.argo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.LoginActivity;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test set-up: an account made on the server replacement through the app's ApiHelper, and the
 * logged-in state that LoginActivity's login-complete path leaves (OAuth token, the prefs and
 * ArgoConstants values LoginFragment writes, the user row in UserTable, ArgoStateMgr logged in).
 */
public final class SignedIn {

    private SignedIn() {
    }

    /** What one request ended with. */
    public static final class Answer extends CallbackHandler {
        /**
         * status stays null until either callback runs, so it is the signal await polls; both
         * callbacks write it after body.
         */
        public Integer status;
        public String body;
        /**
         * The raw bytes are kept only on success; a failure leaves data null and puts any error
         * body in body alone.
         */
        public byte[] data;

        public Answer(Application app) {
            super(app);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            this.data = data;
            body = data == null ? null : new String(data);
            status = statusCode;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
            body = data == null ? null : new String(data);
            status = statusCode;
        }

        /**
         * Waits up to about 10 s; awaitMain returns quietly on timeout, so the assertion here is
         * what turns a missing answer into a failure, and returning this lets a call chain
         * straight to body.
         */
        public Answer await() throws InterruptedException {
            awaitMain(() -> status != null);
            assertNotNull("no answer reached the callback", status);
            return this;
        }
    }

    /**
     * Unlike BooleanSupplier, met may throw checked exceptions, so conditions can call view or
     * JSON code directly.
     */
    public interface Condition {
        boolean met() throws Exception;
    }

    /** Lets the app's real I/O threads answer while the main looper runs, up to 10 s. */
    public static void awaitMain(Condition condition) throws InterruptedException {
        try {
            // Checks first, then sleeps 20 ms and idles the looper, for at most 500 rounds; when
            // they run out it returns without failing, leaving the check to the caller.
            for (int i = 0; i < 500 && !condition.met(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            // Interruption is passed on unchanged; any other exception from the condition becomes
            // an AssertionError, so the test fails at once.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper while real HTTP answers come in, until the condition holds; fails after 10 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Idles before the first check, so a callback already queued on the main looper counts;
        // 500 rounds of 20 ms make the 10 s limit, after which it throws naming what was awaited.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The app's OAuth token from the server replacement, set where the app keeps it. */
    public static void token(Application app) throws Exception {
        Answer token = new Answer(app);
        ApiHelper.getInstance().getOAuthAccessToken(token);
        JSONObject answer = new JSONObject(token.await().body);
        // A body without access_token, such as an error answer, fails here with the body in the
        // message.
        assertTrue("no token: " + answer, answer.has("access_token"));
        ArgoConstants.ACCESS_TOKEN = answer.getString("access_token");
    }

    /** Signs an account up on the server replacement (password "pass12"), as another phone would; returns it. */
    public static JSONObject account(Application app, String email, String name) throws Exception {
        // Defaults the language to English.
        return account(app, email, name, "en");
    }

    /** As account(app, email, name), speaking languageCode. */
    public static JSONObject account(Application app, String email, String name, String languageCode) throws Exception {
        // A fresh token is fetched for every sign-up, overwriting ArgoConstants.ACCESS_TOKEN.
        token(app);
        RequestParams params = new RequestParams();
        params.add("email", email);
        params.add("password", "pass12");
        params.add("userName", name);
        params.add("birthYear", "1990");
        params.add("genderCode", "F");
        params.add("countryCode", "US");
        params.add("languageCode", languageCode);
        Answer signUp = new Answer(app);
        ApiHelper.getInstance().userRegist(params, signUp);
        JSONObject user = new JSONObject(signUp.await().body);
        // Only an answer with userCallNumber counts as a sign-up; anything else fails with the
        // body.
        assertTrue("sign-up failed: " + user, user.has("userCallNumber"));
        return user;
    }

    /** Signs a new account up and leaves the app logged in as it; returns the account. */
    public static UserInfo user(Application app, String name) throws Exception {
        TestServers.api();
        token(app);

        // nanoTime keeps the address new on each call, so the sign-up does not collide with
        // accounts already on a server that outlives one test.
        String email = "u" + System.nanoTime() + "@test.example";
        RequestParams params = new RequestParams();
        params.add("email", email);
        params.add("password", "secret1");
        params.add("userName", name);
        params.add("birthYear", "1990");
        params.add("genderCode", "M");
        params.add("languageCode", "en");
        params.add("countryCode", "US");
        params.add("timezone", "UTC");
        Answer signUp = new Answer(app);
        ApiHelper.getInstance().userRegist(params, signUp);
        JSONObject json = new JSONObject(signUp.await().body);
        UserInfo user = Utils.parseJsonData(json, UserInfo.class);

        // The old singleton is dropped before setInstance, so the user row goes into a database
        // opened for this test's files directory.
        freshDatabase();
        DBHelper.setInstance(app);
        DBHelper.getInstance().insertUser(user);

        // The login e-mail, the own call number, the profile fields, auto-login on and the normal
        // login type are written to preferences as the login path would leave them.
        Utils.putSharedPrefString("loginEmail", email);
        Utils.putSharedPrefString("myUserCallNumber", user.getUserCallNumber());
        Utils.putSharedPrefString("birthYear", user.getBirthYear());
        Utils.putSharedPrefString("genderCode", user.getGenderCode());
        Utils.putSharedPrefString("countryCode", user.getCountryCode());
        Utils.putSharedPrefBoolean("AutoLogin", true);
        Utils.putSharedPrefString(app.getString(R.string.pref_login_type), "TYPE_NORMAL");
        // Both are reset to null and then set from this account; MY_USER_INFO is read back from
        // the row just inserted, not taken from the JSON.
        ArgoConstants.MY_CALL_NUMBER = null;
        ArgoConstants.MY_USER_INFO = null;
        ArgoConstants.setMyCallNumber(user.getUserCallNumber());
        ArgoConstants.setMyUserInfo(DBHelper.getInstance().getUser(user.getUserCallNumber()));
        ArgoConstants.LOGIN_TYPE = "TYPE_NORMAL";
        ArgoConstants.getArgoStateMgr().setLogin();
        return user;
    }

    /** Each test has its own files directory: the app opens its database there again, not the last test's. */
    private static void freshDatabase() throws Exception {
        // Reflection clears the private static mInstance, so DBHelper.getInstance returns null
        // until setInstance runs again.
        Field instance = DBHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Starts the app as the start command does (the manifest's launcher intent: the splash screen, which opens the
     * login screen), logs in through its e-mail form (password "pass12") and starts the main screen it opens.
     */
    public static ActivityController<MainActivity> login(Application app, String email) throws Exception {
        freshDatabase();
        // The manifest's launcher intent names the first screen, so that screen is built by class
        // name, not from a fixed class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Two seconds of looper time let the first screen's delayed work start the next one, which
        // must be LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), shown.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shown).setup().get();
        // Waits until the form's views exist before filling them in.
        awaitMain(() -> login.findViewById(R.id.login_email) != null);
        ((Switch) login.findViewById(R.id.sign_switch)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_pwd)).setText("pass12");
        login.findViewById(R.id.btn_login).performClick();
        final Intent[] next = new Intent[1];
        // Each poll takes the next started activity into next[0]; starts of other screens are
        // taken and dropped until MainActivity appears or time runs out.
        awaitMain(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && MainActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertNotNull("no main screen after login", next[0]);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    /** The account as the server replacement holds it now (GET user/{n}); null once it is gone. */
    public static JSONObject onServer(Application app, String callNumber) throws Exception {
        Answer lookup = new Answer(app);
        ApiHelper.getInstance().lookupUserInfo(callNumber, lookup);
        // Any status other than 200, as for an account that is gone, gives null.
        return lookup.await().status == 200 ? new JSONObject(lookup.body) : null;
    }
}
