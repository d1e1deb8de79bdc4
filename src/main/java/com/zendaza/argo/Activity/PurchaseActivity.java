/*
 * Sells token packs through in-app billing and shows the user's token balance. onCreate shows a
 * loading dialog and creates an InAppBillingHelper subclass whose callbacks drive the screen.
 * updateUI inflates the layout and wires the buttons. addInventory passes a completed purchase to
 * server registration. onConsumeDone refreshes the balance and sets result 2031. A purchase runs
 * from a button click through buyItem and IAB01_buy_action; when the helper calls back,
 * purchaseToken maps the SKU to a server key for IAB03_api_server_purchase. onActivityResult must
 * reach the helper for the billing flow to finish, and mHandler lets callbacks on any thread show
 * or hide the loading dialog.
 */
package com.zendaza.argo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.InAppBillingHelper;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.Billing.IabResult;
import com.zendaza.argo.Utils.Billing.Purchase;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;

public class PurchaseActivity extends BaseActivity {
    private final String TAG = "PurchaseActivity";
    /**
     * Message codes that mHandler accepts; any other code is ignored.
     */
    private final int START_LOADING_DIALOG = 101;
    private final int STOP_LOADING_DIALOG = 102;

    /**
     * Bound to the main looper, so showing and dismissing the dialog always happen on the UI
     * thread; the isShowing checks make repeated start or stop messages harmless.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_LOADING_DIALOG: {
                    if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                        mLoadingDialog.show();
                    }
                    break;
                }
                case STOP_LOADING_DIALOG: {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Set in onCreate and cleared in onDestroy after release.
     */
    private InAppBillingHelper mInAppHelper;
    /**
     * Null until initComponent runs, so updateTokenView checks it before writing.
     */
    private TextView mTokenView;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        // The dialog covers the screen until the helper calls updateUI, which dismisses it.
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();

