/*
 * Drives LoginActivity through Robolectric against the server that TestServers.api() returns.
 * Asynchronous steps are waited for with SignedIn.await, which polls a condition, and started
 * activities are read from the application's queue of started intents, one per call. Sign-up flows
 * must get past the age check and the onboarding before MainActivity starts; passSignUpGates feeds
 * each of them a result in that order. Emails and Google ids include nanoTime, so the tests never
 * share accounts, and a Google test account is cleared after each test.
 */
package com.zendaza.argo.Activity;

import static com.zendaza.argo.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.main.AgeVerificationActivity;
import com.zendaza.argo.Activity.main.OnboardingActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Dialog.GenderBirthBottomSheet;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.R;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubs.server.ArgoServer;
import stubs.signin.TestAccounts;

/** Sign-in and sign-up: the login form, e-mail and social accounts, and the automatic login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Six characters, accepted by the form's own checks, unlike the three-character "abc" refused
     * below.
     */
    private static final String PASSWORD = "pass12";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServers.api();
    }

    @After
    public void tearDown() {
        // Clears the Google account so no later test signs in with it.
        TestAccounts.set("google", null);
    }

    private Intent awaitNextStarted(String what) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so each call waits for a later
        // start; the lambda keeps it in the array because it cannot assign a local.
        await(what, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void assertStarts(Class<?> expected, Intent intent) {
        // Compares class names, since the intent names its component by class name.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static View view(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }

    private static String newEmail(String prefix) {
        return prefix + System.nanoTime() + "@test.example";
    }

    /** Starts LoginActivity and waits until its login form is shown (after the OAuth token and version check). */
    private static LoginActivity startLogin() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form is built only after the asynchronous token and version steps, so the test waits
        // for its e-mail field to appear.
        await("the login form", () -> login.findViewById(R.id.login_email) != null);
        return login;
    }

    private static void typeCredentials(LoginActivity login, String email, String password) {
        ((EditText) view(login, R.id.login_email)).setText(email);
        ((EditText) view(login, R.id.login_pwd)).setText(password);
    }

    /** Picks the sheet's default birth year (and a gender when the sheet asks for one) and confirms. */
    private static void confirmGenderBirthSheet() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The message shows the dialog found when it is not the showing sheet.
        assertTrue(String.valueOf(sheet), sheet instanceof GenderBirthBottomSheet && sheet.isShowing());
        View male = sheet.findViewById(R.id.option_male);
        // The male option is clicked only when the sheet shows it; birth year alone is otherwise
        // enough.
        if (male != null && male.isShown()) {
            male.performClick();
        }
        View confirm = sheet.findViewById(R.id.sheet_confirm);
        // The confirm button must be enabled with just the default year picked.
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new sign-up passes the age check and the onboarding, then LoginActivity starts MainActivity. */
    private void passSignUpGates(LoginActivity login) throws InterruptedException {
        Intent ageCheck = awaitNextStarted("the age check after sign-up");
        assertStarts(AgeVerificationActivity.class, ageCheck);
        assertEquals("signup", ageCheck.getStringExtra("entry"));
        // Hands RESULT_OK back to LoginActivity as if the age check had finished; without it the
        // onboarding never starts.
        shadowOf(login).receiveResult(ageCheck, Activity.RESULT_OK, null);
        Intent onboarding = awaitNextStarted("the onboarding");
        assertStarts(OnboardingActivity.class, onboarding);
        shadowOf(login).receiveResult(onboarding, Activity.RESULT_OK, null);
        assertStarts(MainActivity.class, awaitNextStarted("the main screen"));
    }

    /** Registers an account through the app's HTTP layer (the login form's token must be in place); its call number. */
    private String registerAccount(String email) throws Exception {
        // Arrays let the callback store the answer; status is set on failure too, so the wait ends
        // either way.
        final Integer[] status = new Integer[1];
        final String[] body = new String[1];
        RequestParams params = new RequestParams();
        params.add("email", email);
        params.add("password", PASSWORD);
        params.add("birthYear", "1990");
        params.add("genderCode", "M");
        ApiHelper.getInstance().userRegist(params, new CallbackHandler(app) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                body[0] = new String(responseBody);
                status[0] = statusCode;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                status[0] = statusCode;
            }
        });
        await("the sign-up answer", () -> status[0] != null);
        assertEquals(200, (int) status[0]);
        // The account's call number, read from the sign-up answer.
        return new JSONObject(body[0]).getString("userCallNumber");
    }

    @Test
    public void emailSignUpAndThenLoginReachTheMainScreen() throws Exception {
        LoginActivity login = startLogin();
        // Opens the e-mail form; the switch is unchecked before the sign-up fields are used.
        view(login, R.id.email_join_btn).performClick();
        ((Switch) view(login, R.id.sign_switch)).setChecked(false);
        String email = newEmail("signup");
        typeCredentials(login, email, PASSWORD);
        view(login, R.id.join_birth).performClick();
        confirmGenderBirthSheet();
        // The sheet must have written a birth year into the field.
        assertFalse(((TextView) view(login, R.id.join_birth)).getText().toString().isEmpty());
        view(login, R.id.radio_gender_male).performClick();
        view(login, R.id.btn_sign_up).performClick();
        passSignUpGates(login);

        // Marks the user as logged out, so the next start shows the form instead of logging in by
        // itself.
        Utils.setLogOut(true);
        LoginActivity again = startLogin();
        // The form comes back filled with the last e-mail, so only the password is typed.
        assertEquals(email, ((EditText) view(again, R.id.login_email)).getText().toString());
        assertEquals(View.VISIBLE, view(again, R.id.btn_login).getVisibility());
        ((EditText) view(again, R.id.login_pwd)).setText(PASSWORD);
        view(again, R.id.btn_login).performClick();
        assertStarts(MainActivity.class, awaitNextStarted("the main screen after login"));
    }

    @Test
    public void aWrongPasswordShowsTheAppsMessageAndStaysOnTheForm() throws Exception {
        LoginActivity login = startLogin();
        String email = newEmail("wrongpw");
        registerAccount(email);
        view(login, R.id.email_join_btn).performClick();
        typeCredentials(login, email, "wrong1");
        view(login, R.id.btn_login).performClick();
        String message = app.getString(R.string.LN_LOGIN_INFO_CORRECT);
        // The answer comes back asynchronously, so the test waits for the toast instead of
        // checking once.
        await("the wrong-login message", () -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aSuspendedAccountIsRefusedWithTheAppsDialog() throws Exception {
        LoginActivity login = startLogin();
        String email = newEmail("suspended");
        ArgoServer server = TestServers.api();
        // The account is suspended on the server before the login is tried.
        server.suspend(registerAccount(email), "ABUSE");
        view(login, R.id.email_join_btn).performClick();
        typeCredentials(login, email, PASSWORD);
        view(login, R.id.btn_login).performClick();
        // Waits for the dialog to be both the latest one and showing.
        await("the deny dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog deny = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.LN_FRIEND_STOP_USER),
                ((TextView) deny.findViewById(android.R.id.message)).getText().toString());
        deny.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button closes the screen without starting anything.
        assertTrue(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheMailOrSaysWhatIsWrong() throws Exception {
        LoginActivity login = startLogin();
        String email = newEmail("forgot");
        registerAccount(email);
        view(login, R.id.email_join_btn).performClick();

        ((EditText) view(login, R.id.login_email)).setText(email);
        // A well-formed address gets the sending text before any answer; the server's result
        // arrives only later as a toast.
        assertEquals(app.getString(R.string.LN_LOGIN_SEND_EMAIL), forgotPasswordDialogText(login));
        // Gives the request time to return before checking that no error toast came.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // showedToast counts every toast so far, so this must come before the unknown-account
        // case, which shows that same toast.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.LN_LOGIN_INFO_CORRECT)));

        ((EditText) view(login, R.id.login_email)).setText(newEmail("nobody"));
        assertEquals(app.getString(R.string.LN_LOGIN_SEND_EMAIL), forgotPasswordDialogText(login));
        String unknown = app.getString(R.string.LN_LOGIN_INFO_CORRECT);
        await("the unknown-account message", () -> ShadowToast.showedToast(unknown));

        ((EditText) view(login, R.id.login_email)).setText("no-at-sign");
        // An address without '@' is refused by the dialog text itself.
        assertEquals(app.getString(R.string.LN_LOGIN_INPUT_EMAIL), forgotPasswordDialogText(login));
    }

    /**
     * Opens the find-password dialog, reads its text before confirming, and then clicks confirm.
     */
    private static String forgotPasswordDialogText(LoginActivity login) {
        view(login, R.id.find_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        return text;
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPages() throws Exception {
        LoginActivity login = startLogin();
        view(login, R.id.terms_text).performClick();
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertStarts(LoginWebViewActivity.class, terms);
        // The page is built from the started intent to check the URL its WebView loads.
        LoginWebViewActivity page = Robolectric.buildActivity(LoginWebViewActivity.class, terms).setup().get();
        assertEquals(ArgoConstants.TERMS_SERVICE_URL,
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        view(login, R.id.policy_text).performClick();
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertStarts(LoginWebViewActivity.class, policy);
        // For the policy link only the "url" extra is checked.
        assertEquals(ArgoConstants.PRIVACY_POLICY_URL, policy.getStringExtra("url"));
    }

    @Test
    public void theFormsOwnChecksRefuseBadInputBeforeAnyRequest() throws Exception {
        LoginActivity login = startLogin();
        view(login, R.id.email_join_btn).performClick();

        typeCredentials(login, "", PASSWORD);
        view(login, R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty e-mail is refused first.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.LN_LOGIN_INPUT_EMAIL)));

        typeCredentials(login, newEmail("short"), "abc");
        view(login, R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A three-character password is refused with the digit-count message.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.LN_LOGIN_PASSWORD_DEGIT)));

        // Sign-up also needs a birth year.
        ((Switch) view(login, R.id.sign_switch)).setChecked(false);
        typeCredentials(login, newEmail("nobirth"), PASSWORD);
        view(login, R.id.btn_sign_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.LN_LOGIN_BIRTH_NO_YEAR)));

        // Gives any request that might have been sent time to show itself before the checks below.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // No call number was stored, so no account was made.
        assertEquals(null, Utils.getSharedPrefString("myUserCallNumber"));
    }

    @Test
    public void aNewGoogleAccountSignsUpThroughExternalCheckAndIsKnownNextTime() throws Exception {
        String googleId = "g" + System.nanoTime();
        // The Google sign-in in the app answers with this account.
        TestAccounts.set("google", new TestAccounts.Account(googleId, "tok-" + googleId, "Gina", googleId + "@gmail.test"));
        LoginActivity login = startLogin();
        view(login, R.id.google_join_btn).performClick();
        // auth/external/check answers 404 for the new id: the app asks for the missing gender and birth year.
        await("the gender and birth year sheet", () -> ShadowDialog.getLatestDialog() instanceof GenderBirthBottomSheet);
        confirmGenderBirthSheet();
        passSignUpGates(login);
        // The login type is stored as Google after the sign-up.
        assertEquals("TYPE_GOOGLE", Utils.getSharedPrefString(app.getString(R.string.pref_login_type)));
        String callNumber = Utils.getSharedPrefString("myUserCallNumber");
        assertNotNull(callNumber);

        // user/external made the account: the next sign-in is a login of the same account.
        Utils.setLogOut(true);
        LoginActivity again = startLogin();
        view(again, R.id.google_join_btn).performClick();
        // The second Google sign-in goes straight to the main screen with no sheet, and the stored
        // call number must match.
        assertStarts(MainActivity.class, awaitNextStarted("the main screen after the second sign-in"));
        assertEquals(callNumber, Utils.getSharedPrefString("myUserCallNumber"));
    }

    @Test
    public void withAutoLoginTheNextStartSkipsTheForm() throws Exception {
        LoginActivity login = startLogin();
        String email = newEmail("auto");
        registerAccount(email);
        view(login, R.id.email_join_btn).performClick();
        typeCredentials(login, email, PASSWORD);
        view(login, R.id.btn_login).performClick();
        assertStarts(MainActivity.class, awaitNextStarted("the main screen after login"));
        // A successful login stores AutoLogin as true.
        assertTrue(Utils.getSharedPrefBoolean("AutoLogin"));

        // Started without waiting for the form, since auto-login skips it.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertStarts(MainActivity.class, awaitNextStarted("the main screen by auto-login"));
        // The login form fragment was never added.
        assertNull(next.getSupportFragmentManager().findFragmentByTag("loginFragment"));

        Utils.setLogOut(true);
        startLogin();
        // After logging out, the form is shown again and nothing else starts.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
