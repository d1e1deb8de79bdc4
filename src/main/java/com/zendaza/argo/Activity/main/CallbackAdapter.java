/*
 * Implements five unrelated callback interfaces in one class, so a single instance can be
 * registered as a database executor callback, gift listener, audio manager listener, done listener
 * or insets listener. Only done reads the selector. The other four methods forward their arguments
 * to static helpers however the instance was built.
 */
package com.zendaza.argo.Activity.main;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Others.GiftTokenManager;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.WebRTC.AppRTCAudioManager;

import java.util.Set;

public final class CallbackAdapter implements DbExecutor.Callback, GiftTokenManager.GiftListener, AppRTCAudioManager.AudioManagerEvents, BaseActivity.DoneListener, OnApplyWindowInsetsListener {
    public final int selector;

    public CallbackAdapter(int selector) {
        this.selector = selector;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return OnboardingActivity.applyWindowInsets(view, insets);
    }

    @Override
    public void done() {
        // Only selector 3 maps to the no-op init hook, and every other value reaches
        // invokeAcceptCallChange.
        switch (this.selector) {
            case 3:
                DirectCallActivity.invokeInitComponentNoop();
                return;
            default:
                DirectCallActivity.invokeAcceptCallChange();
                return;
        }
    }

    @Override
    public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice, Set set) {
        DirectCallActivity.handleAudioDeviceChanged(audioDevice, set);
    }

    @Override
    public void onResult(Object obj) {
        // The result is cast to Boolean, so the executor must deliver a Boolean here or the cast
        // throws ClassCastException.
        MyProfileDialogActivity.ProfileImageUploadCallback.notifyProfileImageChanged((Boolean) obj);
    }

    @Override
    public void onSendSuccess(String str) {
        DirectCallActivity.invokeCallSendGiftNoop(str);
    }
}
