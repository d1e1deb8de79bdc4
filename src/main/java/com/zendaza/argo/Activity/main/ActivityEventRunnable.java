/*
 * Carries one target and one argument to a static helper picked by the selector, so a single class
 * stands in for eleven deferred actions. These actions span the age verification, profile, direct
 * call, recommended video and user management screens. Nothing runs until run is called, so the
 * casts, and any ClassCastException from a mismatched pair, happen on whichever thread executes
 * it.
 */
package com.zendaza.argo.Activity.main;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Interface.AppRTCClient;

import org.webrtc.SessionDescription;

public final class ActivityEventRunnable implements Runnable {
    public final Object argument;
    public final int selector;
    public final Object target;

    /**
     * The selector is the first parameter here but the last in ActivityArgRunnable, so check the
     * order when adding a call site.
     */
    public ActivityEventRunnable(int selector, Object target, Object argument) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                AgeVerificationActivity.FaceCheckCallback.runFaceCheck((AgeVerificationActivity.FaceCheckCallback) this.target, (Bitmap) this.argument);
                return;
            case 1:
                AgeVerificationActivity.CaptureCallback.handleCaptureResult((AgeVerificationActivity.CaptureCallback) this.target, (String) this.argument);
                return;
            case 2:
                MyProfileDialogActivity.ProfileImageUploadCallback.showUploadedProfileImg((MyProfileDialogActivity.ProfileImageUploadCallback) this.target, (Uri) this.argument);
                return;
            case 3:
                // Case 3 is the one branch where the target is not a screen or callback object. It
                // must be a String, which is passed with the byte array to a static save helper.
                MyProfileDialogActivity.ProfileImageDownloadCallback.saveDownloadedProfileImg((String) this.target, (byte[]) this.argument);
                return;
            case 4:
                DirectCallActivity.invokeConnectedToRoom((DirectCallActivity) this.target, (AppRTCClient.SignalingParameters) this.argument);
                return;
            case 5:
                DirectCallActivity.invokeRemoteDescription((DirectCallActivity) this.target, (SessionDescription) this.argument);
                return;
            case 6:
                MyProfileDialogActivity.uploadCroppedProfileImg((MyProfileDialogActivity) this.target, (Uri) this.argument);
                return;
            case 7:
                MyProfileDialogActivity.autoOpenPhotoPicker((MyProfileDialogActivity) this.target, (View) this.argument);
                return;
            case 8:
                RecommendVideoActivity.runShowReportDialog((RecommendVideoActivity) this.target, (String) this.argument);
                return;
            case 9:
                RecommendVideoActivity.runCheckVideoListOrFinish((RecommendVideoActivity) this.target, (BaseActivity.DoneListener) this.argument);
                return;
            // Every selector outside 0 to 9 lands here, including negatives, so any such value
            // calls invokeAcceptFriend with a UserManageDialogActivity and a String.
            default:
                UserManageDialogActivity.invokeAcceptFriend((UserManageDialogActivity) this.target, (String) this.argument);
                return;
        }
    }
}
