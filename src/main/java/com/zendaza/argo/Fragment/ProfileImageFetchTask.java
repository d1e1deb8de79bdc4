/*
 * Fetches a profile image in the background during LoginFragment's sign-up. doInBackground reads
 * the whole stream at link, stores the bytes under myUserCallNumber and sends message 101 to the
 * fragment's handler. On any exception it posts ArgsRunnable 2 and returns false; onError posts
 * ArgsRunnable 1. The static onException and onError reach private steps that call
 * continueSignUpWithoutProfile with a reason string.
 */
package com.zendaza.argo.Fragment;

import android.os.Message;

import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.RxAsyncTask;
import com.zendaza.argo.Utils.Utils;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the profile image at link, caches it for the user, and passes the bytes to the
 * fragment with message 101.
 */
class ProfileImageFetchTask extends RxAsyncTask<String, Boolean> {
    final com.zendaza.argo.Fragment.LoginFragment fragment;
    final String link;

    public ProfileImageFetchTask(com.zendaza.argo.Fragment.LoginFragment fragment, String link) {
        super();
        this.fragment = fragment;
        this.link = link;
    }

    @Override
    public Boolean doInBackground(String... params) {
        try {
            // A malformed link throws here and is handled in the same catch as a network failure.
            URL url = new URL(link);

            InputStream io = url.openStream();
            byte[] currentProfile = Utils.inputStreamToByteArray(io);
            // Null bytes are not cached, but message 101 is still sent with a null obj.
            if (currentProfile != null) {
                DBHelper dbHelper = DBHelper.getInstance();
                // The cache write comes before the message, so a DB exception jumps to the catch
                // and message 101 is never sent.
                dbHelper.insertProfileImg(fragment.myUserCallNumber, currentProfile);
            }

            Message msg = new Message();
            msg.what = 101;
            msg.obj = currentProfile;
            // Sent with new Message() directly; the handler must match what 101 to find the bytes
            // in obj.
            fragment.mHandler.sendMessage(msg);
            // True means the download returned, even when obj is null.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A download failure does not stop sign-up; the fragment goes on without a profile
            // picture on its handler thread.
            fragment.mHandler.post(new ArgsRunnable(2, this, e));
            return false;
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        fragment.mHandler.post(new ArgsRunnable(1, this, e));
    }

    public static void onException(ProfileImageFetchTask owner, Exception e) {
        owner.reportDownloadFailure(e);
    }

    private final void reportDownloadFailure(Exception e) {
        // The prefix tells a caught Exception in doInBackground apart from an error delivered
        // through onError.
        this.fragment.continueSignUpWithoutProfile("profile download failed: " + e);
    }

    public static void onError(ProfileImageFetchTask owner, Throwable e) {
        owner.reportDownloadError(e);
    }

    private final void reportDownloadError(Throwable e) {
        this.fragment.continueSignUpWithoutProfile("profile download error: " + e);
    }
}
