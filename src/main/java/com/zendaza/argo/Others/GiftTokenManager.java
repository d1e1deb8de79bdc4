/*
 * Spends tokens on a gift through the API and applies the outcome. sendGift posts whereUseCode
 * with the token, and both the success and failure callbacks decode the body and hand it to
 * onSendGift. On a 200 reply, onSendGift stores the new token balance, notifies the single static
 * listener and forwards the spend to the peer connection.
 */
package com.zendaza.argo.Others;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.PeerConnectionClient;
import android.text.TextUtils;

import org.json.JSONObject;

public class GiftTokenManager {
    static final String TAG = "GiftTokenManager";

    /**
     * Holds one listener at a time. Each SetGiftListener call replaces the last, and passing null
     * clears it.
     */
    private static   GiftListener mGiftListener;

    public interface GiftListener{

        public void onSendSuccess(String whereUseCode);
    }
    public static void SetGiftListener(GiftListener mGiftListener) {
        GiftTokenManager.mGiftListener = mGiftListener;
    }

    /**
     * Called for both success and failure. A 402 shows its toast before the body is parsed, so an
     * empty or non-JSON body does not hide it. Otherwise every listed field must be present or
     * nothing is handled.
     */
    private static void onSendGift(Context context, PeerConnectionClient client, int statusCode, String response){

        try {


            CustomLog.i(TAG, "GiftTokenManager onSendGift: "+statusCode+" === "+ response);

            if (statusCode == 402) {
                // need cash
                Utils.showSimpleToast(context, context.getString(AppResources.string.LN_CASH_NEED));
                return;
            }

            JSONObject json = new JSONObject(response);

            String whereUseCode = json.getString("whereUseCode");
            int tokenUseValue = json.getInt("tokenUseValue");
            int tokenBalances = json.getInt("tokenBalances");
            // result and useDateGMT are read only to require that they are present.
            json.getString("result");
            json.getString("useDateGMT");
            // Only status 200 acts, so any other parsed status is dropped silently.
            switch (statusCode) {
                case 200:
                    Utils.putSharedPrefInt(context.getString(AppResources.string.pref_remain_token), tokenBalances);
                    if (mGiftListener != null) {
                        mGiftListener.onSendSuccess(whereUseCode);
                    }

                    if (client != null) {

                        // Sends the spend as a negative amount, so a tokenUseValue of 30 goes out
                        // as "-30".
                        client.sendGift(whereUseCode, Integer.toString(tokenUseValue * -1));

                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            CustomLog.e(TAG, "Exception GiftTokenManager onSendGift: "+e.toString());

        }

    }



    public static void sendGift(final Context context, final PeerConnectionClient client, String token, String whereUseCode) {
        // With an empty or null token or code, no request is made and no callback runs.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(whereUseCode)) {
            RequestParams params = new RequestParams();
            params.add("whereUseCode", whereUseCode);
            ApiHelper.getInstance().giftToken(token, params, new CallbackHandler(context) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                    String response = new String(responseBody);
                    onSendGift(context,client,statusCode,response);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    // A failure with no body passes an empty string, which fails JSON parsing
                    // unless the status is 402.
                    String response = "";
                    if(responseBody != null) {
                        response = new String(responseBody);
                    }
                    onSendGift(context,client,statusCode,response);


                }
            });
        }
    }
}
