/*
 * Base for HTTP response callbacks, where each subclass must handle success. The shared failure
 * path logs the request URL, status and body, and shows a network toast on timeouts and connection
 * errors. When a 401 reports an invalid token, it restarts the app. The URL comes only from
 * setUrl, so callers set it before the request for the log and the analytics event to include it.
 * isNoticedNetworkFailure lets other code test for the same errors that bring up the toast.
 */
package com.zendaza.argo.Others;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

public abstract class CallbackHandler {

    private String url;
    public String TAG = "CallbackHandler";
    private Context context;

    public CallbackHandler(Context context) {
        this.context = context;
    }

    /**
     * - 성공판정으로 쓰는 instance
     * @param statusCode return code
     * @param headers http header
     * @param binary_data return data (byte array)
     */
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] binary_data);

    /**
     * - 실패판정으로 쓰는 instance.
     * @param statusCode return code
     * @param headers http header
     * @param binary_data return data (byte array)
     * @param error error
     */
    public void onFailure(int statusCode, Header[] headers, byte[] binary_data, Throwable error){
        CustomLog.e(TAG, "Error Url : "+url);
        if(error != null){
            // A timeout wrapped as the cause of another exception also counts, but a
            // ConnectException counts only when it is the top-level error.
            if(error instanceof SocketTimeoutException || (error.getCause() instanceof SocketTimeoutException)){
                CustomLog.e(TAG, "TIME OUT !");
                Utils.showSimpleToast(context, AppResources.string.LN_LOGIN_NETWORK_BAD);
            }else if(error instanceof ConnectException){
                Utils.showSimpleToast(context, AppResources.string.LN_LOGIN_NETWORK_BAD);
            }
        }

        // The text null is used when there is no body, so the log line and the JSON parse below
        // always get a string.
        String responseBody = "null";
        if(binary_data != null){
            responseBody = new String(binary_data);
        }

        CustomLog.e(TAG, "onFailure : "+statusCode+"\n responseBody : "+responseBody+"\nerror : "+((error!=null)?error.toString():"null"));

        // Only a 401 whose body is JSON with an error field equal to invalid_token logs the ERROR
        // event and restarts the app; a body that isn't JSON or has no such field throws, and the
        // exception is only printed.
        if(statusCode == 401){
            try {
                JSONObject json = new JSONObject(responseBody);
                String error_code = json.getString("error");
                if("invalid_token".equals(error_code)){
                    Bundle params = new Bundle();
                    params.putString("url", url);
                    params.putInt("statusCode", statusCode);
                    params.putString("error_code", error_code);
                    params.putString("responseBody", responseBody);

                    FirebaseAnalytics firebaseAnalytics = ArgoConstants.mFirebaseAnalytics;
                    // If analytics was never set up, the event is skipped but the restart still
                    // happens.
                    if(firebaseAnalytics != null) {
                        firebaseAnalytics.logEvent("ERROR", params);
                    }

                    Utils.RestartApp(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isNoticedNetworkFailure(Throwable error){
        // Matches the same three cases that bring up the network toast in onFailure.
        return (error != null && ((error instanceof SocketTimeoutException) || (error.getCause() instanceof SocketTimeoutException) || (error instanceof ConnectException)));
    }

    public void setUrl(String url){
        this.url = url;
    }
}
