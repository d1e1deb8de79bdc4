package com.zendaza.argo.Manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.SplashActivity;
import com.zendaza.argo.Activity.main.DirectCallActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Dialog.UpdateDialog;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Utils;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks whether an app update is required and shows the blocking update dialog.
 *
 * The flag is driven by the server's appUseStatus for this build:
 *   - "UPDATE" -> required = true
 *   - "USE"    -> required = false
 * Any other value leaves the current state untouched.
 */
public final class UpdateCenter
{
    private static final String TAG = "UpdateCenter";

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * One process-wide instance, so the required flag and the single dialog are shared by every
     * activity.
     */
    private static final UpdateCenter INSTANCE = new UpdateCenter();

    private boolean required;
    /**
     * Set while a version request is in flight so repeated resumes do not stack duplicate
     * requests; cleared on both success and failure.
     */
    private boolean checking;

    private UpdateDialog dialog;
    /**
     * Held weakly so a destroyed activity is not kept alive by the singleton; starts empty, so
     * openStore and exitApp see null until a dialog is shown.
     */
    private WeakReference<BaseActivity> owner = new WeakReference<BaseActivity>(null);

    private UpdateCenter()
    {
    }

    public static UpdateCenter get()
    {
        return INSTANCE;
    }

    public static void onExitClick(UpdateCenter center, View view)
    {
        center.onExitClickInternal(view);
    }

    public static void onUpdateClick(UpdateCenter center, View view)
    {
        center.onUpdateClickInternal(view);
    }

