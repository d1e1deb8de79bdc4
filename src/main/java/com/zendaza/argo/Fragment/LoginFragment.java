/*
 * Runs the login and sign-up screen: email and password login or registration, plus Facebook,
 * Google and KakaoTalk sign-in, each ending in a server call through ApiHelper. The social flows
 * build a JSON profile with the keys id, first_name, email and, where available, birthday, gender
 * and profileUrl. checkExternalUser sends that profile as a user check, and userExternalLogin
 * sends it as a registration. Results from worker threads and SDK callbacks are posted back
 * through the main-thread mHandler. A successful sign-up stores the user in DBHelper and shared
 * preferences, wiping local data when the account changes, and may upload a profile image before
 * reporting success through LoginFragmentEventListener.onUserCheck(true).
 */
package com.zendaza.argo.Fragment;

import authsupport.AccessTokenHolder;
import authsupport.PkceVerifier;
import authsupport.KakaoLoginIntentFactory;

import credentials.CredentialProvider;

import fbsdk.GraphRequest;
import fbsdk.CurrentTokenWrapper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import logsupport.HttpLogger;

import com.facebook.FacebookActivity;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ApiError;
import com.kakao.sdk.common.model.ApplicationInfo;
import com.kakao.sdk.common.model.AuthError;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Profile;
import com.kakao.sdk.user.model.User;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.LoginWebViewActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Base.DeviceInfo;
import com.zendaza.argo.Dialog.CustomConfirmDialog;
import com.zendaza.argo.Dialog.GenderBirthBottomSheet;
import com.zendaza.argo.Manager.MarketingEvents;
import com.zendaza.argo.Manager.SanctionCenter;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Utils.AsciiCase;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import fblogin.LoginResult;
import fblogin.AppEventsLogger;
import fblogin.LoginManagerFactory;
import fblogin.LoginManager;
import fblogin.LoginConfig;
import fblogin.LoginResultCallback;
import fblogin.LoginCallbackBridge;

import app.transcode.DispatchHolder;
import fbinternal.CallbackManagerImpl;
import fbinternal.ActivityResultCallback;
import fbinternal.ParamValidator;
import crashshield.CrashGuard;
import credentials.Credential;
import credentials.CredentialManager;
import credentials.CredentialManagerCallback;
import credentials.CustomCredential;
import credentials.FrameworkCredentialProvider;
import credentials.GetCredentialRequest;
import credentials.GetCredentialResponse;
import credentialerrors.CredentialException;
import credentialimpl.CredentialManagerImpl;
import providers.ProviderFactory;
import googleid.GoogleIdOption;
import googleidparse.TokenParsingException;
import kotlin.collections.CollectionsKt;
import fbsdk.AccessToken;
import fbsdk.CallbackManager;
import fbsdk.ContextHolder;
import fbsdk.FacebookException;
import fbsdk.GraphResponse;
import fbsdk.HttpMethod;
import fbsdk.LoginCallback;
import fbsdk.ProfileManager;
import fbsdk.SdkState;
import appevents.EventLogger;
import providers.FirebaseIdKey;
import sdkconfig.LoginPermissions;
import firebasecore.AppContextProvider;
import androidx.appcompat.app.AlertDialog;
import kakaouser.KakaoUserClient;
import kakaoauth.KakaoAuthCodeClient;
import kakaoauth.KakaoLoginResultReceiver;
import kakaotoken.TokenIssueCallback;
import kakaolog.SdkLog;
import kakaolog.SdkLogHolder;
import kotlin.Lazy;
import kotlin.Unit;
import kotlin.text.Charsets;

/**
 * The view and the SDK managers are created once per instance. The public static forwarders at the
 * end of the class exist so that separate listener and runnable classes can reach the private
 * handlers.
 */
public class LoginFragment extends BaseFragment {
    /**
     * Set from the server response after each successful email or external registration, then
     * copied into ArgoConstants and the "myUserCallNumber" preference.
     */
    String myUserCallNumber;
    private RelativeLayout mMainBoxLayout;
    private EditText mPasswordInputView;
    private EditText mEmailInputView;
    private TextView mBirthYearView;
    private InputMethodManager imm;
    /**
     * Created in onCreate as a CallbackManagerImpl. facebookLogin puts the login result callback
     * into its callbacks map, and activityResult reads it back by request code. facebookLogin
     * throws if this field holds any other type.
     */
    private CallbackManager mCallbackManager;

    LoginFragmentEventListener mListener;
    String reportCode = null;
    /**
     * Holds the email read from the "loginEmail" preference when the view was built. Every login
     * path compares it with the address being used now and wipes DB tables and preferences when
     * they differ.
     */
    private String mPreviewEmail;
    private View mView;

    // 페이스북 프로필 데이터 다운로드 완료됨
    private static final int FACEBOOK_PROFILE_DOWNLOADED = 101;

    /**
     * Codes 102 to 104 share one handler branch. userExternalLogin maps the code back to a login
     * type, and any code other than 102 or 103 counts as KakaoTalk.
     */
    private static final int USER_EXTERNAL_LOGIN_FACEBOOK = 102;
    private static final int USER_EXTERNAL_LOGIN_GOOGLE = 103;
    private static final int USER_EXTERNAL_LOGIN_KAKAOTALK = 104;
    /**
     * Bound to the main looper, so work posted from the token-verification thread or from SDK
     * callbacks touches views and the listener on the UI thread. onDestroy clears its whole queue.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment has detached. In that state getString and
            // getContext-based calls in the handlers below would fail, so the message is dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case FACEBOOK_PROFILE_DOWNLOADED:
                    // For this code, obj must be the downloaded image bytes or null. A null buffer
                    // still completes the sign-up, only without a picture.
                    byte[] imgBuffer = (byte[]) msg.obj;
                    if (imgBuffer != null) {
                        uploadProfileImg(imgBuffer);
                    } else {
                        continueSignUpWithoutProfile("profile image read failed");
                    }

                    break;

                case USER_EXTERNAL_LOGIN_FACEBOOK:
                case USER_EXTERNAL_LOGIN_GOOGLE:
                case USER_EXTERNAL_LOGIN_KAKAOTALK:
                    CustomLog.d("ARGO", " handleMessage " + msg.what);
                    // For the external-login codes, obj must be a JSONObject carrying the profile
                    // keys that userExternalLogin reads. Any other type throws ClassCastException
                    // here.
                    JSONObject data = (JSONObject) msg.obj;
                    userExternalLogin(data, msg.what);
                    break;
            }
        }
    };
    CredentialManager credentialManager;
    /**
     * Passed to the credential provider in googleLogin. It receives either the credential result
     * or the error raised when no provider is available.
     */
    CredentialManagerCallback credentialManagerCallback = new GoogleCredentialCallback(this);

