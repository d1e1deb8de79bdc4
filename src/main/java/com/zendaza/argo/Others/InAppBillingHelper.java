/*
 * Runs a token purchase through Play in-app billing and a backend as a step-numbered state
 * machine, so an interrupted purchase can be resumed. The step number, SKU and a temporary token
 * live in static fields and are copied to shared preferences. Construction binds the billing
 * service and starts IabHelper, which fetches prices for the six token SKUs, caches them and calls
 * updateUI. IAB01 and IAB02 move a buy from IDLE through BUY_ACTION to GOOGLE_PURCHASE_DONE and
 * hand the purchase to addInventory. IAB03 reports a purchase to the server; on success or 409 it
 * consumes with IAB04 and resets with IAB05. Each time the service connects, CheckResumePurchase
 * sends any purchase Play still reports as owned through IAB03.
 */
package com.zendaza.argo.Others;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.TokenContent;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.Billing.IabHelper;
import com.zendaza.argo.Utils.Billing.IabResult;
import com.zendaza.argo.Utils.Billing.Purchase;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the UI and error callbacks, and the owning activity must forward
 * onActivityResult and onDestroy to this object for the purchase flow and service binding to work.
 */
public abstract class InAppBillingHelper {

    private final String TAG = "InAppBillingHelper";

    private IabHelper mHelper;
    private IInAppBillingService mService;
    private final Activity mActivity;

    public static final String SKU_TOKEN_500 = "argo500";
    public static final String SKU_TOKEN_1200 = "argo1200";
    public static final String SKU_TOKEN_2500 = "argo2500";
    public static final String SKU_TOKEN_6500 = "argo6500";
    public static final String SKU_TOKEN_15000 = "argo15000";
    public static final String SKU_TOKEN_35000 = "argo35000";

    /**
     * Request code handed to launchPurchaseFlow; handleActivityResult in onActivityResult uses it
     * to recognise the purchase result.
     */
    public static final int PURCHASE_REQ = 10001;

    /**
     * Steps are numbered in flow order and persisted as ints; only IDLE (0), which is also the
     * preference default, lets IAB01 start a new buy.
     */
    public static final int IAB_STATE_IDLE = 0;
    public static final int IAB_STATE_BUY_ACTION = 1;
    public static final int IAB_STATE_GOOGLE_PURCHASE_DONE = 2;
    public static final int IAB_STATE_API_SERVER_PURCHASE_DONE = 3;
    public static final int IAB_STATE_GOOGLE_CONSUME_DONE = 4;

    public static final String KEY_IAB_CURRENT_ITEM = "IAB_CURRENT_ITEM";
    public static final String KEY_IAB_CURRENT_STATE = "IAB_CURRENT_STATE";
    public static final String KEY_IAB_TEMPORARY_TOKEN = "IAB_TEMPORARY_TOKEN";

    /**
     * Static, so every instance shares one purchase state; the Save methods keep each field equal
     * to its preference value.
     */
    public static String IAB_CURRENT_ITEM;
    public static int IAB_CURRENT_STATE;
    public static int IAB_TEMPORARY_TOKEN;

