/*
 * Runs the launch screen. It records the opening intent, clears the launcher badge, draws the
 * splash images and sets up the notification channel. It then either has SanctionCenter verify a
 * suspended device or asks for camera and microphone access. Once both permissions are held,
 * startNextActivity posts SplashTaskRunnable with kind 2 after 1000 ms for Korean users, or with
 * kind 1 after 500 ms otherwise. A denial shows a dialog that cannot be dismissed, whose buttons
 * exit, retry or open the app's settings page. onResume rechecks the permissions when the user
 * comes back from settings.
 */
package com.zendaza.argo.Activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Manager.MarketingEvents;
import com.zendaza.argo.Manager.NotificationOpen;
import com.zendaza.argo.Manager.PermissionPrompts;
import com.zendaza.argo.Manager.SanctionCenter;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "ARGO_SPLASH";
    /**
     * Delay in milliseconds before the login task runs for users who are not Korean.
     */
    private static final int SPLASH_DEFAULT_TIME = 500;

    /**
     * Both must be granted before the splash screen moves on, and missingPermissions checks them
     * in this order, which also sets the order of the dialog text.
     */
    private static final String[] MANDATORY_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };
    /**
     * Request code matched in onRequestPermissionsResult; results with any other code are ignored.
     */
    private static final int PERMISSIONS_REQUEST_RESULT = 101;

    private RelativeLayout mBackgroundLayout;
    private AlertDialog mPermissionDialog;
    /**
     * Set just before the settings page opens and cleared on the next onResume, so only a return
     * from settings triggers the recheck there.
     */
    private boolean mWaitingPermissionSettings;
    /**
     * True when the latest requestStartPermissions had something to ask for; it gates the prompt
     * analytics event.
     */
    private boolean mPermissionPrompted;
    /**
     * Counts system permission prompts in this instance and is sent with every analytics event;
     * for example, a retry after one denial reports 2.
     */
    private int mPermissionAttempt;
    /**
     * Passed to LoginActivity as backgroundImageIndex; setRandomBackground always sets it to 3.
     */
    private int mBackgroundImageIndex;

    @Override
    public boolean checksAccountBlockOnResume() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees false while it runs.
        isMainSubActivity = false;
        super.onCreate(savedInstanceState);

        CustomLog.d(TAG, "ARLAUNCH SplashActivity onCreate ======================================");

        NotificationOpen.capture(getIntent());

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE + View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Resets both the stored badge counter and the icon badge to 0 on every launch.
        Utils.putSharedPrefInt(getString(R.string.pref_launcher_bagde_counter),0);
        Utils.updateIconBadge(getApplicationContext(),0);

        setContentView(R.layout.activity_splash);
        mBackgroundLayout = findViewById(R.id.splash_background);

        setRandomBackground();
        ArgoConstants.initLocaleCodes(this);
        createNotificationChannel();

        if( SanctionCenter.get().isDeviceSuspended() ) {
            // A suspended device skips the permission request here, and SanctionCenter receives
            // SplashTaskRunnable with kind 0 to run afterwards.
            SanctionCenter.get().verifyDeviceSuspension(this, new SplashTaskRunnable(this, 0));
        }else{
            requestStartPermissions();
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so older devices skip all of this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (nm == null) return;

        String localChannelName = getString(R.string.LN_NOTIFICATION_CHANNEL_NAME);
        NotificationChannel channel = nm.getNotificationChannel(ArgoConstants.NOTIFICATION_CHANNEL_ID);
        if (channel == null){
            // no current channel yet: take the importance from an older channel if one exists
            NotificationChannel oldChannel = nm.getNotificationChannel(ArgoConstants.LEGACY_NOTIFICATION_CHANNEL_ID);
            if (oldChannel == null){
                oldChannel = nm.getNotificationChannel(ArgoConstants.FCM_FALLBACK_CHANNEL_ID);
            }
            int importance = (oldChannel != null) ? oldChannel.getImportance() : NotificationManager.IMPORTANCE_DEFAULT;
            // Keeps only importances from NONE to HIGH; for example, a legacy channel at LOW
            // passes through unchanged, while IMPORTANCE_UNSPECIFIED falls below NONE and becomes
            // DEFAULT.
            if (importance < NotificationManager.IMPORTANCE_NONE || importance > NotificationManager.IMPORTANCE_HIGH){
                importance = NotificationManager.IMPORTANCE_DEFAULT;
            }
            nm.createNotificationChannel(new NotificationChannel(ArgoConstants.NOTIFICATION_CHANNEL_ID, localChannelName, importance));
        } else if (!localChannelName.contentEquals(channel.getName())){
            // Creating a channel with an existing id updates its name to the current locale's
            // string, and the importance is passed through unchanged.
            nm.createNotificationChannel(new NotificationChannel(ArgoConstants.NOTIFICATION_CHANNEL_ID, localChannelName, channel.getImportance()));
        }

        // Runs only after a missing new channel has copied the old importance; deleting first
        // would lose it.
        nm.deleteNotificationChannel(ArgoConstants.LEGACY_NOTIFICATION_CHANNEL_ID);
        nm.deleteNotificationChannel(ArgoConstants.FCM_FALLBACK_CHANNEL_ID);
    }


    @Override
    public void onDestroy() {
        CustomLog.d(TAG, "ARLAUNCH SplashActivity onDestroy ======================================");
        super.onDestroy();
    }

    @Override
    public void onBackPressedCompat() {
        // nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so a later resume without a settings trip does not recheck.
        // The result is reported as permanent with the source "settings", and the settings dialog
        // reappears if anything is still missing.
        if (mWaitingPermissionSettings) {
            mWaitingPermissionSettings = false;
            List<String> missing = missingPermissions();
            MarketingEvents.permissionResult(missing, true, mPermissionAttempt, "settings");
            if (missing.isEmpty()) {
                startNextActivity();
            } else {
                showPermissionDialog(missing, true);
            }
        }
    }

    private void startLoginActivity() {
        // Posts SplashTaskRunnable with kind 1 after SPLASH_DEFAULT_TIME, which is 500 ms.
        new Handler().postDelayed(new SplashTaskRunnable(this, 1), SPLASH_DEFAULT_TIME);
    }

    private void requestStartPermissions() {
        CustomLog.d(TAG, "Check Permissioin ====================================== " + Build.VERSION.SDK_INT);
        List<String> missing = missingPermissions();
        // Recorded before asking so that onRequestPermissionsResult knows a real prompt was shown.
        mPermissionPrompted = !missing.isEmpty();
        if (missing.isEmpty()) {
            startNextActivity();
        } else {
            mPermissionAttempt++;
            // Asks for the full list, not just the missing entries; the system prompts only for
            // permissions not yet granted.
            requestPermissions(MANDATORY_PERMISSIONS, PERMISSIONS_REQUEST_RESULT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_RESULT:

                CustomLog.d(TAG,"Permission , "+ Arrays.toString(grantResults)+", "+ Arrays.toString(permissions));

                List<String> missing = missingPermissions();
                // Empty grantResults means the request was interrupted, so it never counts as
                // permanent. With results, any missing permission whose rationale flag is false,
                // as after "don't ask again", makes it permanent.
                boolean permanent = (grantResults.length > 0) && isPermanentlyDenied(missing);

                // Analytics are sent only when a prompt was actually shown and results came back.
                if (mPermissionPrompted && grantResults.length > 0) {
                    MarketingEvents.permissionResult(missing, permanent, mPermissionAttempt, "prompt");
                }
                if (missing.isEmpty()) {
                    startNextActivity();
                } else {
                    showPermissionDialog(missing, permanent);
                }
                break;
            default:
                break;
        }
    }

    private List<String> missingPermissions() {
        ArrayList<String> result = new ArrayList<>();
        for (String permission : MANDATORY_PERMISSIONS) {
            if (!PermissionPrompts.isGranted(this, permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    private boolean isPermanentlyDenied(List<String> missingPermissions) {
        for (String permission : missingPermissions) {
            // One blocked permission is enough: if camera can no longer be asked for but
            // microphone still can, this returns true and the settings dialog is shown.
            if (!shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
    private void startNextActivity(){
        // Korean users wait 1000 ms for SplashTaskRunnable kind 2; everyone else gets
        // startLoginActivity's shorter delay and kind 1.
        if(ArgoConstants.isKoreanUser()){
            new Handler().postDelayed(new SplashTaskRunnable(this, 2), 1000);
        }else{
            startLoginActivity();
        }
    }

    private void showPermissionDialog(List<String> missingPermissions, boolean finalDenial) {
        // A late callback does nothing once the activity is finishing or destroyed, and no second
        // dialog opens while one is still showing.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            return;
        }
        StringBuilder permissionMessage = new StringBuilder();
        for (String permission : missingPermissions) {
            String prefString;
            // Any permission other than CAMERA gets the microphone text, so with both missing the
            // message is the microphone text, a blank line, then the camera text.
            boolean cam = Manifest.permission.CAMERA.equals(permission);
            if (permissionMessage.length() > 0) {
                permissionMessage.append("\n\n");
            }
            // A final denial uses the LN_CALL_AUTH strings; otherwise the usage-description
            // strings are shown.
            if (finalDenial) {
                prefString = cam ? getString(R.string.LN_CALL_AUTH_CAM) : getString(R.string.LN_CALL_AUTH_MIC);
            } else {
                prefString = cam ? getString(R.string.NSCameraUsageDescription) : getString(R.string.NSMicrophoneUsageDescription);
            }
            permissionMessage.append(prefString);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Cannot be cancelled, so only a button closes it and the flow always continues through
        // one of the three listener kinds.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(permissionMessage.toString());
        dialogBuilder.setNegativeButton(R.string.LN_CHAT_EXIT, new SplashDialogClickListener(this, 0));
        // The negative button is always exit (kind 0), and the positive button is settings (kind
        // 1) when the system will not prompt again, or retry (kind 2) otherwise.
        if (finalDenial) {
            dialogBuilder.setPositiveButton(R.string.LN_PHONE_SETTING, new SplashDialogClickListener(this, 1));
        } else {
            dialogBuilder.setPositiveButton(R.string.LN_AGE_VERIFY_RETRY, new SplashDialogClickListener(this, 2));
        }
        // Kept so that the isShowing check above can block a duplicate dialog.
        mPermissionDialog = dialogBuilder.show();
    }

    private void exitApp(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void goToPermissionSettings(DialogInterface dialogInterface, int i) {
        openPermissionSettings();
    }

    private void retryPermissions(DialogInterface dialogInterface, int i) {
        requestStartPermissions();
    }

    private void openPermissionSettings() {
        // Set before leaving so that onResume knows to recheck when the user returns.
        mWaitingPermissionSettings = true;

        // The package: URI opens this app's own details page in the system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));

        startActivity(intent);
    }

    private void setRandomBackground() {
        int imageResId;
        imageResId = R.drawable.intro_bl_04;

        ImageView bg = (ImageView) findViewById(R.id.splash_bg_image);

        DrawableRequestBuilder<Integer> builder = Glide.with(this).load(imageResId);
        builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        // Turns off Glide's default fade so the image appears at once.
        builder.dontAnimate();
        builder.into(bg);
        mBackgroundImageIndex = 3;

        ImageView logodView = (ImageView) findViewById(R.id.splash_logo);

        DrawableRequestBuilder<Integer> builderLogo = Glide.with(this).load(R.drawable.logo_splash);
        builderLogo.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        // The logo is loaded like the background: shown at once, with no animation.
        builderLogo.dontAnimate();
        builderLogo.into(logodView);

    }

    // Entry points used by SplashDialogClickListener and SplashTaskRunnable
    public static void onExitClick(SplashActivity activity, DialogInterface dialogInterface, int i) {
        activity.exitApp(dialogInterface, i);
    }

    public static void onSettingsClick(SplashActivity activity, DialogInterface dialogInterface, int i) {
        activity.goToPermissionSettings(dialogInterface, i);
    }

    public static void onRetryClick(SplashActivity activity, DialogInterface dialogInterface, int i) {
        activity.retryPermissions(dialogInterface, i);
    }

    public static void runPermissionRequest(SplashActivity activity) {
        activity.requestStartPermissions();
    }

    public static void startLoginScreen(SplashActivity activity) {
        activity.launchLoginScreen();
    }

    public static void startAgeRestriction(SplashActivity activity) {
        activity.launchAgeRestriction();
    }

    // Names under which SplashDialogClickListener and SplashTaskRunnable call the entry points above
    public static void closeAppFromDialog(SplashActivity activity, DialogInterface dialogInterface, int i) {
        // Each alias only delegates with the same arguments to the entry point above it, so both
        // layers must keep matching signatures.
        onExitClick(activity, dialogInterface, i);
    }

    public static void openPermissionSettingsFromDialog(SplashActivity activity, DialogInterface dialogInterface, int i) {
        onSettingsClick(activity, dialogInterface, i);
    }

    public static void retryPermissionsFromDialog(SplashActivity activity, DialogInterface dialogInterface, int i) {
        onRetryClick(activity, dialogInterface, i);
    }

    public static void retryPermissionRequest(SplashActivity activity) {
        runPermissionRequest(activity);
    }

    public static void openLoginScreen(SplashActivity activity) {
        startLoginScreen(activity);
    }

    public static void openAgeRestrictionScreen(SplashActivity activity) {
        startAgeRestriction(activity);
    }

    private void launchLoginScreen() {

        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        intent.putExtra("backgroundImageIndex", mBackgroundImageIndex);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing right after the launch removes the splash screen from the back stack, so back
        // from login cannot return here.
        finish();

    }

    private void launchAgeRestriction() {

        startActivity(new Intent(SplashActivity.this, AgeRestrictionActivity.class));
        // Uses the platform fade animations, unlike the login path, which has no transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();

    }
}
