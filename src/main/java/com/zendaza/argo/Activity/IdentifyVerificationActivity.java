/*
 * Runs an identity check inside a WebView and turns the page's results into native actions.
 * initComponent loads ArgoConstants.KMC_AUTH_URL, shows the page's JavaScript alerts and confirms
 * as native dialogs, and sends page messages through WebAppInterface to a WebEventListener on the
 * UI thread. The listener can then call isAdult, confirmAuthNum, updateUserInfo and appFinish. A
 * failed server call shows a non-cancelable retry dialog whose button closes the whole task. The
 * mFromSignUp flag decides whether backing out of the page returns RESULT_CANCELED or takes the
 * default back behaviour.
 */
package com.zendaza.argo.Activity;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import logging.HttpLogger;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Manager.MarketingEvents;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IdentifyVerificationActivity extends BaseActivity {

    private static final String TAG = "ARGO_IdentifyVerificationActivity";
    private WebView mWebView;
    private WebAppInterface mWebAppInterface;
    /**
     * Read from the LOGIN_REGISTER_TYPE intent extra in onCreate.
     */
    private String mRegisterType;
    /**
     * When true, backing out past the first page ends this screen with RESULT_CANCELED instead of
     * the base back handling.
     */
    private boolean mFromSignUp;


    public static final String EXTRA_FROM_SIGN_UP = "fromSignUp";
    public static final String LOGIN_REGISTER_TYPE = "registerType";

    @Override
    public boolean checksAccountBlockOnResume() {
        // Returning false turns off, for this screen, the BaseActivity behaviour this override
        // controls.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (insetsController != null) insetsController.setAppearanceLightStatusBars(true);

        // The extras are read before initComponent so the back handler already sees the right
        // sign-up flag.
        mRegisterType = getIntent().getStringExtra(LOGIN_REGISTER_TYPE);
        mFromSignUp = getIntent().getBooleanExtra(EXTRA_FROM_SIGN_UP, false);
        // The layout must be set before initComponent, because initComponent looks up the WebView
        // by id.
        setContentView(AppResources.layout.activity_webview_identify);


        initComponent();
    }

    private void initComponent() {
        CustomLog.d(TAG, "ArgoConstants.KMC_AUTH_URL : " + ArgoConstants.KMC_AUTH_URL);

        mWebView = findViewById(AppResources.id.webview);
        mWebView.setWebViewClient(new AuthWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true below tells the WebView the alert is handled here, so the page's
                // script waits until result.confirm() runs from the OK button.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("KMCERT ALERT")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(true)
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK maps to result.confirm() and Cancel to result.cancel(), so the page's
                // confirm() call returns true or false to match.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("KMCERT CONFIRM")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .create()
                        .show();
                return true;
            }
        });
        mWebAppInterface = new WebAppInterface(this, new KmcAuthResultListener(this));
        // The same object is registered under three JavaScript names, so page code can reach
        // postMessage through any of them.
        mWebView.addJavascriptInterface(mWebAppInterface, "AJInterface");
        mWebView.addJavascriptInterface(mWebAppInterface, "callbackHandler");
        mWebView.addJavascriptInterface(mWebAppInterface, "android");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String agent = webSettings.getUserAgentString();
        // The word " Android" is added to the default user agent string, so the page can tell it
        // runs inside this app.
        webSettings.setUserAgentString(agent + " Android");
        mWebView.loadUrl(ArgoConstants.KMC_AUTH_URL);
        CustomLog.d(TAG, "loadUrl ");

    }

    /**
     * Clears the need-phone-certify flag and returns RESULT_OK with an empty Intent to the caller
     * before closing.
     */
    void appFinish(){
        ArgoConstants.setNeedPhoneCertify(false);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Posts phone and userCallNumber to the server. listener.done() runs only on success. On
     * failure the retry dialog appears and the listener is never called.
     */
    void confirmAuthNum(String phone, String callNumber, CheckListener listener) {
        CustomLog.d(TAG, "ARGOCERTIFY confirmAuthNum phone:" + phone + ", userCallNumber:" + callNumber);
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("userCallNumber", callNumber);

        ApiHelper.getInstance().postCertifyAdultCertVerity(params, new CallbackHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                restOnFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HttpLogger.logStatus(statusCode, "ARGOCERTIFY authNum success code : ", TAG);
                listener.done();
            }
        });
    }

    /**
     * Expects a yyyyMMdd string. Age is the year difference minus one if this year's birthday has
     * not come yet. For example, birth 20050615 checked on 2024-06-14 gives 2024-2005=19, the same
     * month, and day 14<15, so the age is 18 and the result is false. A day later the result is
     * true. Unparseable input returns false.
     */
    boolean isAdult(String birthDateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date birthDate = null;
        try {
            birthDate = sdf.parse(birthDateString);
            Calendar today = Calendar.getInstance();
            Calendar birth = Calendar.getInstance();
            birth.setTime(birthDate);
            int birthYear = birth.get(Calendar.YEAR);
            int todayYear = today.get(Calendar.YEAR);
            int age = todayYear - birthYear;

            int birthMonth = birth.get(Calendar.MONTH);
            int todayMonth = today.get(Calendar.MONTH);
            if (todayMonth < birthMonth) {
                age--;
            } else if (todayMonth == birthMonth) {
                int birthDayOfMonth = birth.get(Calendar.DAY_OF_MONTH);
                int todayDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
                if (todayDayOfMonth < birthDayOfMonth) {
                    age--;
                }
            }
            // Adulthood here means an age of 19 or more.
            return age >= 19;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void onRetryConfirm(DialogInterface aDialog, int aWhich) {
        // Closes this activity and every activity below it in the same task, not just this screen.
        IdentifyVerificationActivity.this.finishAffinity();
    }

    /**
     * A static entry point that lets other code trigger the private retry-confirm handler on a
     * given instance.
     */
    public static void finishAffinityOnConfirm(IdentifyVerificationActivity activity, DialogInterface dialog, int which) {
        activity.onRetryConfirm(dialog, which);
    }

    /**
     * Sends genderCode and birthYear to the server. Local state changes only after the server
     * answers with success, and listener.done() runs last.
     */
    void updateUserInfo(int birthYear, String gender, CheckListener listener) {
        RequestParams params = new RequestParams();
        params.put("genderCode", gender);
        params.put("birthYear", String.valueOf(birthYear));
        ApiHelper.getInstance().updateUserInfo(params, new CallbackHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CustomLog.d(TAG, "updateGenderCode failure.");
                super.onFailure(statusCode, headers, responseBody, error);
                restOnFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d(TAG, "updateGenderCode success.");

                // This runs before setGenderCode, so the event gets the previous gender code next
                // to the new one.
                MarketingEvents.genderConfirmed(ArgoConstants.MY_CALL_NUMBER, ArgoConstants.MY_USER_INFO.getGenderCode(), gender);
                MarketingEvents.setGender(gender);

                ArgoConstants.MY_USER_INFO.setGenderCode(gender);
                // Saves the updated in-memory user info to the local database under the user's own
                // call number.
                DBHelper.getInstance().updateUser(ArgoConstants.MY_CALL_NUMBER, ArgoConstants.MY_USER_INFO);
                listener.done();
            }
        });
    }

    /** A link from the page may only open what a browser could: no named component or selector. */
    private static void browsableOnly(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }

    public class AuthWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CustomLog.d(TAG, "onPageFinished" + " : " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CustomLog.d(TAG, "shouldOverrideUrlLoading" + " : " + url);
            try {
                if (url.startsWith("intent://")) {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    browsableOnly(intent);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("tauthlink://")) {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    browsableOnly(intent);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("ktauthexternalcall://")) {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    browsableOnly(intent);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("upluscorporation://")) {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    browsableOnly(intent);
                    startActivity(intent);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    @Override
    public void onBackPressedCompat() {
        // Page history is used up first, so back only leaves this screen once the WebView cannot
        // go back any further.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (!mFromSignUp) {
                super.onBackPressedCompat();
            } else {
                CustomLog.d(TAG, "ARGOCERTIFY back pressed on sign up flow > cancel");
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so its only exit is the confirm button, which calls
     * finishAffinity.
     */
    private void restOnFail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(IdentifyVerificationActivity.this);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(AppResources.string.LN_CONFIRM), this::onRetryConfirm);
        builder.setMessage(AppResources.string.LN_RETRY);
        builder.create().show();
    }

    /**
     * The bridge object that page JavaScript calls. Its methods run on the WebView's bridge
     * thread, not the UI thread.
     */
    public class WebAppInterface {
        Context mContext;
        private WebEventListener mWebEventListener;

        /**
         * Instantiate the interface and set the context
         */
        public WebAppInterface(Context c, WebEventListener webEventListener) {
            mContext = c;
            mWebEventListener = webEventListener;
        }


        @JavascriptInterface
        public void postMessage(String message) {
            CustomLog.d(TAG, "postMessage : " + message);
            // Only messages with command=kmcAuth are acted on. The text after the first "data=" is
            // split on "/", so "command=kmcAuth&data=a/b/c" gives ["a","b","c"]. Any text after a
            // second "data=" is ignored.
            if (message.contains("command=kmcAuth")) {
                String[] splitData = message.split("data=");
                // A message without "data=" gives a single piece and is ignored.
                if (splitData.length > 1) {
                    // JavaScript 인터페이스는 WebView 의 JavaBridge 스레드에서 불리므로 결과 처리(다이얼로그)는 UI 스레드로 넘긴다.
                    String[] data = splitData[1].split("/");
                    runOnUiThread(() -> mWebEventListener.onAuth(data));
                }
            }
        }
    }

    public interface CheckListener {
        void done();
    }

    /**
     * The base onAuth does nothing. A subclass overrides it to act on the split auth data.
     */
    public static class WebEventListener {
        public void onAuth(String[] data) {
        }
    }
}
