/*
 * Holds three strings captured when a translation is requested. When GoogleTranslator delivers the
 * result, it passes them unchanged to DirectCallActivity, with the translation added as a fourth
 * argument. Kind 0 routes to the preset-chat sender and any other kind to the custom-chat sender.
 */
package com.zendaza.argo.Activity.main;

import com.zendaza.argo.Utils.Translation.GoogleTranslator;

/**
 * Translation callback that forwards the result to one of two DirectCallActivity
 * callbacks, chosen by kind.
 */
public final class TranslationResultCallback implements GoogleTranslator.Callback {

    public final int kind;
    public final DirectCallActivity activity;
    public final String firstText;
    public final String secondText;
    public final String thirdText;

    public TranslationResultCallback(DirectCallActivity activity, String firstText, String secondText, String thirdText, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @Override
    public void onResult(String translation) {
        // The translation is forwarded exactly as received; this class performs no null or empty
        // check before calling either sender.
        switch (kind) {
            case 0:
                DirectCallActivity.invokeSendPresetChat(activity, firstText, secondText, thirdText, translation);
                return;
            default:
                DirectCallActivity.invokeSendCustomChat(activity, firstText, secondText, thirdText, translation);
        }
    }
}
