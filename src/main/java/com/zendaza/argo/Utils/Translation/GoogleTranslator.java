package com.zendaza.argo.Utils.Translation;

import android.content.Context;

import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;

import helpers.DialogActionListener;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Client-side translator for chat messages, backed by
 * ApiHelper.translateMessage.
 *
 * When source and target codes are equal (ignoring case), the original
 * string is returned unchanged, without a request.
 *
 * Failure mode: on any error, or an empty/missing translation, the callback
 * receives null.
 */
public final class GoogleTranslator {
    private static final String LOG_TAG = "GoogleTranslator";

    public interface Callback {
        void onResult(String translatedText);
    }

    private GoogleTranslator() {
    }

    /**
     * Map a device language code to a Google Translate code, for the cases
     * that differ: "in" becomes "id", "nb" and "nn" become "no". Any other
     * code is returned unchanged; null becomes "".
     */
    public static String toGoogleCode(String code) {
        if (code == null) {
            return "";
        }

        // Only the primary subtag is matched, so "in-ID" and "nb_NO" map too, but an unmapped code
        // is returned whole with its region. For example "pt-BR" stays "pt-BR", while "in-ID"
        // becomes just "id".
        String primary = code.split("[-_]")[0].toLowerCase(Locale.ROOT);
        switch (primary) {
            case "in":
                return "id";
            case "nb":
            case "nn":
                return "no";
            default:
                return code;
        }
    }

    /**
     * Translate {@code text} from {@code sourceCode} to {@code targetCode}
     * (device language codes) and deliver the result, or null on failure.
     * Blank text, a missing target or equal codes deliver the text as is.
     */
    public static void translate(Context context,
                                 String text,
                                 String sourceCode,
                                 String targetCode,
                                 Callback callback) {
        // Blank text is echoed back rather than returned as null, so callers can tell "nothing to
        // translate" apart from a failed request. Null text becomes "".
        if (text == null || text.trim().isEmpty()) {
            callback.onResult(text == null ? "" : text);
            return;
        }
        if (targetCode == null || targetCode.isEmpty()) {
            callback.onResult(text);
            return;
        }

        String googleSource = toGoogleCode(sourceCode == null ? "" : sourceCode);
        String googleTarget = toGoogleCode(targetCode);
        // Equality is checked on the raw device codes, so "nb" and "nn" both map to "no" and still
        // trigger a request. Codes differing only in case skip the network call.
        if (sourceCode != null && sourceCode.equalsIgnoreCase(targetCode)) {
            callback.onResult(text);
            return;
        }

        try {
            // Google codes are computed before the equality check, but only the request uses them.
            // The argument order is target before source.
            ApiHelper.getInstance().translateMessage(text, googleTarget, googleSource,
                    new CallbackHandler(context) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String translation = null;
                            try {
                                JSONObject json = new JSONObject(new String(responseBody));
                                // The expected shape is data.translations[0].translatedText. Any
                                // missing key, an empty array or a bad body is logged, and the
                                // callback receives null.
                                translation = json.getJSONObject("data")
                                        .getJSONArray("translations")
                                        .getJSONObject(0)
                                        .getString("translatedText");
                            } catch (Exception e) {
                                CustomLog.e(LOG_TAG, "translate parse error: " + e);
                            }

                            if (translation != null) {
                                // Unescape HTML entities in the returned text.
                                translation = DialogActionListener.unescape(translation);
                            }

                            // A whitespace-only translation counts as a failure, so the callback
                            // never gets a blank string.
                            if (translation != null && translation.trim().isEmpty()) {
                                translation = null;
                            }

                            CustomLog.d(LOG_TAG, "translate " + googleSource
                                    + "->" + googleTarget + " : " + translation);
                            callback.onResult(translation);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // The base handler runs first, then the callback still gets null.
                            // Every path ends in exactly one onResult call.
                            super.onFailure(statusCode, headers, responseBody, error);
                            callback.onResult(null);
                        }
                    });
        } catch (Exception e) {
            // A request that throws before it is queued also reports null, so the callback never
            // goes unanswered.
            CustomLog.e(LOG_TAG, "translate request error: " + e);
            callback.onResult(null);
        }
    }
}