    /**
     * init runs from the constructor, so binding and IabHelper setup begin as soon as a subclass
     * is created.
     */
    protected InAppBillingHelper(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        CustomLog.d(TAG, "init inapp billing");

        // bind the Play Store in-app billing service
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding completes asynchronously. Until onServiceConnected runs, mService is null, and
        // IAB04 and HasPurchasedItems catch the resulting exception, returning false and null.
        mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // init PlayStore Api
        mHelper = new IabHelper(mActivity,
                mActivity.getString(R.string.IAB_LICENSE_KEY));
        mHelper.enableDebugLogging(true, "ARGO_BILLING");

        // On setup failure onError is called and no inventory query is made, so no prices get
        // cached.
        mHelper.startSetup(result -> {
            CustomLog.d(TAG, "Setup finished.");

            if (!result.isSuccess()) {
                onError(result);
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            CustomLog.d(TAG, "Setup successful.");

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            CustomLog.d(TAG, "Querying inventory.");

            List<String> additionalSkuList = new ArrayList<>();
            additionalSkuList.add(SKU_TOKEN_500);
            additionalSkuList.add(SKU_TOKEN_1200);
            additionalSkuList.add(SKU_TOKEN_2500);
            additionalSkuList.add(SKU_TOKEN_6500);
            additionalSkuList.add(SKU_TOKEN_15000);
            additionalSkuList.add(SKU_TOKEN_35000);

            // The first argument asks for SKU details as well as owned items, which is what gives
            // mQueryFinishedListener prices to read.
            mHelper.queryInventoryAsync(true, additionalSkuList,
                    mQueryFinishedListener);
        });
    }

    /**
     * handleActivityResult returns false for request codes other than PURCHASE_REQ, and such
     * results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) return;
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {

        }
    }

    public void onDestroy() {
        // Unbinding is skipped when mService is null, which includes after onServiceDisconnected
        // cleared it.
        if (mActivity != null && mService != null) {
            mActivity.unbindService(mServiceConn);
        }
    }

    public abstract void onError(IabResult result);

    public abstract void onConsumeDone();

    public abstract void onConsumeError();

    public abstract void onNoItem();

    public abstract void updateUI();

    /**
     * onServiceConnected runs CheckResumePurchase on every connection, including reconnections, so
     * resuming does not depend on a user action.
     */
    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            CheckResumePurchase();
        }
    };

    /**
     * Builds a SKU-to-price map from the queried inventory. A SKU without details is left out, so
     * if only argo500 and argo1200 come back the map has two entries.
     */
    private final IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = (result, inventory) -> {
        if (result.isFailure()) {
            onError(result);
            return;
        }

        CustomLog.e(TAG, "INVENTORY : " + inventory.hasDetails(SKU_TOKEN_500));

        HashMap<String, String> skuList = new HashMap<>();
        if (inventory.hasDetails(SKU_TOKEN_500)) {
            skuList.put(SKU_TOKEN_500, inventory.getSkuDetails(SKU_TOKEN_500).getPrice());
        }
        if (inventory.hasDetails(SKU_TOKEN_1200)) {
            skuList.put(SKU_TOKEN_1200, inventory.getSkuDetails(SKU_TOKEN_1200).getPrice());
        }
        if (inventory.hasDetails(SKU_TOKEN_2500)) {
            skuList.put(SKU_TOKEN_2500, inventory.getSkuDetails(SKU_TOKEN_2500).getPrice());
        }
        if (inventory.hasDetails(SKU_TOKEN_6500)) {
            skuList.put(SKU_TOKEN_6500, inventory.getSkuDetails(SKU_TOKEN_6500).getPrice());
        }
        if (inventory.hasDetails(SKU_TOKEN_15000)) {
            skuList.put(SKU_TOKEN_15000, inventory.getSkuDetails(SKU_TOKEN_15000).getPrice());
        }
        if (inventory.hasDetails(SKU_TOKEN_35000)) {
            skuList.put(SKU_TOKEN_35000, inventory.getSkuDetails(SKU_TOKEN_35000).getPrice());
        }

        // The map is cached under CASH_KEY_TOKEN_PRICE before updateUI runs, so the UI can read
        // prices from it.
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_TOKEN_PRICE, skuList);

        updateUI();


    };


    /**
     * Reloads the persisted state, then asks Play for owned purchases. With none it resets to IDLE
     * and calls onNoItem. Otherwise it maps the owned SKU to a server product code and reports it
     * through IAB03 with no extra callback.
     */
    public void CheckResumePurchase() {

        LoadCurrentItem();
        LoadCurrentState();
        LoadTemporaryToken();

        String item = HasPurchasedItems();
        boolean hasItem = (item != null && !item.isEmpty());
        if (!hasItem) {
            IAB05_reset_state();
            onNoItem();
        } else {
            try {
                // item is the raw purchase JSON from INAPP_PURCHASE_DATA_LIST, parsed by Purchase
                // with an empty signature. A JSONException skips the server report and leaves the
                // loaded state unchanged.
                Purchase purchased = new Purchase("inapp", item, "");
                CustomLog.d(TAG, "CheckResumePurchase : " + IAB_CURRENT_STATE + " , " + IAB_CURRENT_ITEM + " , " + IAB_TEMPORARY_TOKEN + " === item : " + hasItem);

                // An SKU outside the six cases leaves product empty, and it is still sent as
                // whereUseCode.
                String product = "";
                switch (purchased.getSku()) {
                    case SKU_TOKEN_500:
                        product = "C0000500";
                        break;
                    case SKU_TOKEN_1200:
                        product = "C0001200";
                        break;
                    case SKU_TOKEN_2500:
                        product = "C0002500";
                        break;
                    case SKU_TOKEN_6500:
                        product = "C0006500";
                        break;
                    case SKU_TOKEN_15000:
                        product = "C0015000";
                        break;
                    case SKU_TOKEN_35000:
                        product = "C0035000";
                        break;
                }
                IAB03_api_server_purchase(mActivity, product, purchased, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean IAB01_buy_action(String sku) {
        LoadCurrentState();
        // A stored non-idle state blocks new buys. For example, a state of 2 left by an unfinished
        // purchase makes this return false until IAB05 runs.
        if (IAB_CURRENT_STATE != IAB_STATE_IDLE) {
            return false;
        }
        CustomLog.d(TAG, "IAB01_buy_action(" + sku + ")");
        // Item and state are saved before the Play flow opens, so the buy is still on record if
        // the process dies before the result arrives.
        SaveCurrentItem(sku);
        SaveCurrentState(IAB_STATE_BUY_ACTION);

        IAB02_google_purchase(sku);
        return true;
    }

    public void IAB02_google_purchase(String sku) {
        CustomLog.d(TAG, "IAB02_google_purchase(" + sku + ")");

        try {
            mHelper.launchPurchaseFlow(mActivity, sku, PURCHASE_REQ, (result, info) -> {
                if (result.isFailure()) {
                    CustomLog.e(TAG, "purchase Failed : " + result.getResponse());
                    // item is still owned from an earlier purchase; consume it first
                    if (result.getResponse() == -1006) {
                        IAB04_google_consume();
                    }
                    // The state returns to IDLE on every failure, after the consume attempt when
                    // the response is -1006.
                    IAB05_reset_state();
                    onError(result);
                } else {
                    CustomLog.e(TAG, "purchase Success, No consume");
                    // Consumption is deferred: the purchase stays owned at Play until the server
                    // accepts it in IAB03.
                    SaveCurrentState(IAB_STATE_GOOGLE_PURCHASE_DONE);
                    addInventory(info);
                }
            }, ArgoConstants.ACCESS_TOKEN);
        } catch (Exception e) {
            // If launchPurchaseFlow throws, the exception is only printed and the state saved by
            // IAB01 stays at BUY_ACTION.
            e.printStackTrace();
        }
    }

    public abstract void addInventory(Purchase info);

    /**
     * whereUseCode carries the server product code, and the purchase supplies order ID, SKU and
     * token. callbackHandler may be null and, when given, is only told the outcome after local
     * handling.
     */
    public void IAB03_api_server_purchase(final Context context, final String whereUseCode, final Purchase purchase, final CallbackHandler callbackHandler) {
        CustomLog.d(TAG, "IAB03_api_server_purchase(" + whereUseCode + ")");

        RequestParams params = new RequestParams();
        params.add("whereUseCode", whereUseCode);
        params.add("storeOrderId", purchase.getOrderId());
        params.add("productId", purchase.getSku());
        params.add("purchaseToken", purchase.getToken());
        params.add("osType", "ANDROID");

        ApiHelper.getInstance().purchaseToken(
                params,
                new CallbackHandler(context) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        try {
                            CustomLog.d(TAG, "purchaseToken success response : " + response);
                            // State 3 is saved before parsing. If parsing or anything after it
                            // throws, the exception is logged, no consume happens and
                            // callbackHandler is not called.
                            SaveCurrentState(IAB_STATE_API_SERVER_PURCHASE_DONE);

                            JSONObject jsonObject = new JSONObject(response);
                            TokenContent responseData = Utils.parseJsonData(jsonObject, TokenContent.class);

                            // The token balance returned by the server is saved as the
                            // remaining-token preference.
                            Utils.putSharedPrefInt(context.getString(R.string.pref_remain_token), responseData.getTokenBalances());

                            // Reset only follows at least one successful consume. If none
                            // succeeds, state stays at 3 and CheckResumePurchase retries on the
                            // next connection.
                            if (IAB04_google_consume()) {
                                IAB05_reset_state();
                            }
                            if (callbackHandler != null)
                                callbackHandler.onSuccess(statusCode, headers, responseBody);
                        } catch (Exception e) {
                            CustomLog.e(TAG, "Exception : " + e.toString());
                        }


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);

                        CustomLog.d(TAG, "purchaseToken fail response : " + statusCode);
                        // HTTP 409 (Conflict) is handled like success, but without a balance
                        // update. Any other failure resets without consuming, so Play still lists
                        // the purchase and CheckResumePurchase will report it again.
                        if (statusCode == 409) {
                            if (IAB04_google_consume()) {
                                IAB05_reset_state();
                            }
                        } else {
                            IAB05_reset_state();
                        }

                        if (callbackHandler != null)
                            callbackHandler.onFailure(statusCode, headers, responseBody, error);
                    }
                });
    }

    /**
     * Consumes every owned in-app purchase, not only the current SKU. It returns true if any
     * consume returned 0, and each success saves state 4 and calls onConsumeDone.
     */
    public boolean IAB04_google_consume() {
        boolean result = false;
        CustomLog.d(TAG, "IAB04_google_consume()");
        try {
            // Billing API version 3, item type "inapp", null continuation token, so only the first
            // page of owned purchases is read.
            Bundle ownedItems = mService.getPurchases(3, mActivity.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                // A missing list counts as nothing consumed.
                if (purchaseDataList == null) {
                    return false;
                }

                if (purchaseDataList.size() > 0) {

                    for (int index = 0; index < purchaseDataList.size(); index++) {
                        String purchaseData = purchaseDataList.get(index);
                        // A malformed entry throws, and the catch ends the loop, so later entries
                        // are not consumed and result reflects only those already done.
                        JSONObject purchaseDataObject = new JSONObject(purchaseData);
                        String productId = purchaseDataObject.getString("productId");
                        String token = purchaseDataObject.getString("purchaseToken");

                        int consumeResponse = mService.consumePurchase(3, mActivity.getPackageName(), token);
                        if (consumeResponse == 0) {
                            result = true;
                            CustomLog.d(TAG, "IAB04_google_consume() -- productId : " + productId + " -- done.");
                            SaveCurrentState(IAB_STATE_GOOGLE_CONSUME_DONE);
                            onConsumeDone();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears item, step and temporary token in both the static fields and preferences, returning
     * the flow to IDLE.
     */
    public void IAB05_reset_state() {
        CustomLog.d(TAG, "IAB05_reset_state()");
        SaveCurrentItem("");
        SaveCurrentState(0);
        SaveTemporaryToken(0);
    }

    /**
     * The Save and Load pairs keep the static fields and preferences in step. Loads default to ""
     * and 0, so a fresh install reads as IDLE with no item.
     */
    private void SaveCurrentItem(String sku) {
        IAB_CURRENT_ITEM = sku;
        Utils.putSharedPrefString(KEY_IAB_CURRENT_ITEM, sku);
    }

    private void LoadCurrentItem() {
        IAB_CURRENT_ITEM = Utils.getSharedPrefString(KEY_IAB_CURRENT_ITEM, "");
    }

    private void SaveCurrentState(int state) {
        IAB_CURRENT_STATE = state;
        Utils.putSharedPrefInt(KEY_IAB_CURRENT_STATE, state);
        CustomLog.d(TAG, "IAB_CURRENT_STATE : " + state);
    }

    private void LoadCurrentState() {
        IAB_CURRENT_STATE = Utils.getSharedPrefInt(KEY_IAB_CURRENT_STATE, 0);
    }

    private void SaveTemporaryToken(int token) {
        IAB_TEMPORARY_TOKEN = token;
        Utils.putSharedPrefInt(KEY_IAB_TEMPORARY_TOKEN, token);
    }

    private void LoadTemporaryToken() {
        IAB_TEMPORARY_TOKEN = Utils.getSharedPrefInt(KEY_IAB_TEMPORARY_TOKEN, 0);
    }

    // IAB Utils

    public String HasPurchasedItems() {
        // purchaserecord에 남아있는 아이템 리턴
        try {
            // Only the first owned purchase's JSON is returned. No owned items, a non-zero
            // response code or any exception (including an unbound service) give null.
            Bundle ownedItems = mService.getPurchases(3, mActivity.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (purchaseDataList != null) {
                    if (purchaseDataList.size() > 0) {
                        return purchaseDataList.get(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
