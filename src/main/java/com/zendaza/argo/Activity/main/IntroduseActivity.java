/*
 * Shows an about screen with the app version and menu rows for contact, license, privacy policy,
 * terms, child safety and account withdrawal. onCreate inflates the layout and initComponent wires
 * the rows. handleMenuClick branches on the clicked view's id to start an email intent, open a web
 * or license activity, or show a confirmation dialog. Confirming the withdrawal sends an account
 * deletion request. Its success callback logs out of Facebook when that was the stored login type,
 * then logs out through MainActivity. Public static forwarders expose the private handlers to code
 * outside the class.
 */
package com.zendaza.argo.Activity.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.Utils;


import com.facebook.login.LoginManager;

public class IntroduseActivity extends BaseActivity {

    /**
     * One listener object, built with index 1, is shared by the six menu rows, which
     * handleMenuClick tells apart by view id. A new row therefore needs both an id branch there
     * and a registration in initComponent.
     */
    private final View.OnClickListener onClickListener = new IntroduseClickListener(this, 1);
    
    /**
     * Public static forwarder so code outside the class can reach the private back handler.
     */
    public static void onTitleBackClick(final IntroduseActivity activity, final View v) {
        activity.onTitleBackClicked(v);
    }

    /**
     * "clipboard" is the system clipboard service name. The address is stored as plain text under
     * the label "email", and a toast then tells the user it was copied.
     */
    private void copyContactEmail(final String email) {
        ((ClipboardManager) getSystemService("clipboard"))
          .setPrimaryClip(ClipData.newPlainText("email", email));
        Utils.showSimpleToast(this, AppResources.string.LN_FRIEND_COPY_CLIPBOARD);
    }

    private void deleteArgoUser() {
        // The callback handler is built with this activity, and its methods refer back to it
        // through IntroduseActivity.this.
        ApiHelper.getInstance().deleteArgoUser(new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // The stored login type may be missing, so it is null-checked before the
                // comparison. Only the exact value "TYPE_FACEBOOK" triggers the Facebook logout.
                String loginType =
                  Utils.getSharedPrefString(IntroduseActivity.this.getString(AppResources.string.pref_login_type));
                if (loginType != null && loginType.equals("TYPE_FACEBOOK")) {
                    IntroduseActivity.this.facebookLogout();
                }
                // getThis can return null, in which case the logout call is skipped.
                MainActivity thisActivity = MainActivity.getThis();
                if (thisActivity != null) {
                    thisActivity.logout(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Superclass handling runs first for every failure. Only status 500 additionally
                // shows the retry toast, while other codes, such as 404, get the superclass
                // handling alone.
                super.onFailure(statusCode, headers, responseBody, error);
                if (statusCode == 500) {
                    Utils.showSimpleToast(IntroduseActivity.this, AppResources.string.LN_RETRY);
                }
            }
        });
    }

