/*
 * Sells the six token packs on one screen and keeps the token balance shown on it up to date.
 * onCreate shows a loading dialog and creates a PurchaseCallback, the billing object. Its
 * onUpdateUI hook sets the layout and wires the views through initComponent. Its other hooks
 * report success, consumption and errors through mHandler messages 101 and 102 and through
 * showHelpDialog. Each pack button and the back button share one PurchaseClickListener type, keyed
 * by an int tag. onDestroy ends the billing connection and pairs the SanctionCenter opened call
 * with a closed call.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Manager.SanctionCenter;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.Billing.MyBillingImpl;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;

import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import billing.EmojiSpec;
import billing.ProductInfo;

/**
 * Tied to a main looper Handler and to a billing connection, both of which onDestroy must clean
 * up, so the order in onDestroy matters.
 */
public class PurchaseActivity extends BaseActivity {

    private final String TAG = "PurchaseActivity" ;
    /**
     * Holds the PurchaseCallback built in onCreate; buyItem and onDestroy reach billing only
     * through this field.
     */
    private MyBillingImpl mMyBillingImpl;
    /**
     * Stays null until initComponent runs, so showRemainingTokens skips the text update before the
     * layout exists.
     */
    private TextView mTokenView;
    LoadingDialog mLoadingDialog;

    //region LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        isMainSubActivity = true;
        super.onCreate(savedInstanceState);

        // The base onCreate may already have finished the activity; returning here skips the
        // loading dialog and the billing setup.
        if(isFinishing()){
            return;
        }

        // Paired with onPurchaseScreenClosed in onDestroy.
        SanctionCenter.get().onPurchaseScreenOpened(PurchaseActivity.this);

        mLoadingDialog = new LoadingDialog(PurchaseActivity.this);
        // Stays up until applyUpdatedUi or a 102 message dismisses it, covering the wait for
        // product data.
        mLoadingDialog.show();

