/*
 * Shows an info screen with the installed app version and menu rows that open the license, privacy
 * policy and terms pages, plus a membership withdrawal action. Withdrawal runs from the menu click
 * to a confirmation dialog, then a delete request through ApiHelper. On success it clears the
 * AutoLogin preference, signs out of Facebook when the stored login type is Facebook, and hands
 * logout to the MainActivity instance returned by getThis(). Back and the title back button both
 * just finish the activity.
 */
package com.zendaza.argo.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.login.LoginManager;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.Utils;

import cz.msebera.android.httpclient.Header;

public class IntroduseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);

        setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        initComponent();
    }

    private void initComponent() {
        TextView version_view = findViewById(R.id.introduce_version);

        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        findViewById(R.id.introduce_menu_lisence).setOnClickListener(onClickListener);
        findViewById(R.id.introduce_menu_privacy_policy).setOnClickListener(onClickListener);
        findViewById(R.id.introduce_menu_terms).setOnClickListener(onClickListener);
        findViewById(R.id.introduce_menu_backout).setOnClickListener(onClickListener);

        // The version label is filled from the package manager; any failure is only printed, so
        // the label keeps whatever text the layout gives it.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            version_view.setText(pInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves the four menu rows and dispatches on view id; a view whose id is not
     * listed does nothing.
     */
    private final View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.introduce_menu_lisence :
            {
                Intent intent = new Intent(this, LicenseActivity.class);
                intent.putExtra("url", ArgoConstants.PRIVACY_POLICY_URL);
                // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing on this activity
                // while the page opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                break;
            }
            case R.id.introduce_menu_privacy_policy: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", ArgoConstants.PRIVACY_POLICY_URL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                break;
            }
            case R.id.introduce_menu_terms: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", ArgoConstants.TERMS_SERVICE_URL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                break;
            }
            case R.id.introduce_menu_backout :
                showBackoutDialog();
                break;
        }
    };

    private void showBackoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(IntroduseActivity.this);
        // Not cancelable, so back or an outside tap cannot close the dialog; the user must press
        // confirm or cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.LN_CONFIRM), (dialogInterface, i) -> {
            deleteArgoUser();
        });
        // The cancel handler is empty; the button's default dismissal is all that happens.
        builder.setNegativeButton(getString(R.string.LN_CANCEL), (dialogInterface, i) -> {
        });
        builder.setMessage(getString(R.string.LN_SETTING_LEAVE_MEMBER_QUESTION));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 회원 탈퇴
     */
    private void deleteArgoUser() {
        // The server delete runs asynchronously, and the callbacks below run only when its
        // response arrives.
        ApiHelper.getInstance().deleteArgoUser(new CallbackHandler(this) {
            /* 탈퇴 성공 후 로그아웃 절차 실행 */
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Utils.putSharedPrefBoolean("AutoLogin", false);

                // The null check covers a missing login type preference; only the exact value
                // TYPE_FACEBOOK triggers the Facebook sign-out.
                String type = Utils.getSharedPrefString(getString(R.string.pref_login_type));
                if(type != null && type.equals("TYPE_FACEBOOK")) {
                    facebookLogout();
                }

                MainActivity.getThis().logout();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Base failure handling always runs first; only status 500 adds a retry toast, and
                // other statuses get the base handling alone.
                super.onFailure(statusCode, headers, responseBody, error);
                if(statusCode == 500) {
                    Utils.showSimpleToast(IntroduseActivity.this, R.string.LN_RETRY);
                }
            }
        });
    }

    private void facebookLogout() {
        LoginManager.getInstance().logOut();
    }


    @Override
    public void onBackPressed() {
        finish();
    }
}
