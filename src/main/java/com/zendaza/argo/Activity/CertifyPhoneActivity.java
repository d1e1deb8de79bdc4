/*
 * Two-step phone verification screen. Typing a number with at least 10 digits enables the send
 * button. A non-cancelable dialog confirms the send, and the number is posted to the server. On
 * HTTP 200, the send count goes up and the code field opens. Submitting a non-empty code, together
 * with ArgoConstants.MY_CALL_NUMBER, posts a verification request. Its completion listener
 * finishes the screen with RESULT_OK. Click and dialog lambdas go through static bridge methods
 * that call private handlers.
 */
package com.zendaza.argo.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import helpers.HttpLogger;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;

public class CertifyPhoneActivity extends BaseActivity {

    private static final String TAG = "CertifyPhoneActivity";

    /**
     * Read into isMainSubActivity before super.onCreate, so the value is set before
     * BaseActivity.onCreate runs.
     */
    public static final String IS_MAIN_STATUS_KEY = "isMainSubActivity";
    /**
     * The result extra stored under this key is a boolean success flag, not the phone number.
     */
    public static final String PHONE_NUM_KEY = "phoneNum";

    /**
     * Number of successful sends after which the number input is locked.
     */
    private static final int PHONE_NUM_SEND_MAX_COUNT = 3;
    
    private EditText phone_num_et;

    private EditText auth_num_et;

    private Button phone_num_btn;
    private Button auth_num_btn;

    private String mPhone;

    /**
     * Increases only in handlePhoneNumSent, which runs after a 200 response.
     */
    int phoneNumSendCount = 0;

    @Override
    public boolean checksAccountBlockOnResume() {
        return false;
    }

    /**
     * Empty body, so back presses do nothing on this screen.
     */
    @Override
    public void onBackPressedCompat() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isMainSubActivity = getIntent().getBooleanExtra(IS_MAIN_STATUS_KEY, false);
        super.onCreate(savedInstanceState);

        setContentView(AppResources.layout.activity_certify_phone);
        initComponent();
        setComponentEvent();
    }

    private void initComponent() {
        phone_num_et = findViewById(AppResources.id.phone_num_et);
        phone_num_btn = findViewById(AppResources.id.phone_num_btn);

        auth_num_et = findViewById(AppResources.id.cert_num_et);
        auth_num_btn = findViewById(AppResources.id.cert_num_btn);

        // Every control starts disabled. The text watcher enables the send button, and a
        // successful send enables the code input.
        phone_num_btn.setEnabled(false);
        auth_num_et.setEnabled(false);
        auth_num_btn.setEnabled(false);
    }

    private void setComponentEvent() {
        
        phone_num_et.addTextChangedListener(new PhoneNumberFormattingTextWatcher("") {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Dashes added by the formatter are removed before counting. A formatted entry
                // with 11 digits enables the button, and one with 6 disables it.
                String inputNumber = s.toString().replace("-", "");
                if (inputNumber.length() >= 10) {
                    phone_num_btn.setEnabled(true);
                } else {
                    phone_num_btn.setEnabled(false);
                }
            }
        });

        phone_num_btn.setOnClickListener(view -> onPhoneConfirmClick(this, view));
        auth_num_btn.setOnClickListener(view -> onAuthConfirmClick(this, view));
    }

    private void handlePhoneConfirmClick(View v) {
        // The number is captured here and reused later by confirmAuthNum. Verification therefore
        // uses the number from the last send click, not the current field text.
        mPhone = phone_num_et.getText().toString().replaceAll("-", "");
        CustomLog.d(TAG, "phoneNumber : " + mPhone);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable and only a positive button, so the dialog closes only through the send
        // path.
        builder.setCancelable(false);

        builder.setPositiveButton(getString(AppResources.string.LN_CONFIRM),
                (dialog, which) -> onResendConfirm(this, dialog, which));

        String certificationNotice = getString(AppResources.string.LN_CERTIFY_NUM_SEND);
        builder.setMessage(certificationNotice);
        builder.create().show();
    }

    private void handleResendConfirm(DialogInterface dialogInterface, int i) {
        // With the limit of 3, counts 0 to 2 leave the input editable. Once three sends have
        // succeeded, the number field and its button are disabled.
        if (phoneNumSendCount >= PHONE_NUM_SEND_MAX_COUNT) {
            phone_num_et.setEnabled(false);
            phone_num_btn.setEnabled(false);
        }
        sendPhoneNum(mPhone, () -> onPhoneNumSent(this));
    }

    private void handlePhoneNumSent() {
        phoneNumSendCount++;
        // The send button stays off until the text changes and the watcher sees at least 10 digits
        // again.
        phone_num_btn.setEnabled(false);
        auth_num_et.setEnabled(true);
        auth_num_btn.setEnabled(true);
        auth_num_et.requestFocus();
    }

    private void handleAuthConfirmClick(View v) {
        String authNum = auth_num_et.getText().toString();
        // An empty code is ignored without feedback.
        if (authNum.isEmpty()) {
            return;
        }
        
        String userCallNumber = ArgoConstants.MY_CALL_NUMBER;
        // With no stored call number, no verification request is made.
        if (userCallNumber == null) {
            return;
        }

        confirmAuthNum(mPhone, authNum, userCallNumber, () -> onCertifyDone(this));
    }

    private void handleCertifyDone() {
        finish(true);
    }

    private void finish(boolean success) {
        Intent intent = new Intent();
        // The result code is always RESULT_OK. Success is carried by this extra, and its only
        // caller passes true.
        intent.putExtra(PHONE_NUM_KEY, success);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void sendPhoneNum(String phone, CheckListener listener) {
        CustomLog.d(TAG, "ARGOCERTIFY sendPhoneNum");
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        ApiHelper.getInstance().postCertifyPhoneAuthNumSend(params, new CallbackHandler(CertifyPhoneActivity.this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HttpLogger.logCode(statusCode, "ARGOCERTIFY sendPhoneNum success code : ", TAG);

                // Only exactly 200 advances the flow. Other success codes reach onSuccess but do
                // nothing.
                if (statusCode == 200) {
                    listener.done();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures go to CallbackHandler's default handling, and the listener is not
                // called.
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    private void confirmAuthNum(String phone, String authNum, String callNum, CheckListener listener) {
        CustomLog.d(TAG, "ARGOCERTIFY confirmAuthNum");
        
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("authNum", authNum);
        params.put("userCallNumber", callNum);
        // AuthNumCheckCallback receives the listener that leads to onCertifyDone.
        ApiHelper.getInstance().postCertifyPhoneAuthNumVerity(params, new AuthNumCheckCallback(this, this, listener));
    }

    public static void onPhoneNumSent(CertifyPhoneActivity activity) {
        activity.handlePhoneNumSent();
    }

    public static void onAuthConfirmClick(CertifyPhoneActivity activity, View view) {
        activity.handleAuthConfirmClick(view);
    }

    public static void onPhoneConfirmClick(CertifyPhoneActivity activity, View view) {
        activity.handlePhoneConfirmClick(view);
    }

    public static void onCertifyDone(CertifyPhoneActivity activity) {
        activity.handleCertifyDone();
    }

    public static void onResendConfirm(CertifyPhoneActivity activity, DialogInterface dialog, int which) {
        activity.handleResendConfirm(dialog, which);
    }

    /**
     * One callback type, used both for a successful send and for a successful verification.
     */
    public interface CheckListener {
        void done();
    }
}
