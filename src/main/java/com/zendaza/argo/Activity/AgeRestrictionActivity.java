/*
 * Gate screen that shows an age notice with part of its text in red, then waits one second before
 * deciding where to go. Korean users who have no stored consent flag are sent to
 * PrivacyAndTermsActivity through a result launcher. Everyone else goes straight to LoginActivity.
 * A RESULT_OK from the consent screen saves the flag and continues to login. Any other result
 * closes this screen.
 */
package com.zendaza.argo.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Utils.CustomLog;

public class AgeRestrictionActivity extends BaseActivity {

    private final static String TAG = "ARGO_AGE_RESTRICTION";

    TextView mAgeRestrictionText;


    /**
     * Registered at field initialization, because result launchers must be registered before the
     * activity reaches STARTED.
     */
    ActivityResultLauncher<Intent> privacyTermsActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> onPrivacyTermsResult(result));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_age_restriction);

        // Lets the layout extend under the status bar while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        mAgeRestrictionText = findViewById(AppResources.id.age_restriction_txt);
        SpannableString spannableString = new SpannableString("이 앱은 청소년이용불가 앱으로\n만 19세 미만인 사람은 이용할 수 없습니다.");
        // Colours characters 5 through 13 red, since the end is exclusive. These offsets must move
        // if the message text changes.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 5, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAgeRestrictionText.setText(spannableString);

        // The decision is deferred, so the notice stays visible for the delay.
        checkPrivacyAndTerms();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean checksAccountBlockOnResume() {
        return false;
    }

    private void checkPrivacyAndTerms() {
        // The Handler binds to the calling thread's looper, which is the main thread here. The
        // check runs 1000 ms later.
        new Handler().postDelayed(() -> {
            checkPrivacyAndTermsDelayed();
        }, 1000);
    }

    private void checkPrivacyAndTermsDelayed() {
        // The delayed callback can fire after the user has left. Launching anything from a
        // finishing or destroyed activity would act on a dead screen.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Both conditions are needed. Non-Korean users skip consent even without the flag, and
        // Korean users with the flag go to login.
        if (!checkPrivacyAndTermsFromSharedPreferences() && ArgoConstants.isKoreanUser()) {
            Intent intent = new Intent(AgeRestrictionActivity.this, PrivacyAndTermsActivity.class);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            privacyTermsActivityResult.launch(intent);
        } else {
            startLoginActivity();
        }
    }

    private void onPrivacyTermsResult(ActivityResult result) {
        CustomLog.d("ARGO", "" + result.getResultCode());
        // Only RESULT_OK counts as consent. A cancel or back press returns another code and
        // finishes this screen without opening login.
        if (result.getResultCode() == RESULT_OK) {
            completePrivacyAndTermsFromSharedPreferences();
            startLoginActivity();
        } else {
            finish();
        }
    }

    private boolean checkPrivacyAndTermsFromSharedPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("ArgoPrivacyAndTermsPrefs", MODE_PRIVATE);
        sharedPreferences.edit().apply();
        // The flag defaults to false, so a first launch reads as not yet accepted.
        return sharedPreferences.getBoolean("PrivacyAndTerms", false);
    }

    private void completePrivacyAndTermsFromSharedPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("ArgoPrivacyAndTermsPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.apply();
        editor.putBoolean("PrivacyAndTerms", true);
        // commit writes synchronously, so the flag is on disk before startLoginActivity runs.
        editor.commit();
    }

    private void startLoginActivity() {
        Intent intent = new Intent(AgeRestrictionActivity.this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes this screen from the back stack, so back from login does not return
        // here.
        finish();
    }

    public static void runPrivacyAndTermsCheck(AgeRestrictionActivity activity) {
        // Static bridge that ActivityTaskRunnable uses for its selector 2.
        activity.checkPrivacyAndTermsDelayed();
    }

    public static void handlePrivacyTermsResult(AgeRestrictionActivity activity, ActivityResult result) {
        // Forwards to onPrivacyTermsResult, the same as onPrivacyResult below.
        activity.onPrivacyTermsResult(result);
    }

    public static void onPrivacyResult(AgeRestrictionActivity activity, ActivityResult result) {
        activity.onPrivacyTermsResult(result);
    }
}
