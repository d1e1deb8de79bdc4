/*
 * Completes logout once the device-info save answers. Success moves to the UI thread through
 * ActionRunnable 6, but only while the fragment still has an activity. dispatchLogoutSuccess is
 * the static entry to the success step, which calls MainActivity.logout(true) and then closes the
 * loading dialog. Failure only closes the dialog and shows a retry toast.
 */
package com.zendaza.argo.Fragment;

import android.content.Context;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.Utils;

/**
 * Response handler for the device-info save that completes logout.
 */
class LogoutDeviceInfoCallback extends CallbackHandler {
    final SettingFragment fragment;

    public LogoutDeviceInfoCallback(SettingFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    public static void dispatchLogoutSuccess(LogoutDeviceInfoCallback handler) {
        handler.handleLogoutSuccess();
    }

    private void handleLogoutSuccess() {
        ((MainActivity) this.fragment.getActivity()).logout(true);
        // The isShowing check means dismiss runs only while the dialog is still open.
        if (this.fragment.mLoadingDialog.isShowing()) {
            this.fragment.mLoadingDialog.dismiss();
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The base handler runs before the dialog is closed.
        super.onFailure(statusCode, headers, responseBody, error);
        if (this.fragment.mLoadingDialog.isShowing()) {
            this.fragment.mLoadingDialog.dismiss();
        }

        // Failure dismisses the loading dialog and asks the user to retry; the session remains.
        Utils.showSimpleToast(this.fragment.getContext(), R.string.LN_RETRY);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // A detached fragment skips the logout, and the loading dialog is left showing.
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new ActionRunnable(6, this));
        }

    }
}