        /*
         * init InAppBillingHelper
         */
        mInAppHelper = new InAppBillingHelper(this) {
            @Override
            public void addInventory(Purchase purchase) {
                // The loading dialog stays up during server registration until onConsumeDone or
                // showHelpDialog sends the stop message.
                mHandler.sendEmptyMessage(START_LOADING_DIALOG);
                CustomLog.e(TAG, purchase.toString());
                purchaseToken(purchase);
            }

            @Override
            public void updateUI() {
                // The content view is set only here, so the activity has no layout until the
                // helper calls updateUI.
                setContentView(R.layout.activity_purchase);

                CustomLog.e(TAG, "update Ui , is Destroyed : " + PurchaseActivity.this.isDestroyed());
                // A callback can arrive after the activity is destroyed; wiring views then is
                // skipped.
                if (!PurchaseActivity.this.isDestroyed()) {
                    initComponent();

                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(IabResult result) {
                /*
                 * error : user cancelled
                 */
                if (result.getResponse() != -1005) {
                    // Any response other than -1005 shows the help dialog, posted to the UI
                    // thread.
                    runOnUiThread(()->showHelpDialog());
                }
            }

            @Override
            public void onConsumeError() {
                runOnUiThread(()->showHelpDialog());
            }

            @Override
            public void onConsumeDone() {
                updateTokenView();
                // Result code 2031 goes back to the activity that started this screen.
                setResult(2031);

                mHandler.sendEmptyMessage(STOP_LOADING_DIALOG);
            }

            // No item needs no action here.
            @Override
            public void onNoItem() {
            }
        };
    }

    private void initComponent() {
        ((TextView)findViewById(R.id.purchase_title_text)).setText(getString(R.string.LN_CASH_MY_CASH));
        ((TextView)findViewById(R.id.purchase_comment_text)).setText(getString(R.string.LN_CASH_PURCHASE_COMMET));

        findViewById(R.id.token_purchase_btn1).setOnClickListener(onClickListener);
        findViewById(R.id.token_purchase_btn2).setOnClickListener(onClickListener);
        findViewById(R.id.token_purchase_btn3).setOnClickListener(onClickListener);
        findViewById(R.id.token_purchase_btn4).setOnClickListener(onClickListener);
        findViewById(R.id.token_purchase_btn5).setOnClickListener(onClickListener);
        findViewById(R.id.token_purchase_btn6).setOnClickListener(onClickListener);
        findViewById(R.id.purchase_title_back).setOnClickListener(onClickListener);

        mTokenView = findViewById(R.id.menu_token_count);
        ImageView imageView1 = findViewById(R.id.token_image1);
        ImageView imageView2 = findViewById(R.id.token_image2);
        ImageView imageView3 = findViewById(R.id.token_image3);
        ImageView imageView4 = findViewById(R.id.token_image4);
        ImageView imageView5 = findViewById(R.id.token_image5);
        ImageView imageView6 = findViewById(R.id.token_image6);

        Glide.with(this).load(R.drawable.coin_01_006).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView1);
        Glide.with(this).load(R.drawable.coin_02_006).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView2);
        Glide.with(this).load(R.drawable.coin_03_006).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView3);
        Glide.with(this).load(R.drawable.coin_04_006).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView4);
        Glide.with(this).load(R.drawable.coin_05_006).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView5);
        Glide.with(this).load(R.drawable.coin_06_006).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView6);

        // Price labels are filled only when the cache holds CASH_KEY_TOKEN_PRICE; otherwise they
        // keep their layout text.
        if (DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_TOKEN_PRICE)) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> price_info = (HashMap<String, String>) DataCash.getInstance().getAndRemove(DataCashKeys.CASH_KEY_TOKEN_PRICE);

            TextView price_view_1 = findViewById(R.id.token_count1);
            TextView price_view_2 = findViewById(R.id.token_count2);
            TextView price_view_3 = findViewById(R.id.token_count3);
            TextView price_view_4 = findViewById(R.id.token_count4);
            TextView price_view_5 = findViewById(R.id.token_count5);
            TextView price_view_6 = findViewById(R.id.token_count6);

            // The price map is keyed by the same SKU strings that buyItem uses.
            price_view_1.setText(price_info.get("argo500"));
            price_view_2.setText(price_info.get("argo1200"));
            price_view_3.setText(price_info.get("argo2500"));
            price_view_4.setText(price_info.get("argo6500"));
            price_view_5.setText(price_info.get("argo15000"));
            price_view_6.setText(price_info.get("argo35000"));

            try {
                // With the "###,###" pattern and default grouping, 35000 formats as "35,000".
                DecimalFormat decimalFormat = new DecimalFormat("###,###");

                // Token counts come from the SKU text by stripping non-digits: "argo1200" becomes
                // "1200", then 1200, then "1,200".
                int price1 = Integer.parseInt("argo500".replaceAll("[^0-9]", ""));
                int price2 = Integer.parseInt("argo1200".replaceAll("[^0-9]", ""));
                int price3 = Integer.parseInt("argo2500".replaceAll("[^0-9]", ""));
                int price4 = Integer.parseInt("argo6500".replaceAll("[^0-9]", ""));
                int price5 = Integer.parseInt("argo15000".replaceAll("[^0-9]", ""));
                int price6 = Integer.parseInt("argo35000".replaceAll("[^0-9]", ""));

                ((TextView)findViewById(R.id.token_desc1)).setText(decimalFormat.format(price1));
                ((TextView)findViewById(R.id.token_desc2)).setText(decimalFormat.format(price2));
                ((TextView)findViewById(R.id.token_desc3)).setText(decimalFormat.format(price3));
                ((TextView)findViewById(R.id.token_desc4)).setText(decimalFormat.format(price4));
                ((TextView)findViewById(R.id.token_desc5)).setText(decimalFormat.format(price5));
                ((TextView)findViewById(R.id.token_desc6)).setText(decimalFormat.format(price6));
            } catch (NumberFormatException numberFormatException) {
                 numberFormatException.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The balance is refreshed whether or not prices were cached.
        updateTokenView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mLoadingDialog is set in onCreate, so it is non-null here.
        if(mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // The helper is released once and nulled so a second release cannot happen.
        if(mInAppHelper != null) {
            mInAppHelper.onDestroy();
            mInAppHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper receives the billing result before the superclass does.
        mInAppHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 클릭 리스너
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.token_purchase_btn1: {
                    buyItem("argo500");
                    break;
                }
                case R.id.token_purchase_btn2: {
                    buyItem("argo1200");
                    break;
                }
                case R.id.token_purchase_btn3: {
                    buyItem("argo2500");
                    break;
                }
                case R.id.token_purchase_btn4: {
                    buyItem("argo6500");
                    break;
                }
                case R.id.token_purchase_btn5: {
                    buyItem("argo15000");
                    break;
                }
                case R.id.token_purchase_btn6: {
                    buyItem("argo35000");
                    break;
                }
                case R.id.purchase_title_back: {
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * inApp 결제를 위한 과정 시작
     * @param item
     */
    private void buyItem(String item) {
        // A false return from the helper means the purchase did not start, so the help dialog is
        // shown.
        if(!mInAppHelper.IAB01_buy_action(item)) {
            showHelpDialog();
        }
    }

    /**
     * 보유한 토큰 정보를 새로 업데이트함
     */
    private void updateTokenView() {
        // Posted to the UI thread so helper callbacks can call it from any thread.
        runOnUiThread(() -> {
            int token = Utils.getSharedPrefInt(getString(R.string.pref_remain_token));
            // A stored value of -1 is shown as 0.
            if (token == -1) {
                token = 0;
            }

            if (mTokenView != null) {
                String token_str = Utils.numberToDecimalFormat(token);
                mTokenView.setText(token_str);
            }
        });
    }

    /**
     * 서버로 결제 내용을 전송하고 확인처리함
     * @param purchase inApp 결제 정보
     */
    private void purchaseToken(Purchase purchase) {
        String itemId = purchase.getSku();

        // A null SKU shows the help dialog; a non-null SKU outside the six listed sends nothing.
        if (itemId != null) {
            switch (itemId) {
                case "argo500": {
                    // Each key is C followed by the pack's token count zero-padded to seven
                    // digits, e.g. argo500 becomes C0000500.
                    purchaseToken("C0000500", purchase);
                    break;
                }
                case "argo1200": {
                    purchaseToken("C0001200", purchase);
                    break;
                }
                case "argo2500": {
                    purchaseToken("C0002500", purchase);
                    break;
                }
                case "argo6500": {
                    purchaseToken("C0006500", purchase);
                    break;
                }
                case "argo15000": {
                    purchaseToken("C0015000", purchase);
                    break;
                }
                case "argo35000": {
                    purchaseToken("C0035000", purchase);
                    break;
                }
            }
        } else {
            runOnUiThread(()->showHelpDialog());
        }
    }

    private void purchaseToken(String key, Purchase purchase) {
        mInAppHelper.IAB03_api_server_purchase(this, key, purchase, null);
    }

    private void showHelpDialog() {
        // Skipped while finishing so no dialog opens on a closing window.
        if(isFinishing())
            return;

        // The loading dialog is stopped first so the help message is not hidden behind it.
        mHandler.sendEmptyMessage(STOP_LOADING_DIALOG);

        // The issue text and help email are joined on separate lines in one message.
        String msg = getString(R.string.LN_CASH_ISSUE) + "\n" + getString(R.string.help_email);
        AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseActivity.this);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.LN_CONFIRM), (dialogInterface, i) -> {
        });
        builder.setMessage(msg);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
