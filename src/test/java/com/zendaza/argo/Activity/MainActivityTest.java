/*
 * Drives MainActivity end to end against the API server replacement. Each test signs up a fresh
 * account through ApiHelper and logs in, either through LoginActivity's form or through
 * SignedIn.login. It then starts the MainActivity that the login launches. relaunch stops the
 * current main screen and goes through LoginActivity's automatic login again, so the launch sync,
 * the sanction check and the my-info check run once more. Tests that change server settings
 * (notices, lowest version, prohibited words) reset them in finally blocks, so later tests in the
 * same sandbox see the defaults.
 */
package com.zendaza.argo.Activity;

import static com.zendaza.argo.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.R;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Activity.main.ChangeNameDialogActivity;
import com.zendaza.argo.Dialog.NoticeDialog;
import com.zendaza.argo.Dialog.SanctionDialog;
import com.zendaza.argo.Dialog.UpdateDialog;
import com.zendaza.argo.Manager.UpdateCenter;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.Fragment.CallPagerFragment;
import com.zendaza.argo.Manager.SanctionCenter;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import stubs.server.ArgoServer;
import org.junit.Before;
import com.zendaza.argo.Dialogs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.Consumer;

/** The main shell, its launch sync, sanctions and logout, after a real e-mail login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The controller of the main screen that openMainThrough opened last; relaunch pauses and
     * stops it, so relaunch needs an earlier open.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        // Reaches the API server replacement and grants camera and microphone before any screen
        // starts.
        TestServers.api();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** An account made on the server replacement through the app's ApiHelper: {e-mail, call number}. */
    private String[] signUp() throws Exception {
        SignedIn.token(app);
        // System.nanoTime keeps each call's e-mail distinct, so repeated sign-ups within one
        // sandbox do not collide on the server.
        String email = "main" + System.nanoTime() + "@test.example";
        RequestParams params = new RequestParams();
        params.add("email", email);
        params.add("password", "pass12");
        params.add("userName", "Main");
        params.add("birthYear", "1990");
        params.add("genderCode", "M");
        params.add("countryCode", "US");
        params.add("languageCode", "en");
        SignedIn.Answer signUp = new SignedIn.Answer(app);
        ApiHelper.getInstance().userRegist(params, signUp);
        // Blocks until the registration answer arrives. Index 0 is the e-mail used to log in, and
        // index 1 is the call number used for friend requests, suspension and user lookups.
        return new String[]{email, new JSONObject(signUp.await().body).getString("userCallNumber")};
    }

    /** Starts LoginActivity, runs the given step on it, and starts the MainActivity it opens next. */
    private MainActivity openMainThrough(Consumer<LoginActivity> step) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        step.accept(login);
        // A one-element array lets the lambda hand out the matched intent. Each poll consumes one
        // started intent, so intents for other activities are skipped until MainActivity's
        // appears.
        final Intent[] next = new Intent[1];
        await("MainActivity after login",
                () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null
                        && MainActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // Builds the main screen from the very intent the login started, so its extras arrive. The
        // controller is kept for relaunch.
        mMain = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // Runs the main-looper work that the launch queued before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return mMain.get();
    }

    /** Logs in through LoginActivity's own e-mail form. */
    private MainActivity loginAndOpenMain(String email) throws Exception {
        return openMainThrough(login -> {
            try {
                // The form field may not exist right after setup, so the step polls for it.
                // InterruptedException is rethrown as an AssertionError because a Consumer cannot
                // throw checked exceptions.
                await("the login form", () -> login.findViewById(R.id.login_email) != null);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ((Switch) login.findViewById(R.id.sign_switch)).setChecked(true);
            ((EditText) login.findViewById(R.id.login_email)).setText(email);
            ((EditText) login.findViewById(R.id.login_pwd)).setText("pass12");
            login.findViewById(R.id.btn_login).performClick();
        });
    }

    /** The next start of the app: LoginActivity's automatic login opens the main screen again. */
    private MainActivity relaunch() throws Exception {
        // The old screen is paused and stopped but not destroyed. A new LoginActivity then starts
        // with an empty step and relies on its automatic login to open MainActivity.
        mMain.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        return openMainThrough(login -> { });
    }

    /**
     * Asks the server for the logged-in account's current sync date per category.
     */
    private JSONObject serverSyncDates() throws Exception {
        SignedIn.Answer dates = new SignedIn.Answer(app);
        ApiHelper.getInstance().getSyncDate(dates);
        return new JSONObject(dates.await().body);
    }

    /**
     * Waits until SyncDate holds this account's dates from the server for every category (rows left by an
     * earlier test in the same sandbox do not count); returns the server's dates.
     */
    private JSONObject awaitLaunchSync() throws Exception {
        final JSONObject dates = serverSyncDates();
        final String[] categories = {"TOKEN_INFO", "SERVER", "FRIEND", "FRIEND_INFO", "BE_CUTOUT", "COUNTRY_FILTER",
                "TOKEN_HEART_INFO", "PROHIBITED_WORDS", "RECOMMEND_VIDEO_SETTING"};
        final HashMap<String, String> stored = new HashMap<>();
        try {
            // Each poll reloads the whole SyncDate table, so a row written between polls is seen.
            // A category matches only when the stored string equals the server's. optString turns
            // a missing server category into an empty string, which never equals a missing stored
            // row (null).
            await("the server's dates in SyncDate", () -> {
                stored.clear();
                stored.putAll(DBHelper.getInstance().getAllSyncDate());
                for (String c : categories) {
                    if (!dates.optString(c).equals(stored.get(c))) {
                        return false;
                    }
                }
                return true;
            });
        } catch (AssertionError e) {
            // On timeout both maps go into the message, so the failure shows which categories
            // lagged.
            throw new AssertionError("server " + dates + " stored " + stored, e);
        }
        return dates;
    }

    private static String pref(int key) {
        // The string resource supplies the preference key, not its value.
        return Utils.getSharedPrefString(RuntimeEnvironment.getApplication().getString(key));
    }

    @Test
    public void afterLoginTheMainScreenShowsTheCallTab() throws Exception {
        MainActivity main = loginAndOpenMain(signUp()[0]);
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        // The pager has five pages and opens on index 3, the call page, whose fragment must also
        // be resumed.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals(CallPagerFragment.class,
                ((MainActivity.SectionsPagerAdapter) pager.getAdapter()).getItem(3).getClass());
        assertTrue(((MainActivity.SectionsPagerAdapter) pager.getAdapter()).getItem(3).isResumed());
    }

    @Test
    public void theLaunchSyncStoresTheServersDatesAndSkipsACategoryWhoseDateHasNotChanged() throws Exception {
        // This account is never logged in; its call number only serves as the target of the friend
        // request.
        String[] friend = signUp();
        loginAndOpenMain(signUp()[0]);
        final JSONObject first = awaitLaunchSync();
        assertNotNull(pref(R.string.pref_token_cost));
        assertNotNull(pref(R.string.pref_prohibited_words));
        assertNotNull(Utils.getSharedPrefString("ServerInfo"));

        // A friend request changes my FRIEND date on the server; the prohibited words keep theirs.
        SignedIn.Answer request = new SignedIn.Answer(app);
        // The friend request moves the logged-in user's FRIEND date on the server, and the next
        // launch sync has to notice that change.
        ApiHelper.getInstance().userAddFriend(friend[1], new RequestParams(), request);
        request.await();
        final JSONObject second = serverSyncDates();
        assertTrue(!second.getString("FRIEND").equals(first.getString("FRIEND")));
        // The marker survives only if the relaunch does not rewrite this preference, which shows
        // that the unchanged PROHIBITED_WORDS category was skipped.
        Utils.putSharedPrefString(app.getString(R.string.pref_prohibited_words), "kept");

        relaunch();
        // Both the new FRIEND date and the friend's row must arrive, which shows the changed
        // category was fetched again.
        await("the changed FRIEND category fetched again", () ->
                second.optString("FRIEND").equals(DBHelper.getInstance().getSyncDate("FRIEND"))
                        && DBHelper.getInstance().getAllFriendUser().containsKey(friend[1]));
        assertEquals("kept", pref(R.string.pref_prohibited_words));
        assertEquals(first.getString("PROHIBITED_WORDS"), DBHelper.getInstance().getSyncDate("PROHIBITED_WORDS"));
    }

    @Test
    public void aSuspendedAccountGetsTheBanDialogOnTheMainScreen() throws Exception {
        ArgoServer server = TestServers.api();
        // api returns null when the replacement runs in another sandbox, and this test needs to
        // call it directly.
        assertNotNull("the server replacement runs in another sandbox", server);
        String[] account = signUp();
        loginAndOpenMain(account[0]);
        // The suspension comes after the first launch, so only the relaunch's checks can see it.
        server.suspend(account[1], "FAKE_GENDER");

        relaunch();
        await("the sanction dialog", () -> Dialogs.showing(SanctionDialog.class) != null);
        SanctionDialog dialog = Dialogs.shown(SanctionDialog.class);
        assertEquals(SanctionDialog.Kind.BAN, dialog.getKind());
        assertTrue(SanctionCenter.get().isDeviceSuspended());
    }

    @Test
    public void anAccountGoneFromTheServerIsLoggedOutAtLaunch() throws Exception {
        loginAndOpenMain(signUp()[0]);
        SignedIn.Answer deleted = new SignedIn.Answer(app);
        // Deletes the logged-in account on the server, so the relaunch's my-info request fails.
        // The app must then return to LoginActivity, show the login-info toast and turn auto login
        // off.
        ApiHelper.getInstance().deleteArgoUser(deleted);
        deleted.await();

        relaunch();
        final Intent[] next = new Intent[1];
        await("LoginActivity after the my-info 404", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.LN_LOGIN_INFO_CORRECT)));
        assertFalse(Utils.getSharedPrefBoolean("AutoLogin"));
    }

    @Test
    public void logoutReturnsToLoginAndClearsTheTables() throws Exception {
        String[] account = signUp();
        MainActivity main = loginAndOpenMain(account[0]);
        // this account's whole launch sync first, so that no late answer writes after the logout
        awaitLaunchSync();
        // The account's own user row exists before logout, so the later null check proves logout
        // removed it.
        assertNotNull(DBHelper.getInstance().getUser(account[1]));

        // The click starts the whole logout. Polling the started intents skips the ones that come
        // before LoginActivity's.
        main.findViewById(R.id.main_drawer_logout_btn).performClick();
        final Intent[] next = new Intent[1];
        // (the notification-permission request of the main screen comes before it)
        await("LoginActivity after logout", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The table dump is the assertion message, so a failure shows which sync rows survived.
        assertTrue(String.valueOf(DBHelper.getInstance().getAllSyncDate()), DBHelper.getInstance().getAllSyncDate().isEmpty());
        assertNull(DBHelper.getInstance().getUser(account[1]));
        assertFalse(Utils.getSharedPrefBoolean("AutoLogin"));
        // Logout clears the tables and auto login but keeps the login e-mail.
        assertEquals(account[0], Utils.getSharedPrefString("loginEmail"));
    }

    @Test
    public void aNoticeTheOperatorPublishesShowsInTheMainScreensNoticeDialog() throws Exception {
        ArgoServer server = TestServers.api();
        assertNotNull("the server replacement runs in another sandbox", server);
        String page = "<html><body>Maintenance at midnight</body></html>";
        server.publishNotice("en", page);
        // a screen whose physical dpi (200) is not that of its density (mdpi, 160)
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // This mutates the application's shared metrics. At mdpi the density is 1.0, so the
        // expected width is widthPixels minus Math.round(20 * 1.0) = 20 pixels, while a width
        // computed from xdpi (200 / 160 = 1.25) would be 25 pixels less.
        metrics.xdpi = 200f;
        try {
            SignedIn.login(app, signUp()[0]);
            await("the notice dialog", () -> Dialogs.showing(NoticeDialog.class) != null);
            WebView view = Dialogs.shown(NoticeDialog.class).findViewById(R.id.notice_view);
            assertEquals(page, shadowOf(view).getLastLoadDataWithBaseURL().data);
            // as wide as the screen less 20 dp
            assertEquals(metrics.widthPixels - Math.round(20 * metrics.density),
                    Dialogs.shown(NoticeDialog.class).getWindow().getAttributes().width);
        } finally {
            // Runs in finally so that a failed assertion still clears the notice for later tests.
            server.publishNotice("en", null);
        }
    }

    @Test
    public void anAppBelowTheLowestVersionGetsTheUpdateDialogAndItsStoreLink() throws Exception {
        ArgoServer server = TestServers.api();
        assertNotNull("the server replacement runs in another sandbox", server);
        // The test requires the app's version to be below 4.4 so that the update dialog appears.
        server.setLowestAppVersion("4.4");
        try {
            MainActivity main = SignedIn.login(app, signUp()[0]).get();
            // The base-context check ties the dialog to this main screen rather than to another
            // activity that may also show it.
            await("the update dialog on the main screen", () -> Dialogs.showing(UpdateDialog.class) != null
                    && ((ContextWrapper) Dialogs.showing(UpdateDialog.class).getContext()).getBaseContext() == main);
            Dialogs.shown(UpdateDialog.class).findViewById(R.id.update_button).performClick();
            Intent store;
            // Drains started intents until an ACTION_VIEW one appears; a null store means no view
            // intent was started.
            do {
                store = shadowOf(app).getNextStartedActivity();
            } while (store != null && !Intent.ACTION_VIEW.equals(store.getAction()));
            assertNotNull("no store page opened", store);
            assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
            assertEquals("com.android.vending", store.getPackage());
        } finally {
            // the allowed version again, and the app told so, so that later tests see no update dialog
            server.setLowestAppVersion(null);
            // checkBeforeLogin makes UpdateCenter ask the server again, and the await confirms the
            // flag has cleared.
            UpdateCenter.get().checkBeforeLogin();
            await("the update no longer required", () -> !UpdateCenter.get().isUpdateRequired());
        }
    }

    @Test
    public void aProhibitedWordTheOperatorSetsReachesTheAppAndTheNameChangeRefusesIt() throws Exception {
        ArgoServer server = TestServers.api();
        assertNotNull("the server replacement runs in another sandbox", server);
        String[] account = signUp();
        // The words are set after sign-up and before login, so the login's launch sync carries
        // them.
        server.setProhibitedWords("gloop", "blarg");
        try {
            SignedIn.login(app, account[0]);
            // The preference holds the words comma-joined, in the order they were set.
            await("the words from the launch sync", () -> "gloop,blarg".equals(pref(R.string.pref_prohibited_words)));
            ChangeNameDialogActivity dialog = Robolectric.buildActivity(ChangeNameDialogActivity.class).setup().get();
            ((EditText) dialog.findViewById(R.id.edit_name)).setText("Big Blarg");
            dialog.findViewById(R.id.change_name_title_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.LN_FRIEND_PROFILE_NICKNAME_IMPROPER), ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isFinishing());
            // The server still has the sign-up name "Main", so the refused name was never sent.
            assertEquals("Main", SignedIn.onServer(app, account[1]).getString("userName"));
        } finally {
            server.setProhibitedWords();
            // The static list that the sync filled would otherwise reach later tests in the same
            // sandbox.
            ArgoConstants.PROHIBITED_WORDS_LIST = null;
        }
    }
}