    /**
     * Accepts only a CustomCredential whose type is the Google ID-token credential. Any other
     * credential records a "google_credential_type" failure and posts a LoginRunnable to the main
     * handler. For a matching credential, loading is shown and the ID token goes to
     * getGoogleIdFromToken together with a MultiCallbackAdapter built from the account id and
     * display name.
     */
    public void handleGoogleSignIn(GetCredentialResponse credential) {
        try {
            Credential c = credential.credential;
            if (c instanceof CustomCredential && "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals((String) c.type)) {
                CustomCredential customCredential = (CustomCredential) c;
                Bundle bundle = (Bundle) customCredential.data;
                String id;
                String idToken;
                String displayName;
                // Every failure in this block becomes a TokenParsingException, which the outer
                // catch rethrows unchanged. Examples are a missing bundle, a null id
                // (NullPointerException at length()) or an empty id or token.
                try {
                    id = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID");
                    idToken = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN");
                    displayName = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME");
                    final String familyName = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME");
                    final String givenName = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME");

                    final Uri profilePictureUri;

                    // The typed getParcelable overload exists only from API 33, so older releases
                    // use the untyped call.
                    if (Build.VERSION.SDK_INT >= 33) {
                        profilePictureUri = bundle.getParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI", Uri.class);
                    } else {
                        profilePictureUri = bundle.getParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI");
                    }
                    final String phoneNumber = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER");

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID", id);
                    bundle1.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN", idToken);
                    bundle1.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME", displayName);
                    bundle1.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME", familyName);
                    bundle1.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME", givenName);
                    bundle1.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER", phoneNumber);
                    bundle1.putParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI", profilePictureUri);
                    // A present but empty value, such as "", is rejected here just like a missing
                    // one.
                    if (id.length() <= 0) {
                        throw new IllegalArgumentException("id should not be empty");
                    }
                    if (idToken.length() <= 0) {
                        throw new IllegalArgumentException("idToken should not be empty");
                    }
                } catch (Exception e) {
                    throw new TokenParsingException(e);
                }

                // Loading is shown before verification begins, so it covers the whole network
                // round trip. showGoogleFail and doOnGoogleIdToken's detached branch both dismiss
                // it.
                if (mListener != null) mListener.showLoading();
                getGoogleIdFromToken(idToken, new MultiCallbackAdapter(this, id, displayName, 5));

                return;
            }
            MarketingEvents.loginResult("google", "fail", "google_credential_type");
            mHandler.post(new LoginRunnable(this, 2));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Receives the subject of a verified Google ID token, the stable account identifier, not the
     * email.
     */
    public interface GoogleTokenIdListener {
        public void result(String id);
    }


    /**
     * Token verification makes network calls, so it cannot run on the main thread. Each call
     * starts its own HandlerThread for one task, and networkHandler, on the main looper, carries
     * the outcome back. doVerifyGoogleIdToken quits that thread in its finally block, so threads
     * do not pile up across attempts.
     */
    private void getGoogleIdFromToken(final String idToken, final GoogleTokenIdListener result) {
        // getString needs an attached fragment, so a detached fragment starts no verification at
        // all.
        if (!isAdded()) return;

        final String backendClientId = getString(AppResources.string.default_web_client_id);
        final HandlerThread backgroundThread = new HandlerThread("GoogleTokenNetWorkThread");
        backgroundThread.start();
        final Handler backgroundHandler = new Handler(backgroundThread.getLooper());
        final Handler networkHandler = new Handler(Looper.getMainLooper());
        backgroundHandler.post(new com.zendaza.argo.Activity.main.DeferredTaskRunnable(
                this, backendClientId, idToken, networkHandler, result, backgroundThread));
    }

    /**
     * Runs on the worker thread. The audience is the web client id, so a token issued for any
     * other client does not verify. GoogleIdTokenVerifier.verify returns null for a token that
     * fails its checks, and that null is forwarded for doOnGoogleIdToken to treat as failure.
     * Network or security exceptions instead post LoginRunnable code 1.
     */
    private void doVerifyGoogleIdToken(String clientId, String idTokenString, Handler networkHandler,
                                       GoogleTokenIdListener onSuccess, HandlerThread workerThread) {
        try {
            GoogleIdTokenVerifier verifier = new GoogleIdTokenVerifier.Builder(new NetHttpTransport(), new GsonFactory())
                    .setAudience(Collections.singletonList(clientId))
                    .build();

            GoogleIdToken validatedToken = verifier.verify(idTokenString);

            // 검증 후 transport 종료
            verifier.getTransport().shutdown();

            networkHandler.post(new TripleArgRunnable(this, validatedToken, onSuccess, 7));
        } catch (GeneralSecurityException | IOException e) {
            networkHandler.post(new LoginRunnable(this, 1));
        } finally {
            // Sits in finally so the worker thread ends whether verification returned, failed with
            // a checked exception or threw an unchecked one.
            workerThread.quitSafely();
        }
    }

    /**
     * Runs on the main thread. If the fragment detached meanwhile, only the loading indicator is
     * dismissed. A non-null token hands its payload subject to the listener. A null token records
     * a "google_token" failure and shows the retry toast.
     */
    private void doOnGoogleIdToken(GoogleIdToken token, GoogleTokenIdListener listener) {
        if (!isAdded()) {
            if (mListener != null) {
                mListener.dismissLoading();
            }
            return;
        }
        if (token != null) {
            listener.result(token.getPayload().getSubject());
            return;
        }
        MarketingEvents.loginResult("google", "fail", "google_token");
        showGoogleFail();
    }

    /**
     * Reached when verification threw rather than returned. It is recorded under its own reason,
     * "google_verify", so the two failure kinds stay apart in analytics.
     */
    private void doOnGoogleIdTokenVerifyFailed() {
        MarketingEvents.loginResult("google", "fail", "google_verify");
        showGoogleFail();
    }

    /**
     * Packs the Google fields under id, email and first_name, the same keys that checkExternalUser
     * and userExternalLogin read, then posts the object to the main handler. A JSON error ends the
     * flow with the generic failure toast.
     */
    private void doPostGoogleUserInfo(String email, String firstName, String id) {
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("email", email);
            object.put("first_name", firstName);
            mHandler.post(new ArgsRunnable(8, this, object));
        } catch (JSONException e) {
            CustomLog.e("ARGO", "google info json : " + e);
            showGoogleFail();
        }
    }

    private void doOnGoogleCredentialMismatch() {
        showGoogleFail();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both managers are built once per instance in onCreate, not in onCreateView, so they
        // outlive view recreation. That keeps the Facebook callback map intact while
        // FacebookActivity is in front.
        mCallbackManager = new CallbackManagerImpl();
        credentialManager = new CredentialManagerImpl(22);

    }

    /**
     * view 생성
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mView == null) {
            // Inflation and wiring run only on the first call. Later calls return the cached view,
            // so listeners are not attached twice and typed text is kept.
            mView = inflater.inflate(AppResources.layout.fragment_login, container, false);
            initComponent();
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and runnable, so no queued login step, toast
        // or listener call runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initComponent() {
        // Kept in a field for hideKeyboard, which is called on every touch of the root layout.
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        ((RelativeLayout) mView.findViewById(AppResources.id.layout_fragment_login)).setOnTouchListener((view, motionEvent) -> onLayoutTouch(view, motionEvent));
        mMainBoxLayout = (RelativeLayout) mView.findViewById(AppResources.id.main_box_layout);
        // The email form starts hidden. onEmailJoinClick makes it visible.
        mMainBoxLayout.setVisibility(View.INVISIBLE);

        mBirthYearView = (TextView) mView.findViewById(AppResources.id.join_birth);

        mEmailInputView = (EditText) mView.findViewById(AppResources.id.login_email);
        mPasswordInputView = (EditText) mView.findViewById(AppResources.id.login_pwd);

        Switch signSwitch = (Switch) mView.findViewById(AppResources.id.sign_switch);

        mPreviewEmail = Utils.getSharedPrefString("loginEmail");
        CustomLog.d("ARGO", "email : " + mPreviewEmail);
        if (mPreviewEmail != null && !mPreviewEmail.trim().equals("") && !mPreviewEmail.equals("null")) {
            mEmailInputView.setText(mPreviewEmail);
            arrangeMainBoxLayout(true);
            ((Switch) mView.findViewById(AppResources.id.sign_switch)).setChecked(true);
        }
        signSwitch.setOnCheckedChangeListener(new SwitchChangeDispatcher(this, 0));
        mView.findViewById(AppResources.id.btn_login).setOnClickListener(new LoginClickListener(this, 2));
        mView.findViewById(AppResources.id.btn_sign_up).setOnClickListener(new LoginClickListener(this, 3));

        // Birth year and gender belong only to sign-up mode, so they start hidden.
        // arrangeMainBoxLayout(false) shows them.
        mView.findViewById(AppResources.id.join_birth_layout).setVisibility(View.GONE);
        mView.findViewById(AppResources.id.join_gender_view).setVisibility(View.GONE);
        int themeMainColor = getResources().getColor(AppResources.color.colorPrimary);
        // SRC_IN replaces the underline drawable's colour with the theme's primary colour.
        mEmailInputView.getBackground().setColorFilter(themeMainColor, PorterDuff.Mode.SRC_IN);
        mPasswordInputView.getBackground().setColorFilter(themeMainColor, PorterDuff.Mode.SRC_IN);
        mView.findViewById(AppResources.id.join_birth).setOnClickListener(new LoginClickListener(this, 4));

        TextView join_email_box_text = (TextView) mView.findViewById(AppResources.id.join_email_box_text);
        join_email_box_text.setPaintFlags(join_email_box_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (ArgoConstants.isYaja) {
            join_email_box_text.setTextColor(getResources().getColor(AppResources.color.text_gray));
        }
        mView.findViewById(AppResources.id.email_join_btn).setOnClickListener(new LoginClickListener(this, 5));
        mView.findViewById(AppResources.id.find_pwd).setOnClickListener(new LoginClickListener(this, 6));
        TextView ignore_new_text = (TextView) mView.findViewById(AppResources.id.ignore_new_text);
        // Wraps the existing text in parentheses, so "new" becomes "(new)". Because initComponent
        // runs once per instance, the wrapping happens only once.
        ignore_new_text.setText("(" + ignore_new_text.getText().toString() + ")");
        mView.findViewById(AppResources.id.terms_text).setOnClickListener(new LoginClickListener(this, 7));
        mView.findViewById(AppResources.id.policy_text).setOnClickListener(new LoginClickListener(this, 8));
        if (ArgoConstants.isTalkaza) {
            // Only the visibility depends on the isTalkaza flag. The click listener below is still
            // attached.
            mView.findViewById(AppResources.id.facebook_join_btn).setVisibility(View.GONE);
        }
        mView.findViewById(AppResources.id.facebook_join_btn).setOnClickListener(new LoginClickListener(this, 9));
        mView.findViewById(AppResources.id.google_join_btn).setOnClickListener(new LoginClickListener(this, 0));
        mView.findViewById(AppResources.id.kakao_join_btn).setOnClickListener(new LoginClickListener(this, 1));
        // The Kakao button is hidden by default and shown only when ArgoConstants.isKoreanUser()
        // is true.
        mView.findViewById(AppResources.id.kakao_join_btn).setVisibility(View.GONE);
        if (ArgoConstants.isKoreanUser()) {
            mView.findViewById(AppResources.id.kakao_join_btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false so the touch is not consumed and child views still receive it.
     */
    private boolean onLayoutTouch(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }

    private void hideKeyboard() {
        imm.hideSoftInputFromWindow(mEmailInputView.getWindowToken(), 0);
    }

    /**
     * true selects login mode: the find-password link and login button show, while birth year,
     * gender and the sign-up button hide. false swaps every one of those visibilities.
     */
    private void arrangeMainBoxLayout(boolean sign) {
        if (sign) {
            mView.findViewById(AppResources.id.find_pwd).setVisibility(View.VISIBLE);
            mView.findViewById(AppResources.id.join_birth_layout).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.join_gender_view).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.btn_login).setVisibility(View.VISIBLE);
            mView.findViewById(AppResources.id.btn_sign_up).setVisibility(View.GONE);
        } else {
            mView.findViewById(AppResources.id.find_pwd).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.join_birth_layout).setVisibility(View.VISIBLE);
            mView.findViewById(AppResources.id.join_gender_view).setVisibility(View.VISIBLE);
            mView.findViewById(AppResources.id.btn_login).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.btn_sign_up).setVisibility(View.VISIBLE);
        }
    }

    private void doOnSignSwitchChanged(CompoundButton buttonView, boolean sign) {
        arrangeMainBoxLayout(sign);
    }

    /**
     * After validation passes, a change from the remembered email drops all DB tables and deletes
     * preferences before the server check, so nothing stored for the earlier account survives. On
     * failed validation the generic toast follows any specific toast from checkRegistValue.
     */
    private void onLoginButtonClick(View view) {
        String inputEmail = mEmailInputView.getText().toString();
        String inputPwd = mPasswordInputView.getText().toString();
        if (checkRegistValue(false, inputEmail, inputPwd, null, null)) {
            if (mPreviewEmail != null && !mPreviewEmail.equals(inputEmail)) {
                DBHelper.getInstance().dropAllTable();
                Utils.deletePrefData();
            }
            userCheck(inputEmail, inputPwd);
            return;
        }
        Utils.showSimpleToast(getContext(), AppResources.string.LN_LOGIN_INFO_CORRECT);
    }

    /**
     * Sign-up applies the same checks plus birth year, gender and the email pattern from
     * checkEmailForm. The local-data wipe on an email change happens here too, before the request.
     */
    private void onSignUpButtonClick(View view) {
        String inputEmail = mEmailInputView.getText().toString();
        String inputPwd = mPasswordInputView.getText().toString();
        String birthYear = mBirthYearView.getText().toString();
        String gender = getGender();
        if (checkRegistValue(true, inputEmail, inputPwd, birthYear, gender) && checkEmailForm(inputEmail)) {
            if (mPreviewEmail != null && !mPreviewEmail.equals(inputEmail)) {
                DBHelper.getInstance().dropAllTable();
                Utils.deletePrefData();
            }
            userRegist(inputEmail, inputPwd, birthYear, gender);
            return;
        }
        Utils.showSimpleToast(getContext(), AppResources.string.LN_LOGIN_INFO_CORRECT);
    }

    /**
     * Only the year is used, and the gender picked in the sheet is ignored. A null year leaves the
     * current text unchanged.
     */
    private void onBirthYearPicked(String gender, String birthYear) {
        if (birthYear != null) {
            mBirthYearView.setText(birthYear);
        }
    }

    private void onBirthViewClick(View view) {
        GenderBirthBottomSheet sheet = new GenderBirthBottomSheet(getActivity(), true, false);
        sheet.setListener(new FragmentCallbacks(this));
        sheet.show();
    }

    /**
     * Shows the form in login mode and checks the switch to match.
     */
    private void onEmailJoinClick(View view) {
        mView.findViewById(AppResources.id.main_box_layout).setVisibility(View.VISIBLE);
        arrangeMainBoxLayout(true);
        ((Switch) mView.findViewById(AppResources.id.sign_switch)).setChecked(true);
    }

    /**
     * The request is sent only when the field is non-blank and contains "@". Otherwise the dialog
     * just asks for an email. The dialog appears at once without waiting for the server, whose
     * failures arrive later as toasts.
     */
    private void onFindPasswordClick(View view) {
        String inputEmail = mEmailInputView.getText().toString();
        CustomConfirmDialog dialog = new CustomConfirmDialog(getActivity());
        dialog.setTitleText(getActivity().getString(AppResources.string.LN_LOGIN_FIND_PASSWORD));
        if (!inputEmail.trim().equals("") && inputEmail.contains("@")) {
            dialog.setContentText(getActivity().getString(AppResources.string.LN_LOGIN_SEND_EMAIL));
            userForgotPassword(inputEmail);
        } else {
            dialog.setContentText(getActivity().getString(AppResources.string.LN_LOGIN_INPUT_EMAIL));
        }
        dialog.setConfirmText(getActivity().getString(AppResources.string.LN_CONFIRM));
        dialog.show();
    }

    /**
     * Opens the terms page in LoginWebViewActivity by passing the URL as the "url" extra.
     * onPolicyClick does the same with the privacy-policy URL.
     */
    private void onTermsClick(View view) {
        Intent intent = new Intent(getContext(), LoginWebViewActivity.class);
        intent.putExtra("url", ArgoConstants.TERMS_SERVICE_URL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void onPolicyClick(View view) {
        Intent intent = new Intent(getContext(), LoginWebViewActivity.class);
        intent.putExtra("url", ArgoConstants.PRIVACY_POLICY_URL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void onFacebookJoinClick(View view) {
        facebookLogin(0);
    }

    private void onGoogleJoinClick(View view) {
        googleLogin();
    }

    private void onKakaoJoinClick(View view) {
        kakaoLogin();
    }

    /**
     * showLoading and dismissLoading bracket the network work. onUserCheck(true) signals a
     * finished login or sign-up. Every call site in this class null-checks the listener, so
     * running without one is allowed.
     */
    public interface LoginFragmentEventListener {
        void showLoading();

        void dismissLoading();

        void onUserCheck(boolean success);
    }

    public void addLoginFragmentEventListener(LoginFragmentEventListener listener) {
        mListener = listener;
    }


    /**
     * The host has to call this. facebookLogin starts FacebookActivity through
     * activity.startActivityForResult, so the result is delivered to the activity and not to this
     * fragment. The callback registered on this instance is tried first, then the static bridge is
     * read under CallbackManagerImpl.lock. An unknown request code is ignored.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        CustomLog.d("ARGO", "activityResult LoginFragment ");
        if (mCallbackManager != null) {
            ActivityResultCallback callback = (ActivityResultCallback) ((CallbackManagerImpl) mCallbackManager).callbacks.get(requestCode);
            if (callback != null) {
                callback.onActivityResult(data, resultCode);
                return;
            }
            ActivityResultCallback staticCallback;
            synchronized (CallbackManagerImpl.lock) {
                staticCallback = (ActivityResultCallback) CallbackManagerImpl.staticCallbacks.get(requestCode);
            }
            if (staticCallback != null) {
                staticCallback.onActivityResult(data, resultCode);
            }
        }
    }

    /**
     * The request holds a single GoogleIdOption for the web client id. On API 34 and above the
     * framework provider is used when it is available on the device, with ProviderFactory as the
     * fallback. Lower levels use ProviderFactory only. If no provider is found, the same callback
     * receives a configuration CredentialException. The provider delivers its result through a new
     * single-thread executor.
     */
    private void googleLogin() {
        String serverClientId = getString(AppResources.string.default_web_client_id);
        GoogleIdOption googleIdOption = new GoogleIdOption(serverClientId);
        ArrayList options = new ArrayList<>();
        options.add(googleIdOption);
        GetCredentialRequest request = new GetCredentialRequest(CollectionsKt.toList(options));
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FragmentActivity activity = getActivity();
        CredentialManagerCallback callback = this.credentialManagerCallback;
        ProviderFactory providerFactory = new ProviderFactory(9, activity);
        int sdkInt = Build.VERSION.SDK_INT;
        CredentialProvider provider = null;
        if (sdkInt >= 34) {
            FrameworkCredentialProvider frameworkProvider = new FrameworkCredentialProvider(activity);
            if (frameworkProvider.isAvailableOnDevice()) {
                provider = frameworkProvider;
            }
            if (provider == null) {
                provider = providerFactory.getBestAvailableProvider();
            }
        } else if (sdkInt <= 33) {
            provider = providerFactory.getBestAvailableProvider();
        }
        if (provider == null) {
            callback.onError(new CredentialException("getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added",
                    "androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION"));
            return;
        }
        provider.onGetCredential(activity, request, null, executor, callback);
    }

    /**
     * Retries at most once: failCount is 0 on a click and 1 for the retry from onError. With a
     * current access token it skips the login screen and goes straight to the profile fetch.
     * Otherwise it builds a LoginConfig, logs a start event, registers callbacks under the
     * Facebook request code and starts FacebookActivity.
     */
    private void facebookLogin(int failCount) {
        ArrayList permission_list = new ArrayList();
        permission_list.add("public_profile");
        permission_list.add("email");
        // user_gender is not requested when the isPeach flag is set. facebookLoginSuccess drops
        // gender from the requested fields under the same flag.
        if(!ArgoConstants.isPeach)
            permission_list.add("user_gender");

        Date tokenMaxDate = AccessToken.MAX_DATE;
        AccessToken currentToken = AccessTokenHolder.getCurrentAccessToken();
        if (currentToken != null) {
            facebookLoginSuccess();
        } else {
            // The first attempt uses login behaviour 2 and the retry uses 4.
            if (failCount == 0) {
                LoginManager.getInstance().loginBehavior = 2;
            } else {
                LoginManager.getInstance().loginBehavior = 4;
            }
            LoginManager loginManager = LoginManager.getInstance();
            FragmentActivity activity = getActivity();

            ArrayList stringList = permission_list;
            // Checks each requested name with LoginManager.isPublishPermission. A match throws a
            // FacebookException that names the permission.
            for (int i = 0; i < stringList.size(); i++) {
                if (LoginManager.isPublishPermission((String) stringList.get(i))) {
                    StringBuilder sb = new StringBuilder("Cannot pass a publish or manage permission (");
                    sb.append((String) stringList.get(i));
                    sb.append(") to a request for read authorization");
                    throw new FacebookException(sb.toString());
                }
            }
            LoginPermissions loginPermissions = new LoginPermissions(permission_list);
            if (activity != null) {
                Log.w(LoginManager.TAG, "You're calling logging in Facebook with an activity supports androidx activity result APIs. Please follow our document to upgrade to new APIs to avoid overriding onActivityResult().");
            }
            int loginBehavior = loginManager.loginBehavior;
            // Permissions are copied into an unmodifiable set, an empty one when the list is null.
            // A fresh random UUID becomes the auth id of this attempt, and the nonce comes from
            // LoginPermissions.
            LoginConfig loginConfig = new LoginConfig(loginBehavior, Collections.unmodifiableSet(loginPermissions.permissions != null ? new HashSet((Set) loginPermissions.permissions) : new HashSet()), ContextHolder.getDefaultAudience(), UUID.randomUUID().toString(), (String) loginPermissions.nonce);
            Date requestMaxDate = AccessToken.MAX_DATE;
            // True whenever a token is already active, so the request is marked as a
            // reauthorisation.
            loginConfig.isReauthorize = AccessTokenHolder.isCurrentAccessTokenActive();
            loginConfig.authType = null;
            loginConfig.isAuthRetry = false;
            loginConfig.isFamilyLogin = false;
            loginConfig.isFromSDK = false;
            ParamValidator.notNull(activity, "activity");
            AppEventsLogger loginLogger = LoginManagerFactory.create(activity);
            // Logging the start event is best effort. It runs only when CrashGuard.isSafe returns
            // false, and any throwable inside is reported to CrashGuard instead of stopping the
            // login. A JSON error only leaves "6_extras" unset.
            if (loginLogger != null) {
                String event = loginConfig.isFamilyLogin ? "foa_mobile_login_start" : "fb_mobile_login_start";
                boolean isCrashed = CrashGuard.isSafe(loginLogger);
                if (!isCrashed) {
                    try {
                        Bundle createLoginBundle = AppEventsLogger.createLoginBundle(loginConfig.authId);
                        try {
                            JSONObject extras = new JSONObject();
                            extras.put("login_behavior", FragmentHelpers.getLoginBehaviorName(loginBehavior));
                            extras.put("request_code", FragmentHelpers.getOffsetCode(1));
                            extras.put("permissions", TextUtils.join(",", loginConfig.permissions));
                            extras.put("default_audience", FragmentHelpers.getVisibilityName(loginConfig.defaultAudience));
                            extras.put("isReauthorize", loginConfig.isReauthorize);
                            String facebookVersion = loginLogger.facebookVersion;
                            if (facebookVersion != null) {
                                extras.put("facebookVersion", facebookVersion);
                            }
                            int targetApp = loginConfig.targetAppCode;
                            if (targetApp != 0) {
                                extras.put("target_app", FragmentHelpers.getAppName(targetApp));
                            }
                            createLoginBundle.putString("6_extras", extras.toString());
                        } catch (JSONException e) {
                        }
                        DispatchHolder dispatchHolder = loginLogger.dispatchHolder;
                        HashSet loggingBehaviors = ContextHolder.permissions;
                        // The event is sent only after the SDK is initialised. Otherwise the
                        // bundle is built and discarded.
                        if (SdkState.isInitialized()) {
                            ((EventLogger) dispatchHolder.target).logEvent(event, createLoginBundle);
                        }

                    } catch (Throwable error) {
                        CrashGuard.report(loginLogger, error);
                    }
                }
            }
            // The static bridge goes in only when no entry exists under this code, so repeated
            // logins keep the first bridge. The map is guarded by the same
            // CallbackManagerImpl.lock that activityResult takes when reading it.
            int offsetCode = FragmentHelpers.getOffsetCode(1);
            LoginCallbackBridge loginCallbackBridge = new LoginCallbackBridge(loginManager);
            HashMap staticCallbacks = CallbackManagerImpl.staticCallbacks;
            synchronized (CallbackManagerImpl.class) {
                synchronized (CallbackManagerImpl.lock) {
                    HashMap hashMap = CallbackManagerImpl.staticCallbacks;
                    if (!hashMap.containsKey(offsetCode)) {
                        hashMap.put(offsetCode, loginCallbackBridge);
                    }
                }
            }


            Intent intent = new Intent();
            intent.setClass(ContextHolder.getApplicationContext(), FacebookActivity.class);
            intent.setAction(FragmentHelpers.getLoginBehaviorName(loginConfig.loginBehavior));
            Bundle bundle = new Bundle();
            bundle.putParcelable("request", loginConfig);
            intent.putExtra("com.facebook.LoginFragment:Request", bundle);
            // If no activity resolves for the intent, or starting it throws
            // ActivityNotFoundException, control falls through to the failure path after this
            // block.
            if (ContextHolder.getApplicationContext().getPackageManager().resolveActivity(intent, 0) != null) {
                try {
                    activity.startActivityForResult(intent, FragmentHelpers.getOffsetCode(1));

                    // The per-instance LoginResultCallback is stored under the same request code.
                    // activityResult checks this map before the static one, so this LoginCallback
                    // handles the result.
                    LoginManager locinManager = LoginManager.getInstance();
                    CallbackManager callbackManager = this.mCallbackManager;
                    LoginCallback LoginCallback = new LoginCallback() {
                        @Override
                        public void onCancel() {

                            CustomLog.d("ARGO", "페이스북 로그인 취소, 이미 로그인 되어 있으면 해당 정보로 로그인 시도");
                            Date cancelMaxDate = AccessToken.MAX_DATE;
                            AccessToken cancelToken = AccessTokenHolder.getCurrentAccessToken();
                            if (cancelToken != null) {
                                facebookLoginSuccess();
                            } else {
                                MarketingEvents.loginResult("facebook", "cancel", "facebook_cancel");
                            }
                        }

                        @Override
                        public void onError(FacebookException exc) {

                            CustomLog.d("ARGO", "페이스북 로그인 에러, " + exc.toString());
                            if (failCount == 0) {
                                facebookLogin(1);
                            } else {
                                MarketingEvents.loginResult("facebook", "fail", "facebook_error");
                                Utils.showSimpleToast(getContext(), AppResources.string.LN_RETRY);
                            }
                        }

                        // The bridge delivers an untyped result. It is cast to LoginResult here,
                        // which throws ClassCastException for any other type.
                        @Override
                        public void onSuccess(Object result) {
                            onSuccess((LoginResult) result);
                        }

                        public void onSuccess(LoginResult loginResult) {

                            AccessToken accessToken = loginResult.accessToken;
                            CustomLog.d("ARGO", "페이스북 UserId : " + accessToken.userId);
                            CustomLog.d("ARGO", "페이스북 Value : " + accessToken.toString());
                            facebookLoginSuccess();
                        }
                    };
                    if (callbackManager instanceof CallbackManagerImpl) {
                        int requestCode = FragmentHelpers.getOffsetCode(1);
                        LoginResultCallback loginResultCallback = new LoginResultCallback(locinManager, LoginCallback);
                        CallbackManagerImpl callbackManagerImpl = (CallbackManagerImpl) callbackManager;
                        callbackManagerImpl.callbacks.put(requestCode, loginResultCallback);
                    } else {
                        throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
                    }
                    return;
                } catch (ActivityNotFoundException e2) {
                    // 아래에서 로그인 실패로 처리
                }
            }
            // Reached only when FacebookActivity could not be resolved or started. The failure is
            // logged as completion code 3 with this config, then the exception is thrown to the
            // caller.
            FacebookException startFailure = new FacebookException("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
            LoginManager.logCompleteLogin(activity, 3, null, startFailure, false, loginConfig);
            throw startFailure;
        }
    }

    /**
     * Requests the current user's profile from the Graph API, and doOnFacebookProfileResult
     * receives the response. A current access token must exist, because its userId is read while
     * the request is built. Every caller reaches this point only after a token check or a
     * successful login.
     */
    private void facebookLoginSuccess() {
        Bundle parameters = new Bundle();
        // For example, with isPeach false the fields are
        // "id,first_name,picture,email,birthday,gender". With isPeach true, gender is left out.
        parameters.putString("fields", "id,first_name,picture," + (!ArgoConstants.isPeach ? "email,birthday,gender":"email,birthday"));
        parameters.putString("type", "large");

        Object defaultsObj = GraphRequest.defaults;
        Date tokenMaxDate = AccessToken.MAX_DATE;
        AccessToken accessToken = AccessTokenHolder.getCurrentAccessToken();
        new GraphRequest(
                accessToken,
                AccessTokenHolder.getCurrentAccessToken().userId,
                parameters,
                HttpMethod.GET,

                response -> {
                    doOnFacebookProfileResult(response);
                },
                0
        ).executeAsync();
    }

    /**
     * A null response ends the flow silently. Loading has not been shown yet on this path.
     */
    private void doOnFacebookProfileResult(GraphResponse response) {
        if (response != null) {
            JSONObject object = response.jsonObject;
            CustomLog.d("ARGO", "facebookLoginSuccess response : " + object);
            checkExternalUser(object, "TYPE_FACEBOOK");
        }
    }

    /**
     * Builds userId, registerType, appType and imei from the profile JSON. A type string other
     * than the three known ones adds no registerType. A missing "id", or a null userInfo, throws
     * inside the try, so the retry toast is shown and no request goes out. Otherwise loading is
     * shown and ExternalUserCheckCallback receives the type and the original JSON.
     */
    private void checkExternalUser(JSONObject userInfo, String type) {
        RequestParams params = new RequestParams();
        JSONObject data = userInfo;
        try {
            CustomLog.d("ARGO", "checkExternalUser : " + data.toString());
            params.put("userId", data.getString("id"));
            if (type.equals("TYPE_FACEBOOK")) {
                params.put("registerType", "FACEBOOK");

            } else if (type.equals("TYPE_GOOGLE")) {
                params.put("registerType", "GOOGLE");
            } else if (type.equals("TYPE_KAKAOTALK")) {
                params.put("registerType", "KAKAOTALK");
            }

            params.put("appType", ArgoConstants.APP_TYPE);
            params.add("imei", DeviceInfo.getInstance().getImei());

        } catch (Exception e) {
            e.printStackTrace();
            Utils.showSimpleToast(getContext(), AppResources.string.LN_RETRY);
            return;
        }
        CustomLog.d("ARGO", " checkExternalUser " + params);
        if (mListener != null) {
            mListener.showLoading();
        }
        ApiHelper.getInstance().externalUserCheck(params, new ExternalUserCheckCallback(this, getContext(), type, data));
    }

    private void doOnGoogleUserInfo(JSONObject userInfo) {
        checkExternalUser(userInfo, "TYPE_GOOGLE");
    }

    private void kakaoLogin() {
        KakaoUserClient userClient = (KakaoUserClient) KakaoUserClient.INSTANCE.getValue();
        FragmentActivity activity = getActivity();
        // 카카오톡 앱 로그인이 가능하면 앱으로, 아니면 카카오 계정으로 로그인
        if (((KakaoAuthCodeClient) KakaoAuthCodeClient.INSTANCE.getValue()).isKakaoTalkLoginAvailable(activity)) {
            login();
            return;
        }
        accountLogin();
    }

    /**
     * Creates a new PKCE verifier for each attempt and gives it both to the challenge below and to
     * TokenIssueCallback, which needs it for the token exchange. Availability is checked again,
     * and without KakaoTalk the callback gets a NotSupported ClientError. The result returns
     * through KakaoLoginResultReceiver on a main-looper handler. Any throwable while building or
     * starting the intent is logged through SdkLog and passed to the callback as the error.
     */
    public void login() {
        KakaoUserClient userClient = (KakaoUserClient) KakaoUserClient.INSTANCE.getValue();
        FragmentActivity activity = getActivity();
        LoginResultHandler loginResultHandler = new LoginResultHandler(this, 0);
        Lazy authCodeClientHolder = KakaoAuthCodeClient.INSTANCE;
        String verifier = PkceVerifier.create();
        KakaoAuthCodeClient authCodeClient = (KakaoAuthCodeClient) KakaoAuthCodeClient.INSTANCE.getValue();
        TokenIssueCallback tokenIssueCallback = new TokenIssueCallback(loginResultHandler, verifier, 2);
        ApplicationInfo applicationInfo = authCodeClient.applicationInfo;
        if (!authCodeClient.isKakaoTalkLoginAvailable(activity)) {
            tokenIssueCallback.invoke(null, new ClientError(ClientErrorCause.NotSupported, "KakaoTalk not installed"));
            return;
        }
        try {
            String appKey = applicationInfo.b();
            String redirectUri = applicationInfo.c();
            String kaHeader = authCodeClient.contextInfo.getKaHeader();
            Bundle extras = new Bundle();
            String approvalType = authCodeClient.approvalType.getValue();
            // approval_type is sent only when one is configured.
            if (approvalType != null) {
                extras.putString("approval_type", approvalType);
            }
            byte[] bytes = verifier.getBytes(Charsets.UTF_8);
            // PKCE: code_challenge = base64url(SHA-256(verifier))
            String codeChallenge = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes),
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            extras.putString("code_challenge", codeChallenge);
            // S256 declares that the challenge is a SHA-256 hash, matching the digest computed
            // above.
            extras.putString("code_challenge_method", "S256");
            activity.startActivity(KakaoLoginIntentFactory.create(activity, appKey, redirectUri, kaHeader, extras,
                    new KakaoLoginResultReceiver(tokenIssueCallback, new Handler(Looper.getMainLooper()))));
        } catch (Throwable e) {
            Lazy sdkLogHolder = SdkLogHolder.INSTANCE;
            SdkLog.logError(e);
            tokenIssueCallback.invoke(null, e);
        }
    }

    /**
     * Requests the current Kakao user through userApi.me, and the response is handled by a
     * LoginResultHandler. It runs only after a token has been obtained, as the two login-result
     * handlers below show.
     */
    public void getUserInfo() {
        KakaoUserClient userClient = (KakaoUserClient) KakaoUserClient.INSTANCE.getValue();
        LoginResultHandler loginResultHandler = new LoginResultHandler(this, 1);
        userClient.userApi.me(true, null).enqueue(new DispatchHolder(8, loginResultHandler));
    }

    /**
     * Kakao account login for devices without KakaoTalk. It has its own PKCE verifier and passes
     * that verifier to its TokenIssueCallback, just as login() does.
     */
    public void accountLogin() {
        KakaoUserClient userClient = (KakaoUserClient) KakaoUserClient.INSTANCE.getValue();
        FragmentActivity activity = getActivity();
        LoginResultHandler loginResultHandler = new LoginResultHandler(this, 2);
        Lazy authCodeClientHolder = KakaoAuthCodeClient.INSTANCE;
        String verifier = PkceVerifier.create();
        KakaoAuthCodeClient oAuthService = (KakaoAuthCodeClient) KakaoAuthCodeClient.INSTANCE.getValue();
        KakaoAuthCodeClient.authorizeWithKakaoAccount(oAuthService, activity, null, null, verifier, new TokenIssueCallback(loginResultHandler, verifier, 1), 408);
    }

    /**
     * On error it logs, records the outcome through logKakaoLoginError and toasts the error
     * message. With a token it fetches the user profile, and with neither nothing happens. The
     * result is a null Unit, as the Kotlin-style callback expects. Any throwable raised here is
     * rethrown through sneakyThrow.
     */
    private Unit doOnKakaoTalkLoginResult(OAuthToken token, Throwable error) {
        try {
            if (error != null) {
                Context activity = getActivity();
                Signature[] signatures = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 64).signatures;
                if (signatures.length <= 0) {
                    throw new IllegalStateException();
                }
                Signature signature = signatures[0];
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(signature.toByteArray());
                Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
                Log.e("ARGO", "로그인 실패", error);
                logKakaoLoginError(error);
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (token != null) {
                Log.i("ARGO", "로그인 성공");
                getUserInfo();
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same outcome handling as the KakaoTalk path, without that path's package lookup, and it does
     * not rethrow.
     */
    private Unit doOnKakaoAccountLoginResult(OAuthToken token, Throwable error) {
        if (error != null) {
            Log.e("ARGO", "로그인 실패", error);
            logKakaoLoginError(error);
            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (token != null) {
            Log.i("ARGO", "로그인 성공");
            getUserInfo();
        }
        return null;
    }

    /**
     * Turns the Kakao user into the shared profile JSON and passes it to checkExternalUser as
     * TYPE_KAKAOTALK. A request error records "kakao_profile" and stops. Any exception during
     * extraction, such as a NumberFormatException from the age text, is printed and dropped, so no
     * request is sent.
     */
    private Unit doOnKakaoUserInfo(User user, Throwable error) {
        try {
            if (error != null) {
                Log.e("ARGO", "사용자 정보 요청 실패", error);
                MarketingEvents.loginResult("kakao", "fail", "kakao_profile");
                return null;
            }
            System.out.println("로그인 완료");
            Log.i("ARGO", user.toString());
            Account account = user.b();
            System.out.println("사용자 계정" + account);
            String userId = String.valueOf(user.a());
            String email = user.b().c();
            String userName = user.b().e().a();
            Profile profile = user.b().e();
            String profileUrl = profile.b();
            String age;
            if (user.b().a() != null) {
                age = user.b().a().toString();
            } else {
                age = null;
            }
            String birthday = account.b();
            String gender = account.d() != null ? account.d().toString() : null;
            String birthYear;
            if (age != null) {
                // 연령대 문자열에서 나이 숫자만 꺼내 출생연도를 추정
                if (age.contains("~")) {
                    // Worked example: "20~29" keeps "20", so birthYear is the current year minus
                    // 22. A value containing "_" keeps the piece after the first underscore, so
                    // "A_30_39" gives "30" and the current year minus 32. Any other value must
                    // already be a plain integer, or parseInt throws.
                    age = age.split("~")[0];
                } else if (age.contains("_")) {
                    age = age.split("_")[1];
                }
                birthYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - (Integer.parseInt(age) + 2));
            } else {
                birthYear = null;
            }
            Log.i("ARGO", "userId:" + userId);
            Log.i("ARGO", "email:" + email);
            Log.i("ARGO", "userName:" + userName);
            Log.i("ARGO", "profileUrl:" + profileUrl);
            Log.i("ARGO", "age:" + age);
            Log.i("ARGO", "birthYear:" + birthYear);
            Log.i("ARGO", "birthday:" + birthday);
            Log.i("ARGO", "gender:" + gender);
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("email", email);
            object.put("first_name", userName);
            object.put("profileUrl", profileUrl);
            object.put("gender", gender);
            // The estimated year goes under the "birthday" key because userExternalLogin reads the
            // birth year from that key.
            object.put("birthday", birthYear);
            checkExternalUser(object, "TYPE_KAKAOTALK");
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A ClientError whose a() value is Cancelled is recorded as "kakao_cancel". Every other error
     * records "kakao_" followed by AsciiCase.lower of the matching enum name, taken from
     * ClientError, AuthError or ApiError in that order. A throwable of any other class gives
     * "kakao_error".
     */
    private static void logKakaoLoginError(Throwable error) {
        boolean isClientError = error instanceof ClientError;
        if (isClientError && ((ClientError) error).a() == ClientErrorCause.Cancelled) {
            MarketingEvents.loginResult("kakao", "cancel", "kakao_cancel");
            return;
        }
        MarketingEvents.loginResult("kakao", "fail",
                "kakao_" + AsciiCase.lower(isClientError ? ((ClientError) error).a().name()
                        : error instanceof AuthError ? ((AuthError) error).a().name()
                        : error instanceof ApiError ? ((ApiError) error).a().name() : "error"));
    }


    /**
     * Maps an HTTP status to a failure reason. 0 gives "check_network". 503 and any other code of
     * 500 or more give "check_server". 403 gives "check_sanction", and something like 404 gives
     * "check_404".
     */
    static String checkFailReason(int statusCode) {
        if (statusCode == 0) return "check_network";
        if (statusCode >= 500) return "check_server";
        if (statusCode == 403) return "check_sanction";
        return "check_" + statusCode;
    }

    /**
     * Sends the email, password, appType and imei for a login check. EmailLoginCallback handles
     * the response.
     */
    private void userCheck(String inputEmail, String inputPwd) {
        if (mListener != null) {
            mListener.showLoading();
        }
        RequestParams params = new RequestParams();
        params.add("email", inputEmail);
        params.add("password", inputPwd);

        params.put("appType", ArgoConstants.APP_TYPE);
        params.add("imei", DeviceInfo.getInstance().getImei());
        ApiHelper.getInstance().userCheck(params, new EmailLoginCallback(this, getContext()));
    }

    private boolean checkEmailForm(String emailStr) {
        if (emailStr == null) return false;
        Pattern pattern = Pattern.compile("^[_a-zA-Z0-9-.]+@[.a-zA-Z0-9-]+\\.[a-zA-Z]+$");
        Matcher matcher = pattern.matcher(emailStr);
        return matcher.matches();
    }

    /**
     * Registers an email account. On success the response is parsed into a UserInfo, local data is
     * reset if the account changed, and the user is stored in DBHelper. The email and call number
     * go to preferences, the login type is set to TYPE_NORMAL, AutoLogin is enabled and
     * onUserCheck(true) is called. If parsing or storing fails, loading is dismissed and the retry
     * toast shown.
     */
    private void userRegist(String inputEmail, String inputPwd, String birthYear, String gender) {
        if (mListener != null) {
            mListener.showLoading();
        }
        if ("F".equalsIgnoreCase(gender)) {
            gender = "U";
        }
        RequestParams params = new RequestParams();
        params.add("email", inputEmail);
        params.add("password", inputPwd);
        params.add("birthYear", birthYear);
        params.add("genderCode", gender);

        params.add("languageCode", ArgoConstants.LANGUAGE_CODE);
        params.add("countryCode", ArgoConstants.NETWORK_COUNTRY_CODE);
        params.add("timezone", TimeZone.getDefault().getID());
        params.put("appType", ArgoConstants.APP_TYPE);
        params.add("imei", DeviceInfo.getInstance().getImei());

        ApiHelper.getInstance().userRegist(params, new CallbackHandler(getContext()) {

            // 400 shows the email prompt. 403 goes to SanctionCenter, with the stop-user toast
            // only when it does not handle the response. 409 reports an existing account and 500
            // asks for a retry. Other codes show no toast, but loading is dismissed in every case.
            private void doOnFailureStatus(int statusCode, byte[] responseBody) {
                if (statusCode == 400) {
                    Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_LOGIN_EMAIL_CORRECT));
                } else if (statusCode == 403) {
                    if (!SanctionCenter.get().handleLoginForbidden(getActivity(), responseBody)) {
                        Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_FRIEND_STOP_USER));
                    }
                } else if (statusCode == 409) {
                    Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_LOGIN_INFO_EXIST));
                } else if (statusCode == 500) {
                    Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_RETRY));
                }
                if (mListener != null) {
                    mListener.dismissLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // A detached fragment drops the response entirely, so nothing is stored locally
                // for this sign-up.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                String jsonString = new String(responseBody);
                CustomLog.d("ARGO", "CALL : " + jsonString);
                try {
                    JSONObject json = new JSONObject(jsonString);
                    UserInfo user = Utils.parseJsonData(json, UserInfo.class);
                    // Must run before "myUserCallNumber" is overwritten below, because it compares
                    // the new number with the stored one. After the write the two would always
                    // match and no reset would happen.
                    resetLocalDataIfAccountChanged(DBHelper.getInstance(), user.getUserCallNumber());
                    DBHelper.getInstance().insertUser(user);
                    myUserCallNumber = user.getUserCallNumber();
                    ArgoConstants.setMyCallNumber(myUserCallNumber);

                    String email = json.getString("email");
                    Utils.putSharedPrefString("loginEmail", email);
                    Utils.putSharedPrefString("myUserCallNumber", myUserCallNumber);
                    saveSignedUpUserLocally(user);
                    Utils.putSharedPrefString(getActivity().getString(AppResources.string.pref_login_type), "TYPE_NORMAL");
                    Utils.putSharedPrefBoolean("AutoLogin", Boolean.TRUE);
                    if (mListener != null) mListener.onUserCheck(true);
                } catch (Exception e) {
                    if (mListener != null) mListener.dismissLoading();
                    CustomLog.d("ARGO", "CALL CATCH : " + e.toString());
                    e.printStackTrace();
                    Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_RETRY));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (!isAdded()) return;
                super.onFailure(statusCode, headers, responseBody, error);
                // Posted to mHandler so the toast and listener calls run on the main thread, and
                // removeCallbacksAndMessages discards them once the fragment is destroyed.
                mHandler.post(() -> doOnFailureStatus(statusCode, responseBody));
            }
        });
    }

    /**
     * Registers or logs in an external account from the profile JSON. "id" and "first_name" are
     * required. Birthday and gender fall back to defaults, and the email may be null. Device,
     * locale and version fields are added before userExternalRegist is called. A failure while
     * reading the JSON posts LoginRunnable code 0 and sends nothing.
     */
    private void userExternalLogin(JSONObject data, int message_what) {
        String loginType = "";

        if (message_what == USER_EXTERNAL_LOGIN_FACEBOOK) {
            loginType = "TYPE_FACEBOOK";
        } else if (message_what == USER_EXTERNAL_LOGIN_GOOGLE) {
            loginType = "TYPE_GOOGLE";
        } else {
            loginType = "TYPE_KAKAOTALK";
        }

        if (mListener != null) {
            mListener.showLoading();
        }

        String registerType = null;
        String userId = null;
        String email = null;
        String userName = null;
        String birthday = null;
        String gender = null;
        String imageUrlForExternalLogin = null; // 부가 (kakao, google) 에서받아오는 이미지
        try {
            CustomLog.d("ARGO", "userExternalLogin : " + data.toString());

            if (loginType.equals("TYPE_FACEBOOK")) {
                registerType = "FACEBOOK";
            } else if (loginType.equals("TYPE_GOOGLE")) {
                registerType = "GOOGLE";
            } else if (loginType.equals("TYPE_KAKAOTALK")) {
                registerType = "KAKAOTALK";
            }

            userId = data.getString("id");
            userName = data.getString("first_name");
            if (!data.isNull("email")) {
                email = data.getString("email");
            } else {
                Utils.showSimpleToast(getContext(), AppResources.string.LN_RETRY);
            }
            if (data.isNull("birthday")) {
                // With no birthday in the profile, the year comes from
                // Utils.generateBirthYear(21).
                int bday = Utils.generateBirthYear(21);
                birthday = String.valueOf(bday);
            } else {
                birthday = data.getString("birthday");
                // 외부계정에서 생년 월 일 형식으로 날라오는 경우가 있음. 년만 잘라내야함.
                if (birthday.contains("/")) {
                    birthday = birthday.substring(birthday.lastIndexOf("/") + 1);
                }
            }

            if (!data.isNull("gender")) {
                // The comparison ignores case, so "MALE" and "male" both give "M". "unknown" gives
                // "U", an unrecognised value gives "N", and so does a missing gender. "female"
                // gives "F" only for KakaoTalk and "U" for the other login types.
                String genderCode = AsciiCase.lower(data.getString("gender"));

                if (genderCode.equals("male")) {
                    gender = "M";
                } else if (genderCode.equals("female")) {
                    if ("TYPE_KAKAOTALK".equals(loginType)) {
                        gender = "F";
                    } else {
                        gender = "U";
                    }
                } else if (genderCode.equals("unknown")) {
                    gender = "U";
                } else {
                    gender = "N";
                }
            } else {
                gender = "N";
            }
            if (data.has("profileUrl")) {
                imageUrlForExternalLogin = data.getString("profileUrl"); // 카카오 톡 프로필 이미지
            }


        } catch (Exception e) {
            mHandler.post(new LoginRunnable(this, 0));
            e.printStackTrace();
            return;
        }

        // A null email differs from any remembered one, so it also triggers the wipe. No wipe
        // happens when nothing was remembered.
        if (mPreviewEmail != null && !mPreviewEmail.equals(email)) {
            DBHelper.getInstance().dropAllTable();
            Utils.deletePrefData();
        }
        RequestParams params = new RequestParams();

        params.add("userId", userId);
        params.add("userName", userName);
        params.add("email", email);
        params.add("birthYear", birthday);
        params.add("genderCode", gender);

        params.add("languageCode", ArgoConstants.LANGUAGE_CODE);
        params.add("countryCode", ArgoConstants.NETWORK_COUNTRY_CODE);
        params.add("timezone", TimeZone.getDefault().getID());
        params.add("registerType", registerType);
        params.put("appType", ArgoConstants.APP_TYPE);

        params.add("imei", DeviceInfo.getInstance().getImei());
        params.add("osType", "ANDROID");
        params.add("osVersion", "" + ArgoConstants.OS_VERSION);
        params.add("deviceModel", ArgoConstants.DEVICE_MODEL);
        FirebaseIdKey store = FirebaseInstanceId.j;
        params.add("deviceToken", FirebaseInstanceId.getInstance(AppContextProvider.getContext()).f());
        params.add("deviceImei", DeviceInfo.getInstance().getImei());
        params.add("appVersion", "4.3.2aA");
        CustomLog.d("ARGO", " userExternalLogin " + params);
        String finalLoginType = loginType;
        String finalImageUrl = imageUrlForExternalLogin;
        // On success the user is stored and the local preferences and analytics are updated. What
        // follows depends on whether there is a profile image to fetch.
        ApiHelper.getInstance().userExternalRegist(params, new CallbackHandler(getContext()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if (!isAdded() || getActivity() == null) {
                    return;
                }
                try {
                    CustomLog.d("ARGO", "userExternalLogin Success : " + responseBody.toString());
                    String jsonString = new String(responseBody);
                    JSONObject json = new JSONObject(jsonString);

                    UserInfo user = Utils.parseJsonData(json, UserInfo.class);
                    myUserCallNumber = user.getUserCallNumber();
                    ArgoConstants.setMyCallNumber(myUserCallNumber);
                    // ArgoConstants already holds the new number, but the stored preference is
                    // written only after this reset, so the reset still compares the previous
                    // account with the new one.
                    resetLocalDataIfAccountChanged(DBHelper.getInstance(), myUserCallNumber);
                    DBHelper.getInstance().insertUser(user);

                    String tempEmail = json.getString("email");
                    Utils.putSharedPrefString("myUserCallNumber", myUserCallNumber);
                    Utils.putSharedPrefString("loginEmail", tempEmail);
                    saveSignedUpUserLocally(user);
                    MarketingEvents.signUp(finalLoginType, myUserCallNumber, user.getGenderCode());
                    ArgoConstants.LOGIN_TYPE = finalLoginType;

                    // A Facebook login with a current profile fetches the Facebook picture. Kakao
                    // or Google with a non-empty image URL fetch that URL through the same method.
                    // Otherwise the login type and AutoLogin are saved and onUserCheck(true) is
                    // called at once. On the image paths those steps happen later in
                    // uploadProfileImg or continueSignUpWithoutProfile, which the
                    // FACEBOOK_PROFILE_DOWNLOADED message leads to.
                    CurrentTokenWrapper currentProfile = (CurrentTokenWrapper) ProfileManager.COMPANION.getInstance().currentProfile;
                    if (currentProfile != null && finalLoginType.equals("TYPE_FACEBOOK")) {
                        String profileUrl = currentProfile.getPictureUri().toString();
                        // 이미지 다운로드 완료해야 true 처리.
                        downloadFacebookProfile(profileUrl);
                    } else if (finalLoginType.equals("TYPE_KAKAOTALK") || finalLoginType.equals("TYPE_GOOGLE")) {
                        if (finalImageUrl != null && !finalImageUrl.isEmpty()) {
                            downloadFacebookProfile(finalImageUrl);
                        } else {
                            if (mListener != null) {
                                mListener.dismissLoading();
                            }
                            ArgoConstants.LOGIN_TYPE = finalLoginType;
                            Utils.putSharedPrefString(getActivity().getString(AppResources.string.pref_login_type), finalLoginType);
                            Utils.putSharedPrefBoolean("AutoLogin", Boolean.TRUE);
                            if (mListener != null) {
                                mListener.onUserCheck(true);
                            }
                        }
                    } else {
                        if (mListener != null) {
                            mListener.dismissLoading();
                        }
                        ArgoConstants.LOGIN_TYPE = finalLoginType;
                        Utils.putSharedPrefString(getActivity().getString(AppResources.string.pref_login_type), finalLoginType);
                        Utils.putSharedPrefBoolean("AutoLogin", Boolean.TRUE);
                        if (mListener != null) {
                            mListener.onUserCheck(true);
                        }
                    }
                } catch (Exception e) {
                    if (mListener != null) mListener.dismissLoading();
                    // Loading is dismissed before the attachment check, so the indicator does not
                    // stay up when the fragment has gone.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    CustomLog.d("ARGO", "CALL CATCH : " + e.toString());
                    e.printStackTrace();
                    Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_RETRY));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded()) {
                    return;
                }
                super.onFailure(statusCode, headers, responseBody, error);
                HttpLogger.logStatus(statusCode, "userExternalLogin Failure : ", "ARGO");
                // A "signup" failure is recorded for every status before the status-specific
                // handling below.
                MarketingEvents.loginResult(MarketingEvents.methodOf(finalLoginType), "fail", "signup");
                if (statusCode == 400) {
                    Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_LOGIN_INFO_CORRECT));
                } else if (statusCode == 403) {
                    // When SanctionCenter handles the 403 response itself, only loading is
                    // dismissed and no toast is shown.
                    if (SanctionCenter.get().handleLoginForbidden(getActivity(), responseBody)) {
                        if (mListener != null) mListener.dismissLoading();
                        return;
                    }
                    Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_FRIEND_STOP_USER));
                } else if (statusCode == 409) {
                    Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_LOGIN_INFO_EXIST));
                } else if (statusCode == 500) {
                    Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_RETRY));
                }
                if (mListener != null) {
                    mListener.dismissLoading();
                }
            }
        });
    }

    private void doOnExternalLoginParseFailed() {
        Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_LOGIN_INFO_CORRECT));
        if (mListener != null) {
            mListener.dismissLoading();
        }
    }

    /**
     * Used for Facebook, Kakao and Google image URLs alike. The URL is given both to the task's
     * constructor and as its execution argument.
     */
    private void downloadFacebookProfile(String profileUrl) {
        ProfileImageFetchTask setFacebookProfile = new ProfileImageFetchTask(this, profileUrl);
        setFacebookProfile.executeOnExecutor(new String[]{profileUrl});
    }

    /**
     * 프로필 사진 처리 실패 시 — 프로필 이미지 없이 가입 성공 처리하고 진행.
     */
    final void continueSignUpWithoutProfile(String reason) {
        // Logs the reason before the attachment check, so the reason is logged even when the
        // fragment has detached. It then ends in the same state as the no-image branch of the
        // external sign-up: login type saved, AutoLogin on, onUserCheck(true).
        CustomLog.w("ARGO", "signup: " + reason + " → continue without profile image");
        if (!isAdded() || getActivity() == null) return;
        if (mListener != null) mListener.dismissLoading();
        Utils.putSharedPrefString(getString(AppResources.string.pref_login_type), ArgoConstants.LOGIN_TYPE);
        Utils.putSharedPrefBoolean("AutoLogin", Boolean.TRUE);
        if (mListener != null) mListener.onUserCheck(true);
    }

    /**
     * Writes the image bytes to "tempFile" in the download directory, creating the directory if
     * needed. The file is attached as a multipart "profileImage" of type image/jpeg. If preparing
     * the upload fails, the sign-up finishes without a picture.
     */
    private void uploadProfileImg(byte[] imgBuffer) {
        if (!new File(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH).exists()) {
            new File(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH).mkdirs();
        }
        File imgFile = new File(new File(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH), "tempFile");
        if (imgFile.exists()) imgFile.delete();
        try {

            FileOutputStream fos = new FileOutputStream(imgFile);
            fos.write(imgBuffer);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        try {
            BufferedOutputStream bos;

            bos = new BufferedOutputStream(new FileOutputStream(imgFile));
            bos.write(imgBuffer);
            bos.flush();
            bos.close();
            long fileSize = imgFile.length();
            // Integer division, so 2048 bytes logs as 2 KB and 1500 bytes as 1 KB.
            long KBILOBYTE = fileSize / 1024;
            CustomLog.e("ARGO", "file size : " + fileSize + " , " + KBILOBYTE + " KB");

            params.put("profileImage", imgFile, "image/jpeg");
            params.setUseJsonStreamer(false);

        } catch (Exception e) {
            // 파일 업로드 단계의 다른 예외 — fallback 진행
            continueSignUpWithoutProfile("profile upload prepare failed: " + e);
            return;
        }
        // The login type and AutoLogin are saved before the upload starts, so the sign-up counts
        // as finished whatever the upload result.
        try {
            if (getContext() != null) {
                Utils.putSharedPrefString(getContext().getString(AppResources.string.pref_login_type), ArgoConstants.LOGIN_TYPE);
                Utils.putSharedPrefBoolean("AutoLogin", Boolean.TRUE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both outcomes dismiss loading, delete the temporary file and call onUserCheck(true). A
        // failed upload therefore does not stop login.
        ApiHelper.getInstance().uploadProfileImg(params, new CallbackHandler(getContext()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                CustomLog.e("ARGO", "facebook uploadProfileImg onSuccess");
                try {
                    if (mListener != null) {
                        mListener.dismissLoading();
                    }
                    imgFile.delete();
                    if (mListener != null) mListener.onUserCheck(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        Utils.showSimpleToast(getActivity(), AppResources.string.LN_RETRY);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded()) {
                    return;
                }
                super.onFailure(statusCode, headers, responseBody, error);
                CustomLog.e("ARGO", "facebook uploadProfileImg onFailure");
                if (mListener != null) {
                    mListener.dismissLoading();
                }
                imgFile.delete();

                if (mListener != null) mListener.onUserCheck(true);
            }
        });
    }

    /**
     * A success needs no action because the confirmation dialog is already on screen. 404 shows
     * the login-info prompt. 403 defers to SanctionCenter, falling back to the stop-user toast.
     * 500 asks for a retry.
     */
    private void userForgotPassword(String inputEmail) {
        RequestParams params = new RequestParams();
        params.add("email", inputEmail);
        params.put("appType", ArgoConstants.APP_TYPE);
        ApiHelper.getInstance().userForgotPassword(params, new CallbackHandler(getContext()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded()) {
                    return;
                }
                super.onFailure(statusCode, headers, responseBody, error);
                if (statusCode == 404) {
                    Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_LOGIN_INFO_CORRECT));
                } else if (statusCode == 403) {
                    if (SanctionCenter.get().handleLoginForbidden(getActivity(), responseBody)) return;
                    Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_FRIEND_STOP_USER));
                } else if (statusCode == 500) {
                    Utils.showSimpleToast(getContext(), getString(AppResources.string.LN_RETRY));
                }
            }
        });
    }

    /**
     * Returns "M" only when the male radio button is checked. Any other state, including no
     * selection, gives "F", so the result is never blank.
     */
    private String getGender() {
        RadioGroup radioGenderView = (RadioGroup) mView.findViewById(AppResources.id.join_gender_view);
        int radioButtonID = radioGenderView.getCheckedRadioButtonId();
        return radioButtonID == AppResources.id.radio_gender_male ? "M" : "F";
    }

    /**
     * Checks the form in order. A blank email shows a toast, while an empty password fails without
     * one. The password needs 4 to 12 characters, so "abc" and a 13-character value fail and
     * "abcd" passes. When sign is true, a blank birth year fails with a toast and a blank gender
     * fails silently.
     */
    private boolean checkRegistValue(boolean sign, String inputEmail, String inputPwd, String birthYear, String gender) {

        if (inputEmail == null || inputEmail.trim().equals("")) {
            Toast.makeText(getContext(), getString(AppResources.string.LN_LOGIN_INPUT_EMAIL), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (inputPwd == null || inputPwd.equals("")) {
            return false;
        }
        if (inputPwd.length() > 12 || inputPwd.length() < 4) {
            Toast.makeText(getContext(), getString(AppResources.string.LN_LOGIN_PASSWORD_DEGIT), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (sign) {
            if (birthYear == null || birthYear.trim().equals("")) {
                Toast.makeText(getContext(), getString(AppResources.string.LN_LOGIN_BIRTH_NO_YEAR), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (gender == null || gender.trim().equals("")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wipes local data only when both call numbers are known and differ. With a stored "100" and a
     * new "200", all tables are dropped and the badge counter preference is cleared. A stored null
     * or empty value, a null new number or the same number leaves everything in place.
     */
    static void resetLocalDataIfAccountChanged(
            DBHelper dbHelper,
            String curAccountUserCallNumber) {

        String preAccountUserCallNumber = Utils.getSharedPrefString("myUserCallNumber");

        boolean isAnotherAccountLogin =
                dbHelper != null &&
                        curAccountUserCallNumber != null &&
                        preAccountUserCallNumber != null &&
                        !preAccountUserCallNumber.isEmpty() &&
                        !preAccountUserCallNumber.equals(curAccountUserCallNumber);

        if (isAnotherAccountLogin) {
            CustomLog.d("ARGO",
                    "account changed : "
                            + preAccountUserCallNumber
                            + " -> "
                            + curAccountUserCallNumber
                            + " , reset local db");

            dbHelper.dropAllTable();
            Utils.putSharedPrefString(
                    GlobalApplication.getAppContext().getString(AppResources.string.pref_badge_counter),
                    null);
        }
    }

    /**
     * 가입(signup/externalRegist) 성공 직후 호출 — 생년/성별/국가코드를 로컬에 저장.
     */
    private void saveSignedUpUserLocally(UserInfo user) {
        // Stores the sign-up profile: the user needs age verification, and birth year, gender and
        // country code go to preferences. The user also goes into ArgoConstants and the gender
        // into MarketingEvents. A null user changes nothing.
        if (user == null) return;
        ArgoConstants.setNeedAgeVerifyFor(user.getUserCallNumber());
        Utils.putSharedPrefString("birthYear", user.getBirthYear());
        Utils.putSharedPrefString("genderCode", user.getGenderCode());
        Utils.putSharedPrefString("countryCode", user.getCountryCode());
        ArgoConstants.setMyUserInfo(user);
        MarketingEvents.setGender(user.getGenderCode());
        CustomLog.d("ARGO", "saveSignedUpUserLocally: gender=" + user.getGenderCode() + " birth=" + user.getBirthYear());
    }

    final void showGoogleFail() {
        // Dismisses loading before the attachment check, so the indicator hides even after the
        // fragment has detached. Only the toast needs an attached context.
        if (mListener != null) mListener.dismissLoading();
        if (!isAdded()) return;
        Utils.showSimpleToast(getContext(), AppResources.string.LN_RETRY);
    }

    /**
     * Shows a dialog that cannot be cancelled and records a "denied" failure under the stored
     * login type. "LEAVE" and "SUSPEND" each get their own message. Any other status shows a
     * dialog without a message, and a null status is caught so the dialog still appears. Nothing
     * happens if the activity is gone or finishing.
     */
    final void showLoginDenyDialog(UserInfo user) {
        if (mListener != null) mListener.dismissLoading();
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        MarketingEvents.loginResult(MarketingEvents.methodOf(
                Utils.getSharedPrefString(activity.getString(AppResources.string.pref_login_type))), "fail", "denied");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(activity.getString(AppResources.string.LN_CONFIRM), new TargetClickListener(2, activity));
        try {
            if (user.getUserStatus().equals("LEAVE")) {
                alertDialogBuilder.setMessage(getActivity().getString(AppResources.string.LN_FRIEND_LEAVE_USER));
            } else if (user.getUserStatus().equals("SUSPEND")) {
                alertDialogBuilder.setMessage(getActivity().getString(AppResources.string.LN_FRIEND_STOP_USER));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        alertDialogBuilder.create().show();
    }

    private static void finishOnDenyConfirm(FragmentActivity activity, DialogInterface dialog, int which) {
        // finishAffinity closes this activity together with the activities below it in the same
        // task that share its affinity.
        activity.finishAffinity();
    }

    // 리스너/러너블 클래스에서 호출하는 진입점
    public static void showMainBoxFromEmailClick(LoginFragment fragment, View view) {
        fragment.onEmailJoinClick(view);
    }

    public static void onLoginClick(LoginFragment fragment, View view) {
        fragment.onLoginButtonClick(view);
    }

    public static void onSignSwitchChanged(LoginFragment fragment, CompoundButton button, boolean checked) {
        fragment.doOnSignSwitchChanged(button, checked);
    }

    public static void onBirthClick(LoginFragment fragment, View view) {
        fragment.onBirthViewClick(view);
    }

    public static void onPrivacyPolicyClick(LoginFragment fragment, View view) {
        fragment.onPolicyClick(view);
    }

    public static void onFacebookJoinClick(LoginFragment fragment, View view) {
        fragment.onFacebookJoinClick(view);
    }

    public static void onFindPasswordClick(LoginFragment fragment, View view) {
        fragment.onFindPasswordClick(view);
    }

    public static void onGoogleJoinClick(LoginFragment fragment, View view) {
        fragment.onGoogleJoinClick(view);
    }

    public static void onProfileLoaded(LoginFragment fragment, JSONObject userInfo) {
        fragment.doOnGoogleUserInfo(userInfo);
    }

    public static void onSignUpClick(LoginFragment fragment, View view) {
        fragment.onSignUpButtonClick(view);
    }

    public static void onGoogleUserFetched(LoginFragment fragment, String email, String firstName, String id) {
        fragment.doPostGoogleUserInfo(email, firstName, id);
    }

    public static Unit onKakaoLoginResult(LoginFragment fragment, OAuthToken token, Throwable error) {
        // Returns the handler's null Unit so a Kotlin function-typed callback can call this
        // forwarder directly.
        return fragment.doOnKakaoTalkLoginResult(token, error);
    }

    public static void onLoginDialogClick(FragmentActivity activity, DialogInterface dialog, int which) {
        finishOnDenyConfirm(activity, dialog, which);
    }

    public static Unit onAccountLoginResult(LoginFragment fragment, OAuthToken token, Throwable error) {
        return fragment.doOnKakaoAccountLoginResult(token, error);
    }

    public static void onGoogleSignInFailed(LoginFragment fragment) {
        fragment.doOnGoogleCredentialMismatch();
    }

    public static void onExternalLoginDismiss(LoginFragment fragment) {
        fragment.doOnExternalLoginParseFailed();
    }

    public static void onGoogleIdToken(LoginFragment fragment, GoogleIdToken token, GoogleTokenIdListener listener) {
        fragment.doOnGoogleIdToken(token, listener);
    }

    public static void onGoogleTokenVerifyFailed(LoginFragment fragment) {
        fragment.doOnGoogleIdTokenVerifyFailed();
    }

    public static Unit onKakaoUserInfo(LoginFragment fragment, User user, Throwable error) {
        return fragment.doOnKakaoUserInfo(user, error);
    }

    public static void onTermsClick(LoginFragment fragment, View view) {
        fragment.onTermsClick(view);
    }

    public static void verifyGoogleIdToken(LoginFragment fragment, String clientId, String idTokenString,
                                               Handler networkHandler, GoogleTokenIdListener listener,
                                               HandlerThread workerThread) {
        // Runs on whichever thread calls it. Verification blocks on network I/O, so the caller
        // must not be the main thread. The calling thread is the one that gets quit at the end.
        fragment.doVerifyGoogleIdToken(clientId, idTokenString, networkHandler, listener, workerThread);
    }

    public static void onKakaoJoinClick(LoginFragment fragment, View view) {
        fragment.onKakaoJoinClick(view);
    }

    public static void onBirthYearSelected(LoginFragment fragment, String gender, String birthYear) {
        fragment.onBirthYearPicked(gender, birthYear);
    }

    // 검사 예외를 선언 없이 그대로 다시 던진다
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked throwable passes through unwrapped. The
        // declared RuntimeException return lets callers write throw sneakyThrow(e), so the
        // compiler sees the branch end. The method never actually returns.
        throw (T) thrown;
    }

}
