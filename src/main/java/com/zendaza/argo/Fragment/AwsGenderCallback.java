/*
 * Receives the AWS gender and age estimate for PreviewFragment and turns each outcome into work on
 * the fragment's handler. A success, including one with low gender confidence, sends a message
 * carrying age and gender. A failure is posted to the handler in an ArgsRunnable. The static
 * dispatchAwsFailure entry leads to the choice between scheduling a retry and only logging once
 * the quota is used up.
 */
package com.zendaza.argo.Fragment;

import android.os.Message;
import android.util.Log;

import logging.HttpLogger;

import com.zendaza.argo.Utils.AwsRekognition.AwsGenderApi;
import com.zendaza.argo.Utils.AwsRekognition.AwsQuotaManager;

/**
 * AWS gender/age callback: results go to the UI handler as message 302, and failures retry unless
 * the quota is used up.
 */
class AwsGenderCallback implements AwsGenderApi.Callback {

    final PreviewFragment fragment;

    public AwsGenderCallback(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    public static void dispatchAwsFailure(AwsGenderCallback callback, String error) {
        callback.onAwsFailureLogged(error);
    }

    private void onAwsFailureLogged(String error) {
        // With the quota exhausted the loop stops for good; only a log line is written and no
        // retry is scheduled.
        if (AwsQuotaManager.isExhausted()) {
            Log.i("PreviewFragment", HttpLogger.builderOf("detectFaceUpdate[AWS]: ", error, " → quota exhausted, stop loop (").append(AwsQuotaManager.describe()).append(")").toString());
        } else {
            this.fragment.scheduleRetry("aws: " + error);
        }
    }

    @Override
    public void onFailure(String error) {
        // The error is not acted on inside this callback; it is handed to the handler wrapped in
        // an ArgsRunnable together with this callback.
        this.fragment.mHandler.post(new ArgsRunnable(this, error));
    }

    /**
     * The preview keeps the estimate whatever its gender confidence, as its GenderCallback path
     * does.
     */
    @Override
    public void onLowGenderConfidence(String gender, double confidence, int age) {
        // The confidence value is dropped here; only gender and age go on to onSuccess.
        onSuccess(gender, age);
    }

    @Override
    public void onSuccess(String gender, int age) {
        Log.i("PreviewFragment", "detectFaceUpdate[AWS]: gender=" + gender + " age=" + age);
        // Message 302 carries age in arg1 and gender as obj; arg2 is unused.
        this.fragment.mHandler.sendMessage(Message.obtain(this.fragment.mHandler, 302, age, 0, gender));
    }
}