    private void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    private void initComponent() {
        TextView appVersionTextView = (TextView) findViewById(AppResources.id.introduce_version);
        // The title back button gets its own listener, built with index 0, instead of the shared
        // menu listener.
        findViewById(AppResources.id.title_back)
          .setOnClickListener(new IntroduseClickListener(this, 0));
        findViewById(AppResources.id.introduce_menu_conteact).setOnClickListener(this.onClickListener);
        findViewById(AppResources.id.introduce_menu_lisence).setOnClickListener(this.onClickListener);
        findViewById(AppResources.id.introduce_menu_privacy_policy).setOnClickListener(this.onClickListener);
        findViewById(AppResources.id.introduce_menu_terms).setOnClickListener(this.onClickListener);
        findViewById(AppResources.id.introduce_menu_backout).setOnClickListener(this.onClickListener);
        findViewById(AppResources.id.introduce_menu_child).setOnClickListener(this.onClickListener);
        // getPackageInfo can throw if the package is not found. The exception is only printed, and
        // the version text keeps whatever the layout set.
        try {
            appVersionTextView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTitleBackClicked(final View v) {
        finish();
    }

    private void handleMenuClick(final View v) {
        if (v.getId() == AppResources.id.introduce_menu_conteact) {
            String contactEmail = getString(AppResources.string.contact_email);
            String emailBody =
              "* Please provide the following details:\n- Inquiry :\n- Device model :\n- Account : " +
              ArgoConstants.MY_CALL_NUMBER;
            // Subject and body are passed through Uri.encode because they contain spaces, colons
            // and newlines that must be escaped inside the mailto query string.
            Uri uri = Uri.parse(
              "mailto:" + contactEmail + "?subject=" + Uri.encode(
                "[Inquiry]") + "&body=" + Uri.encode(emailBody));
            Intent emailIntent = new Intent("android.intent.action.SENDTO");
            emailIntent.setData(uri);
            // resolveActivity returns null when no installed app handles a SENDTO mailto intent.
            // In that case the address is copied to the clipboard instead.
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            } else {
                copyContactEmail(contactEmail);
            }
        } else if (v.getId() == AppResources.id.introduce_menu_lisence) {
            Intent licenseIntent = new Intent(this, LicenseActivity.class);
            licenseIntent.putExtra("url", ArgoConstants.PRIVACY_POLICY_URL);
            // 1 << 18 equals 262144. The same flag value is added to each of the four page intents
            // in this method.
            licenseIntent.addFlags(1 << 18);
            startActivity(licenseIntent);
        } else if (v.getId() == AppResources.id.introduce_menu_privacy_policy) {
            Intent privacyIntent = new Intent(this, MainWebViewActivity.class);
            privacyIntent.putExtra("url", ArgoConstants.PRIVACY_POLICY_URL);
            privacyIntent.addFlags(1 << 18);
            startActivity(privacyIntent);
        } else if (v.getId() == AppResources.id.introduce_menu_terms) {
            Intent termsIntent = new Intent(this, MainWebViewActivity.class);
            termsIntent.putExtra("url", ArgoConstants.TERMS_SERVICE_URL);
            termsIntent.addFlags(1 << 18);
            startActivity(termsIntent);
        } else if (v.getId() == AppResources.id.introduce_menu_child) {
            Intent childIntent = new Intent(this, MainWebViewActivity.class);
            childIntent.putExtra("url",
              getString(AppResources.string.child_protection_and_safety));
            childIntent.addFlags(1 << 18);
            startActivity(childIntent);
        } else if (v.getId() == AppResources.id.introduce_menu_backout) {
            showBackoutDialog();
        }
    }

    /**
     * Both arguments are ignored. The deletion request starts as soon as this runs.
     */
    private void confirmBackout(final DialogInterface dialog, final int which) {
        deleteArgoUser();
    }

    private void showBackoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside touch won't dismiss the dialog, and the user must
        // pick one of the two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(AppResources.string.LN_CONFIRM),
          new DialogClickRouter(5, this));
        alertDialogBuilder.setNegativeButton(getString(AppResources.string.LN_CANCEL),
          new DialogButtonListener(7));
        alertDialogBuilder.setMessage(
          getString(AppResources.string.LN_SETTING_LEAVE_MEMBER_QUESTION));
        alertDialogBuilder.create().show();
    }

    // cancel button handler: nothing to do
    private static void cancelBackoutDialog(final DialogInterface dialog, final int which) {
    }

    /**
     * Public static forwarder to the private confirm handler.
     */
    public static void onBackoutConfirmed(final IntroduseActivity activity, final DialogInterface dialog, final int which) {
        activity.confirmBackout(dialog, which);
    }

    /**
     * Public static forwarder to the static cancel handler.
     */
    public static void ignoreBackoutCancel(final DialogInterface dialog, final int which) {
        IntroduseActivity.cancelBackoutDialog(dialog, which);
    }

    /**
     * Public static forwarder to the private menu dispatcher.
     */
    public static void onMenuItemClick(final IntroduseActivity activity, final View v) {
        activity.handleMenuClick(v);
    }

    @Override
    public void onBackPressedCompat() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so it is already in place while the base class's
        // onCreate runs.
        isMainSubActivity = true;
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, it returns early, skipping
        // layout inflation and listener wiring.
        if (isFinishing()) {
            return;
        }
        setContentView(AppResources.layout.activity_introduce);
        initComponent();
    }
}