    /**
     * Version check that can run before the user signs in; the returned
     * appUseStatus is passed to onServerStatus().
     */
    public void checkBeforeLogin()
    {
        // Drops the call if a request is already outstanding; the pending response will still feed
        // onServerStatus.
        if (checking) return;
        checking = true;

        RequestParams params = new RequestParams();
        params.put("appType", ArgoConstants.APP_TYPE);
        params.put("osType", "ANDROID");
        params.put("appVersion", "4.3.2aA");

        ApiHelper.getInstance().checkAppVersion(params,
                new CallbackHandler(GlobalApplication.getAppContext())
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        checking = false;
                        // An empty body leaves the flag unchanged, the same as an unrecognized
                        // status.
                        if (responseBody == null) return;

                        String status;
                        try
                        {
                            JSONObject json = new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
                            // optString yields an empty string when the key is absent, which
                            // onServerStatus ignores.
                            status = json.optString("appUseStatus");
                        }
                        catch (JSONException e)
                        {
                            CustomLog.w(TAG, "version check response is not json: " + e.getMessage());
                            return;
                        }

                        CustomLog.w(TAG, "version check before login: " + status);
                        onServerStatus(status);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                    {
                        checking = false;
                        CustomLog.w(TAG, "version check before login failed: " + statusCode + " " + error);
                    }
                });
    }

    public boolean isUpdateRequired()
    {
        return required;
    }

    // ------------------------------------------------------------------
    // Activity lifecycle hooks
    // ------------------------------------------------------------------

    public void onActivityResumed(BaseActivity activity)
    {
        showIfNeeded(activity);

        // Re-check the version while an update is required and the main screen is not up.
        if (required && MainActivity.getThis() == null)
        {
            checkBeforeLogin();
        }
    }

    public void onActivityDestroyed(BaseActivity activity)
    {
        // Only the activity that owns the dialog tears it down; other activities being destroyed
        // leave it showing.
        if (owner.get() == activity)
        {
            dismissDialog();
        }
    }

    /** Makes way for the sanction dialog. */
    public void onSanctionDialogShown()
    {
        dismissDialog();
    }

    /**
     * Drive the flag from the server's appUseStatus. An unrecognized/nil value is
     * ignored and leaves the flag untouched.
     */
    public void onServerStatus(String status)
    {
        if ("UPDATE".equals(status))
        {
            // Logs only on the transition, but still re-shows on every "UPDATE" in case the dialog
            // was dismissed.
            if (!required)
            {
                CustomLog.w(TAG, "update required: app 4.3.2aA");
            }
            required = true;
            showOnCurrent();
        }
        else if ("USE".equals(status) && required)
        {
            CustomLog.w(TAG, "update no longer required");
            required = false;
            dismissDialog();
        }
    }

    /** Show the dialog on the currently-resumed activity, e.g. right after raising the flag. */
    public void showOnCurrent()
    {
        Activity currentActivity = GlobalApplication.getCurrentActivity();
        if (currentActivity instanceof BaseActivity)
        {
            showIfNeeded((BaseActivity) currentActivity);
        }
    }

    // ------------------------------------------------------------------
    // Dialog rendering
    // ------------------------------------------------------------------

    private void showIfNeeded(BaseActivity activity)
    {
        if (!required) return;
        // Showing on a finishing or destroyed activity would fail to attach a window.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        // Not shown on the splash or the direct call screen.
        if (activity instanceof SplashActivity) return;

        if (activity instanceof DirectCallActivity) return;

        // Let the sanction dialog, if any, own the screen first.
        if (SanctionCenter.get().isDialogShowing()) return;

        // Already showing on this activity: nothing to do. Otherwise any dialog on another
        // activity is removed first so at most one exists.
        if (dialog != null && dialog.isShowing() && owner.get() == activity) return;
        dismissDialog();

        UpdateDialog d = new UpdateDialog(activity);
        // Mode 0 routes to the store, mode 1 to exit; see UpdateClickListener.
        d.setOnUpdateClick(new UpdateClickListener(this, 0));
        d.setOnExitClick(new UpdateClickListener(this, 1));
        try
        {
            d.show();
        }
        catch (WindowManager.BadTokenException e)
        {
            CustomLog.w(TAG, "show skipped, window gone: " + e.getMessage());
            return;
        }
        dialog = d;
        owner = new WeakReference<BaseActivity>(activity);
        CustomLog.w(TAG, "show on " + activity.getClass().getSimpleName());
        // Owner state is recorded before notifying the activity, so the callback sees a consistent
        // center.
        activity.onUpdateDialogShown();
    }

    private void dismissDialog()
    {
        // Fields are cleared before dismiss() so any re-entrant call sees no dialog.
        UpdateDialog d = dialog;
        dialog = null;
        owner = new WeakReference<BaseActivity>(null);
        if (d != null && d.isShowing())
        {
            d.dismiss();
        }
    }

    // ------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------

    private void onUpdateClickInternal(View v)
    {
        openStore();
    }

    /**
     * Open the Play Store listing.
     *
     * Try the market:// deep link restricted to the Play Store app first. If Play
     * is absent, fall back to the https Play web URL. If nothing can open it the
     * user is told to retry.
     */
    private void openStore()
    {
        BaseActivity a = owner.get();
        // Nothing opens if the owning activity has been collected.
        if (a == null) return;

        String appId = a.getPackageName();

        // 1) Play Store app via market:// deep link
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        intent.setPackage(PLAY_STORE_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            a.startActivity(intent);
            CustomLog.w(TAG, "open play store");
            return;
        }
        catch (ActivityNotFoundException e)
        {
            CustomLog.w(TAG, "play store app not available: " + e.getMessage());
        }

        // 2) Play web listing in any browser / store
        intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            a.startActivity(intent);
            CustomLog.w(TAG, "open play store web page");
            return;
        }
        catch (ActivityNotFoundException e)
        {
            CustomLog.w(TAG, "no app can open the store page: " + e.getMessage());
        }

        // Reached only when neither intent found a handler.
        Utils.showSimpleToast(a, AppResources.string.LN_RETRY);
    }

    private void onExitClickInternal(View v)
    {
        exitApp();
    }

    private void exitApp()
    {
        BaseActivity a = owner.get();
        CustomLog.w(TAG, "exit app (update required)");
        if (a != null)
        {
            a.setResult(Activity.RESULT_CANCELED);
            // Closes every activity of this task before the process is killed.
            a.finishAffinity();
        }
        // Runs even when no owner is known, so the exit button always ends the process.
        Process.killProcess(Process.myPid());
    }
}