        // 구매아이템 정보 가져오기
        mMyBillingImpl = new PurchaseCallback(PurchaseActivity.this) {
            @Override
            public void onUpdateUI() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyUpdatedUi();
                    }
                });
            }

            @Override
            public void onConsumeDone() {
                updateTokenView();
                // 2031 is returned to the caller as the activity result once a consume has
                // finished.
                setResult(2031);
                // Message 102 dismisses the loading dialog that message 101 showed on purchase
                // success.
                mHandler.sendEmptyMessage(102);
            }

            @Override
            public void onPurchaseSuccess() {
                // Message 101 shows the loading dialog again if it is not already up, so the
                // screen stays covered after a purchase succeeds.
                mHandler.sendEmptyMessage(101);
            }

            @Override
            public void onNoItem() {

            }

            @Override
            public void onError(EmojiSpec result) {
                if(!isFinishing()) {
                    // For example, responseCode 3 shows the low-version toast and closes the
                    // screen, 1 does nothing, and 2 or any other value opens the help dialog on
                    // the UI thread. Nothing happens at all once the activity is finishing.
                    int resCode = result.responseCode;
                    // code 3 closes the screen with a version notice, code 1 shows no help dialog
                    if (resCode == 3) {
                        Utils.showSimpleToast(PurchaseActivity.this, getString(R.string.LN_LOGIN_LOWVERSION));
                        PurchaseActivity.this.finish();
                    }
                    else if (resCode != 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onErrorShowHelp();
                            }
                        });
                    }
                }
            }

            @Override
            public void onConsumeError(EmojiSpec result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onConsumeErrorShowHelp();
                    }
                });
            }

            @Override
            void applyUpdatedUi() {
                // The layout must be set before initComponent, whose findViewById calls would
                // otherwise find no views.
                setContentView(R.layout.activity_purchase);
                CustomLog.d(TAG, "update Ui , is Destroyed : " + isDestroyed());
                // The callback can arrive after the activity is torn down; wiring views and
                // dismissing the dialog are skipped in that case.
                if (!isDestroyed()) {
                    initComponent();
                    // 다이얼로그 닫기.
                    if (mLoadingDialog.isShowing())
                        mLoadingDialog.dismiss();
                }
            }

            @Override
            void onErrorShowHelp() {
                showHelpDialog();
            }

            @Override
            void onConsumeErrorShowHelp() {
                showHelpDialog();
            }
        };
    }

    /**
     * Bound to the main looper, so sendEmptyMessage from any thread runs handleMessage on the UI
     * thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Drops every message once the activity is finishing or destroyed, so no dialog is
            // shown or dismissed after the screen starts going away.
            if(isFinishing() || isDestroyed()){
                return;
            }

            super.handleMessage(msg);
            switch (msg.what){
                case 101 : {
                    if (mLoadingDialog != null && !mLoadingDialog.isShowing())
                        mLoadingDialog.show();
                    break;
                }
                case 102 : {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing())
                        mLoadingDialog.dismiss();
                    break;
                }
            }
        }
    };

    @Override
    public void onBackPressedCompat() {
        finish();
    }
    //endregion

    //region Init
    final void initComponent(){
        // With isGuroja set, the title gets its own text, and the block at the GIF section skips
        // all coin animations.
        if (ArgoConstants.isGuroja)
            ((TextView) findViewById(R.id.purchase_title_text)).setText(getString(R.string.LN_CASH_PURCHASE));
        ((TextView) findViewById(R.id.purchase_my_cash_text)).setText(getString(R.string.LN_CASH_MY_CASH));
        ((TextView) findViewById(R.id.purchase_comment_text)).setText(getString(R.string.LN_CASH_PURCHASE_COMMET));

        // Tags 0 to 5 map in order to argo500, argo1200, argo2500, argo4500, argo6000 and
        // argo10000, and tag 6 maps to the back button. The order must match the switch in
        // PurchaseClickListener.
        findViewById(R.id.token_purchase_btn1).setOnClickListener(new PurchaseClickListener(this, 0));
        findViewById(R.id.token_purchase_btn2).setOnClickListener(new PurchaseClickListener(this, 1));
        findViewById(R.id.token_purchase_btn3).setOnClickListener(new PurchaseClickListener(this, 2));
        findViewById(R.id.token_purchase_btn4).setOnClickListener(new PurchaseClickListener(this, 3));
        findViewById(R.id.token_purchase_btn5).setOnClickListener(new PurchaseClickListener(this, 4));
        findViewById(R.id.token_purchase_btn6).setOnClickListener(new PurchaseClickListener(this, 5));

        findViewById(R.id.purchase_title_back).setOnClickListener(new PurchaseClickListener(this, 6));

        mTokenView = (TextView) findViewById(R.id.menu_token_count);

        ImageView imageView1 = (ImageView)findViewById(R.id.token_image1);
        ImageView imageView2 = (ImageView)findViewById(R.id.token_image2);
        ImageView imageView3 = (ImageView)findViewById(R.id.token_image3);
        ImageView imageView4 = (ImageView)findViewById(R.id.token_image4);
        ImageView imageView5 = (ImageView)findViewById(R.id.token_image5);
        ImageView imageView6 = (ImageView)findViewById(R.id.token_image6);

        if (!ArgoConstants.isGuroja) {
            // DiskCacheStrategy.SOURCE makes Glide keep the decoded source data in its disk cache,
            // so the GIF is not re-read from resources on each load.
            GifTypeRequest<Integer> request1 = Glide.with(PurchaseActivity.this).load(R.drawable.coin_01_006).asGif();
            request1.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request1.into(imageView1);
            GifTypeRequest<Integer> request2 = Glide.with(PurchaseActivity.this).load(R.drawable.coin_02_006).asGif();
            request2.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request2.into(imageView2);
            GifTypeRequest<Integer> request3 = Glide.with(PurchaseActivity.this).load(R.drawable.coin_03_006).asGif();
            request3.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request3.into(imageView3);
            GifTypeRequest<Integer> request4 = Glide.with(PurchaseActivity.this).load(R.drawable.coin_04_006).asGif();
            request4.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request4.into(imageView4);
            GifTypeRequest<Integer> request5 = Glide.with(PurchaseActivity.this).load(R.drawable.coin_05_006).asGif();
            request5.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request5.into(imageView5);
            GifTypeRequest<Integer> request6 = Glide.with(PurchaseActivity.this).load(R.drawable.coin_06_006).asGif();
            request6.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request6.into(imageView6);
        }

        // Prices and pack sizes are filled only when the product map was cached earlier. Otherwise
        // those labels keep whatever the layout shows.
        if(DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_TOKEN_PRICE)){
            // The map is keyed by SKU string; the unchecked cast assumes every value stored under
            // this key is a HashMap of ProductInfo.
            HashMap<String, ProductInfo> token_sku_map = (HashMap<String, ProductInfo>) DataCash.getInstance().getAndRemove(DataCashKeys.CASH_KEY_TOKEN_PRICE);

            // Each SKU is checked on its own, so a product missing from the map leaves only its
            // own price label unchanged.
            if(token_sku_map.get("argo500") != null) {
                ((TextView) findViewById(R.id.token_count1)).setText(MyBillingImpl.getFormattedPrice(token_sku_map.get("argo500")));
            }
            if(token_sku_map.get("argo1200") != null) {
                ((TextView) findViewById(R.id.token_count2)).setText(MyBillingImpl.getFormattedPrice(token_sku_map.get("argo1200")));
            }
            if(token_sku_map.get("argo2500") != null) {
                ((TextView) findViewById(R.id.token_count3)).setText(MyBillingImpl.getFormattedPrice(token_sku_map.get("argo2500")));
            }
            if(token_sku_map.get("argo4500") != null) {
                ((TextView) findViewById(R.id.token_count4)).setText(MyBillingImpl.getFormattedPrice(token_sku_map.get("argo4500")));
            }
            if(token_sku_map.get("argo6000") != null) {
                ((TextView) findViewById(R.id.token_count5)).setText(MyBillingImpl.getFormattedPrice(token_sku_map.get("argo6000")));
            }
            if(token_sku_map.get("argo10000") != null) {
                ((TextView) findViewById(R.id.token_count6)).setText(MyBillingImpl.getFormattedPrice(token_sku_map.get("argo10000")));
            }

            DecimalFormat df = null;
            try {
                df = new DecimalFormat("###,###");
                // The amount shown under each pack comes from the digits in its SKU. For example,
                // "argo1200" strips to "1200", parses to 1200 and formats with ###,### as "1,200".
                int diff1 = Integer.parseInt("argo500".replaceAll("[^0-9]", ""));
                int diff2 = Integer.parseInt("argo1200".replaceAll("[^0-9]", ""));
                int diff3 = Integer.parseInt("argo2500".replaceAll("[^0-9]", ""));
                int diff4 = Integer.parseInt("argo4500".replaceAll("[^0-9]", ""));
                int diff5 = Integer.parseInt("argo6000".replaceAll("[^0-9]", ""));
                int diff6 = Integer.parseInt("argo10000".replaceAll("[^0-9]", ""));

                ((TextView) findViewById(R.id.token_desc1)).setText(df.format(diff1));
                ((TextView) findViewById(R.id.token_desc2)).setText(df.format(diff2));
                ((TextView) findViewById(R.id.token_desc3)).setText(df.format(diff3));
                ((TextView) findViewById(R.id.token_desc4)).setText(df.format(diff4));
                ((TextView) findViewById(R.id.token_desc5)).setText(df.format(diff5));
                ((TextView) findViewById(R.id.token_desc6)).setText(df.format(diff6));
            }
            catch (NumberFormatException e){
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Runs whether or not the price map was cached, so the balance always shows once the
        // layout is wired.
        updateTokenView();
    }
    //endregion

    //region Useful
    private void buyArgo500(View view){
        buyItem("argo500");
    }
    private void buyArgo1200(View view){
        buyItem("argo1200");
    }
    private void buyArgo2500(View view){
        buyItem("argo2500");
    }
    private void buyArgo4500(View view){
        buyItem("argo4500");
    }
    private void buyArgo6000(View view){
        buyItem("argo6000");
    }
    private void buyArgo10000(View view){
        buyItem("argo10000");
    }
    private void buyItem(String itemSKU){
        // A false return from IAB00_action_buy means the purchase flow did not start, and the help
        // dialog is shown at once.
        if(!mMyBillingImpl.IAB00_action_buy(itemSKU)){
            showHelpDialog();
        }
    }

    private void closeScreen(View view){
        finish();
    }

    /**
     * Finishes the screen whichever button or index is passed.
     */
    void closeOnHelpDismiss(DialogInterface dialog, int which){
        finish();
    }

    void showRemainingTokens(){
        // A stored value of -1 is shown as 0; any other value, including other negatives, is
        // formatted as is.
        int tokensCount = Utils.getSharedPrefInt(getString(R.string.pref_remain_token));
        tokensCount = (tokensCount == -1) ? 0 : tokensCount ;
        if(mTokenView != null) {
            String currency = Utils.numberToDecimalFormat(tokensCount);
            mTokenView.setText(currency);
        }
    }

    /**
     * Safe to call from any of the error paths. It first sends 102 so the loading dialog does not
     * sit under the help dialog.
     */
    final void showHelpDialog() {
        if(isFinishing() || isDestroyed()){
            return;
        }

        // The dismiss goes through mHandler, so it runs on the main looper even when called from a
        // billing thread.
        mHandler.sendEmptyMessage(102);
        String msg = getString(R.string.LN_CASH_ISSUE) +
                "\n" +
                getString(R.string.help_email);

        AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseActivity.this);
        // not cancelable
        builder.setCancelable(false);
        // The dialog cannot be cancelled, so this button, routed with selector 6, is its only way
        // out.
        builder.setPositiveButton(getString(R.string.LN_CONFIRM), new DialogClickRouter(6, PurchaseActivity.this));
        // dialog message
        builder.setMessage(msg);
        builder.create().show();
    }
    //endregion

    //region CallBack
    private class PurchaseClickListener implements View.OnClickListener {
        /**
         * The tag is fixed at construction. A tag outside 0 to 6 makes onClick do nothing.
         */
        private PurchaseActivity mActivity;
        private int mTag;

        PurchaseClickListener(PurchaseActivity activity, int tag){
            mActivity = activity;
            mTag = tag;
        }

        @Override
        public void onClick(View view) {
            switch (mTag){
                case 0:
                    mActivity.buyArgo500(view);
                    break;
                case 1:
                    mActivity.buyArgo1200(view);
                    break;
                case 2:
                    mActivity.buyArgo2500(view);
                    break;
                case 3:
                    mActivity.buyArgo4500(view);
                    break;
                case 4:
                    mActivity.buyArgo6000(view);
                    break;
                case 5:
                    mActivity.buyArgo10000(view);
                    break;
                case 6:
                    mActivity.closeScreen(view);
                    break;
            }
        }
    }

    /**
     * The billing callbacks of this screen; PurchaseRunnable runs their UI steps by selector.
     */
    abstract static class PurchaseCallback extends MyBillingImpl {
        PurchaseCallback(PurchaseActivity activity) {
            // Hands the activity to MyBillingImpl, which the billing flow in IAB00_action_buy and
            // endConnection runs through.
            super(activity);
        }

        abstract void applyUpdatedUi();

        abstract void onErrorShowHelp();

        abstract void onConsumeErrorShowHelp();

        static void applyUpdatedUi(PurchaseCallback callback) {
            callback.applyUpdatedUi();
        }

        static void onErrorShowHelp(PurchaseCallback callback) {
            callback.onErrorShowHelp();
        }

        static void onConsumeErrorShowHelp(PurchaseCallback callback) {
            callback.onConsumeErrorShowHelp();
        }
    }

    // Entry points of PurchaseClickListener, DialogClickRouter (6) and DeferredActionRunnable (12).
    static void onBuy500Clicked(PurchaseActivity activity, View view) {
        activity.buyArgo500(view);
    }

    static void onBuy1200Clicked(PurchaseActivity activity, View view) {
        activity.buyArgo1200(view);
    }

    static void onBuy2500Clicked(PurchaseActivity activity, View view) {
        activity.buyArgo2500(view);
    }

    static void onBuy4500Clicked(PurchaseActivity activity, View view) {
        activity.buyArgo4500(view);
    }

    static void onBuy6000Clicked(PurchaseActivity activity, View view) {
        activity.buyArgo6000(view);
    }

    static void onBuy10000Clicked(PurchaseActivity activity, View view) {
        activity.buyArgo10000(view);
    }

    static void onBackClicked(PurchaseActivity activity, View view) {
        activity.closeScreen(view);
    }

    /**
     * Passes dialog and which through unchanged, though closeOnHelpDismiss finishes the screen
     * without reading either.
     */
    static void onPurchaseDialogClick(PurchaseActivity activity, DialogInterface dialog, int which) {
        activity.closeOnHelpDismiss(dialog, which);
    }

    static void refreshTokenText(PurchaseActivity activity) {
        activity.showRemainingTokens();
    }

    /**
     * runOnUiThread runs the runnable at once when called on the UI thread and posts it otherwise,
     * so onConsumeDone can call this from a billing thread.
     */
    final void updateTokenView() {
        runOnUiThread(new DeferredActionRunnable(12, this));
    }
    //endregion

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy while its window still exists.
        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();

        // Null when onCreate returned early because the activity was already finishing.
        if (mMyBillingImpl != null)
            mMyBillingImpl.endConnection();

        // Notifies SanctionCenter before super.onDestroy, mirroring the opened call in onCreate.
        SanctionCenter.get().onPurchaseScreenClosed(PurchaseActivity.this);

        super.onDestroy();
    }
}
