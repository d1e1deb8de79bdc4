/*
 * Packs a two-argument call into a Runnable so it can be posted and run later. The selector picks
 * one of eleven static handlers, and run() casts the two stored objects to the types that handler
 * takes. Nothing is checked at construction, so a selector paired with the wrong argument types
 * fails with ClassCastException only when run() executes.
 */
package com.zendaza.argo.Fragment;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Interface.AppRTCClient;
import com.zendaza.argo.Model.UserInfo;

import org.json.JSONObject;
import org.webrtc.EglRenderer;

public final class ArgsRunnable
        implements Runnable {
    public final int $r8$classId;
    public final Object f$0;
    public final Object f$1;

    public ArgsRunnable(int i, Object obj, Object obj2) {
        this.$r8$classId = i;
        this.f$0 = obj;
        this.f$1 = obj2;
    }

    @Override
    public final void run() {
        // Ids 1 and 2 both reach ProfileImageFetchTask but split by failure type: a Throwable goes
        // to onError and an Exception to onException. Any id above 9 or below 0 ends at
        // PreviewFragment.onBitmapReady.
        int i = this.$r8$classId;
        if (i == 0) {
            LikeItCallback.saveLikedUserInfo((String) this.f$0, (UserInfo) this.f$1);
        } else if (i == 1) {
            final ProfileImageFetchTask callback = (ProfileImageFetchTask) this.f$0;
            final Throwable err = (Throwable) this.f$1;
            ProfileImageFetchTask.onError(callback, err);
        } else if (i == 2) {
            final ProfileImageFetchTask callback = (ProfileImageFetchTask) this.f$0;
            final Exception exception = (Exception) this.f$1;
            ProfileImageFetchTask.onException(callback, exception);
        } else if (i == 3) {
            final String text = (String) this.f$0;
            // Here f$0 holds the text and f$1 the callback, the reverse of most branches, so the
            // callback is read from the second slot.
            AwsGenderCallback.dispatchAwsFailure((AwsGenderCallback) this.f$1, text);
        } else if (i == 4) {
            final CallFragment fragment = (CallFragment) this.f$0;
            final RequestParams params = (RequestParams) this.f$1;
            CallFragment.start(fragment, params);
        } else if (i == 5) {
            final CallFragment fragment = (CallFragment) this.f$0;
            final EglRenderer.FrameListener frameListener = (EglRenderer.FrameListener) this.f$1;
            CallFragment.onMeFrameRender(fragment, frameListener);
        } else if (i == 6) {
            final CallFragment fragment = (CallFragment) this.f$0;
            final AppRTCClient.SignalingParameters data = (AppRTCClient.SignalingParameters) this.f$1;
            CallFragment.onConnected(fragment, data);
        } else if (i == 7) {
            final CallPagerFragment pagerFragment = (CallPagerFragment) this.f$0;
            final AppRTCClient.SignalingParameters parameters = (AppRTCClient.SignalingParameters) this.f$1;
            CallPagerFragment.onConnected(pagerFragment, parameters);
        } else if (i == 8) {
            final LoginFragment fragment = (LoginFragment) this.f$0;
            final JSONObject profile = (JSONObject) this.f$1;
            LoginFragment.onProfileLoaded(fragment, profile);
        } else if (i == 9) {
            final PreviewFragment fragment = (PreviewFragment) this.f$0;
            final Camera camera = (Camera) this.f$1;
            PreviewFragment.onCameraReady(fragment, camera);
        } else {
            final PreviewFragment fragment = (PreviewFragment) this.f$0;
            final Bitmap bitmap = (Bitmap) this.f$1;
            PreviewFragment.onBitmapReady(fragment, bitmap);
        }
    }

    /**
     * Fixes the selector at 3 and stores the callback in f$1 and the text in f$0, swapping them
     * relative to the parameter order so branch 3's casts line up. For example, new
     * ArgsRunnable(cb, "x") later runs dispatchAwsFailure(cb, "x").
     */
    public ArgsRunnable(AwsGenderCallback callback, String text) {
        this.$r8$classId = 3;
        this.f$1 = callback;
        this.f$0 = text;
    }
}
