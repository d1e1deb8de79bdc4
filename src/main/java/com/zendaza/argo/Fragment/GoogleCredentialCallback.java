/*
 * Turns a credential manager response into login actions on LoginFragment. A result is logged and
 * handed to handleGoogleSignIn. An error is logged and classified as cancel or failure, then
 * reported through MarketingEvents.loginResult with a reason string. Failures also post action 4
 * to the fragment's handler. clickAnimation is a static way into showGoogleFail.
 */
package com.zendaza.argo.Fragment;

import com.zendaza.argo.Manager.MarketingEvents;
import com.zendaza.argo.Utils.AsciiCase;
import com.zendaza.argo.Utils.CustomLog;

/**
 * Receives the outcome of a Google credential request and routes it back to the owning login
 * fragment, logging a marketing result on every failure.
 */
class GoogleCredentialCallback implements credentials.CredentialManagerCallback {
    final com.zendaza.argo.Fragment.LoginFragment fragment;

    public GoogleCredentialCallback(com.zendaza.argo.Fragment.LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static entry that runs showGoogleFail on the owner's fragment.
     */
    public static void clickAnimation(GoogleCredentialCallback owner) {
        owner.notifyGoogleFail();
    }

    private void notifyGoogleFail() {
        fragment.showGoogleFail();
    }

    @Override
    public void onError(Object error) {
        // Bridges the untyped callback to the typed overload; a non-CredentialException argument
        // throws ClassCastException here.
        onError((credentialerrors.CredentialException) error);
    }

    @Override
    public void onResult(Object result) {
        // Same bridging as the untyped onError: any argument that is not a GetCredentialResponse
        // throws ClassCastException.
        onResult((credentials.GetCredentialResponse) result);
    }

    public void onResult(credentials.GetCredentialResponse response) {
        CustomLog.d("ARGO", "구글 로그인 onResult, " + response.credential);
        // The whole response is passed on, so reading the credential out of it is the fragment's
        // job.
        fragment.handleGoogleSignIn(response);
    }

    public void onError(credentialerrors.CredentialException exception) {
        CustomLog.e("ARGO", "Received an invalid google id token response", exception);
        // A user cancel is only logged as "google_cancel"; no failure notice is posted to the
        // fragment for it.
        boolean cancelled = exception instanceof credentialerrors.CredentialCancellationException;
        String reason;
        if (cancelled) {
            reason = "google_cancel";
            // A cancel is reported with the result "cancel"; every other error is reported as
            // "fail" below.
            MarketingEvents.loginResult("google", "cancel", reason);
        } else {
            String message = exception.getType();
            // A null type is treated like a type without "TYPE_", so the reason falls back to
            // "google_error".
            int code = message == null ? -1 : message.lastIndexOf("TYPE_");
            reason = "google_";
            // The builder starts with the "google_" prefix, so cancel and failure reasons share
            // one prefix in the marketing log.
            StringBuilder builder = new StringBuilder(reason);
            String suffix;
            if (code < 0) {
                suffix = "error";
            } else {
                // Takes the text after the last "TYPE_" and lowercases it, e.g. a type ending in
                // "TYPE_NO_CREDENTIAL" gives "google_no_credential".
                suffix = message.substring(code + 5);
                suffix = AsciiCase.lower(suffix);
            }

            reason = builder.append(suffix).toString();
            MarketingEvents.loginResult("google", "fail", reason);
            // The failure UI is posted to the fragment's handler instead of being shown directly
            // from this callback.
            fragment.mHandler.post(new ActionRunnable(4, this));
        }
    }

}
