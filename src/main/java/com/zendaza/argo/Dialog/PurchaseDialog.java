/*
 * Full-screen token shop that lists six token packs with their store prices and the user's
 * remaining tokens, and starts a purchase through MyBillingImpl when a pack is tapped. onCreate
 * registers the screen with SanctionCenter, shows a loading dialog and creates the billing object.
 * The billing callbacks then drive the UI. onUpdateUI runs initComponent, which wires the buttons
 * and fills the prices. Purchase success shows the loader, consumption refreshes the count and
 * hides the loader, and errors show a help alert. dismiss ends the billing connection and reports
 * the close to SanctionCenter.
 */
package com.zendaza.argo.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseDialog;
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

public class PurchaseDialog extends BaseDialog {

    Context mContext;
    LoadingDialog mLoadingDialog;
    /**
     * Created in onCreate and null before that, which is why dismiss checks it before ending the
     * connection.
     */
    private MyBillingImpl mMyBillingImpl;

    private TextView mTokenView;

    private final String TAG = "PurchaseDialog";
    /**
     * These are the message what-values for mHandler: one shows the loading dialog and the other
     * hides it.
     */
    private final int START_LOADING_DIALOG = 0x65;
    private final int STOP_LOADING_DIALOG = 0x66;

    /**
     * Bound to the main Looper, so messages sent from any callback thread touch the loading dialog
     * on the UI thread. Both cases check isShowing, so repeated messages have no effect.
     */
    @SuppressLint("HandlerLeak")
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_LOADING_DIALOG :
                    if ( mLoadingDialog != null && !mLoadingDialog.isShowing() ) {
                        mLoadingDialog.show();
                    }
                    break;
                case STOP_LOADING_DIALOG :
                    if ( mLoadingDialog != null && mLoadingDialog.isShowing() ) {
                        mLoadingDialog.dismiss();
                    }
                    break;
            }

        }
    };

    /**
     * consructor
     *
     * @param context Context
     */
    public PurchaseDialog(Context context){
        super(context);
        mContext = context;

        setContentView(R.layout.dialog_purchase);
        setCancelable(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * A false return means the billing call did not go ahead, and the help alert is shown instead.
     * On a true return the billing callbacks handle the rest.
     */
    private void buyItem(String productId) {
        boolean ret = mMyBillingImpl.IAB00_action_buy(productId);
        if(!ret) {

            showHelpDialog();
        }
    }

    /*
     * init component
     */
    final void initComponent() {

        // When the isGuroja flag is set, the title switches to the cash-purchase string and the
        // animated coin images below are skipped.
        if(ArgoConstants.isGuroja) {
            TextView tv = (TextView) findViewById(R.id.purchase_title_text);
            tv.setText(mContext.getString(R.string.LN_CASH_PURCHASE));
        }

        // my cash
        ((TextView)findViewById(R.id.purchase_my_cash_text)).setText(mContext.getString(R.string.LN_CASH_MY_CASH));

        findViewById(R.id.purchase_bottom_line).setVisibility(View.GONE);

        // The six buttons map in order to product ids argo500 through argo10000.
        findViewById(R.id.token_purchase_btn1).setOnClickListener(view -> onBuyArgo500Clicked(view));
        findViewById(R.id.token_purchase_btn2).setOnClickListener(view -> onBuyArgo1200Clicked(view));
        findViewById(R.id.token_purchase_btn3).setOnClickListener(view -> onBuyArgo2500Clicked(view));
        findViewById(R.id.token_purchase_btn4).setOnClickListener(view -> onBuyArgo4500Clicked(view));
        findViewById(R.id.token_purchase_btn5).setOnClickListener(view -> onBuyArgo6000Clicked(view));
        findViewById(R.id.token_purchase_btn6).setOnClickListener(view -> onBuyArgo10000Clicked(view));

        findViewById(R.id.purchase_title_back).setOnClickListener(view -> onBackClicked(view));

        mTokenView = findViewById(R.id.menu_token_count);

        // download images using glide library
        ImageView iv1 = (ImageView) findViewById(R.id.token_image1);
        ImageView iv2 = (ImageView) findViewById(R.id.token_image2);
        ImageView iv3 = (ImageView) findViewById(R.id.token_image3);
        ImageView iv4 = (ImageView) findViewById(R.id.token_image4);
        ImageView iv5 = (ImageView) findViewById(R.id.token_image5);
        ImageView iv6 = (ImageView) findViewById(R.id.token_image6);

        if(!ArgoConstants.isGuroja) {

            // Each pack image is an animated GIF from resources, cached on disk with
            // DiskCacheStrategy.SOURCE.
            GifTypeRequest<Integer> request1 = Glide.with(mContext).load(R.drawable.coin_01_006).asGif();
            request1.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request1.into(iv1);

            GifTypeRequest<Integer> request2 = Glide.with(mContext).load(R.drawable.coin_02_006).asGif();
            request2.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request2.into(iv2);

            GifTypeRequest<Integer> request3 = Glide.with(mContext).load(R.drawable.coin_03_006).asGif();
            request3.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request3.into(iv3);

            GifTypeRequest<Integer> request4 = Glide.with(mContext).load(R.drawable.coin_04_006).asGif();
            request4.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request4.into(iv4);

            GifTypeRequest<Integer> request5 = Glide.with(mContext).load(R.drawable.coin_05_006).asGif();
            request5.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request5.into(iv5);

            GifTypeRequest<Integer> request6 = Glide.with(mContext).load(R.drawable.coin_06_006).asGif();
            request6.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request6.into(iv6);
        }

        // set the price of the item.
        DataCash dc = DataCash.getInstance();
        // Prices come from DataCash as a map keyed by product id. getAndRemove takes the map out,
        // so a later initComponent run finds nothing and leaves the prices already shown. A pack
        // missing from the map keeps its layout text.
        if(dc.isDataInserted(DataCashKeys.CASH_KEY_TOKEN_PRICE)){
            HashMap<String, ProductInfo> hm = (HashMap<String, ProductInfo>) DataCash.getInstance().getAndRemove(DataCashKeys.CASH_KEY_TOKEN_PRICE);
            if(hm.get("argo500") != null) {
                ((TextView) findViewById(R.id.token_count1)).setText(MyBillingImpl.getFormattedPrice(hm.get("argo500")));
            }
            if(hm.get("argo1200") != null) {
                ((TextView) findViewById(R.id.token_count2)).setText(MyBillingImpl.getFormattedPrice(hm.get("argo1200")));
            }
            if(hm.get("argo2500") != null) {
                ((TextView) findViewById(R.id.token_count3)).setText(MyBillingImpl.getFormattedPrice(hm.get("argo2500")));
            }
            if(hm.get("argo4500") != null) {
                ((TextView) findViewById(R.id.token_count4)).setText(MyBillingImpl.getFormattedPrice(hm.get("argo4500")));
            }
            if(hm.get("argo6000") != null) {
                ((TextView) findViewById(R.id.token_count5)).setText(MyBillingImpl.getFormattedPrice(hm.get("argo6000")));
            }
            if(hm.get("argo10000") != null) {
                ((TextView) findViewById(R.id.token_count6)).setText(MyBillingImpl.getFormattedPrice(hm.get("argo10000")));
            }

            try {
                DecimalFormat formatter = new DecimalFormat("###,###");

                // Token amounts come from the product ids by stripping every non-digit. For
                // example, "argo4500" becomes 4500, which the ###,### pattern shows as 4,500, with
                // the grouping separator taken from the default locale.
                int itemId1CashRawData = Integer.parseInt("argo500".replaceAll("[^0-9]", ""));
                int itemId2CashRawData = Integer.parseInt("argo1200".replaceAll("[^0-9]", ""));
                int itemId3CashRawData = Integer.parseInt("argo2500".replaceAll("[^0-9]", ""));
                int itemId4CashRawData = Integer.parseInt("argo4500".replaceAll("[^0-9]", ""));
                int itemId5CashRawData = Integer.parseInt("argo6000".replaceAll("[^0-9]", ""));
                int itemId6CashRawData = Integer.parseInt("argo10000".replaceAll("[^0-9]", ""));

                ((TextView)findViewById(R.id.token_desc1)).setText(formatter.format(itemId1CashRawData));
                ((TextView)findViewById(R.id.token_desc2)).setText(formatter.format(itemId2CashRawData));
                ((TextView)findViewById(R.id.token_desc3)).setText(formatter.format(itemId3CashRawData));
                ((TextView)findViewById(R.id.token_desc4)).setText(formatter.format(itemId4CashRawData));
                ((TextView)findViewById(R.id.token_desc5)).setText(formatter.format(itemId5CashRawData));
                ((TextView)findViewById(R.id.token_desc6)).setText(formatter.format(itemId6CashRawData));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every initComponent call, whether or not prices were found.
        updateTokenView();
    }

    private void onBuyArgo500Clicked(View view) {
        buyItem("argo500");
    }

    private void onBuyArgo1200Clicked(View view) {
        buyItem("argo1200");
    }

    private void onBuyArgo2500Clicked(View view) {
        buyItem("argo2500");
    }

    private void onBuyArgo4500Clicked(View view) {
        buyItem("argo4500");
    }

    private void onBuyArgo6000Clicked(View view) {
        buyItem("argo6000");
    }


    private void onBuyArgo10000Clicked(View view) {
        buyItem("argo10000");
    }

    /**
     * Also closes the loading dialog, a separate window created in onCreate, so this path expects
     * onCreate to have run.
     */
    private void onBackClicked(View view) {
        mLoadingDialog.dismiss();
        dismiss();
    }

    /**
     * Shows the remaining token count in the token view.
     */
    /** DialogUiRunnable's UI task: the token count shown again. */
    static void runUiTask(PurchaseDialog dialog) {
        dialog.updateTokenViewText();
    }

    /**
     * A stored value of -1 is shown as 0, and any other value goes through
     * Utils.numberToDecimalFormat. The text is set only after initComponent has found the view.
     */
    private void updateTokenViewText() {
        int remain_token = Utils.getSharedPrefInt(mContext.getString(R.string.pref_remain_token));
        if(remain_token == -1)
            remain_token = 0;
        if(mTokenView != null) {
            String remainTokenText = Utils.numberToDecimalFormat(remain_token);
            mTokenView.setText(remainTokenText);
        }
    }

    final void showHelpDialog() {

        // Casts the context to Activity, so the dialog must be built with an Activity. Nothing is
        // shown while that Activity is finishing. The loader hide is queued before the alert is
        // built.
        if (!((Activity) mContext).isFinishing()) {
            mHandler.sendEmptyMessage(STOP_LOADING_DIALOG);
            String msg = mContext.getString(R.string.LN_CASH_ISSUE) + "\n" + mContext.getString(R.string.help_email);
            final AlertDialog.Builder dialog_with_ok = new AlertDialog.Builder(mContext);
            // Not cancelable before create.
            dialog_with_ok.setCancelable(false);
            // The confirm button's handler does nothing, so the button only closes the alert.
            dialog_with_ok.setPositiveButton(
                    mContext.getString(R.string.LN_CONFIRM),
                    (dialogInterface, id) -> onHelpDialogClicked(dialogInterface, id)
            );
            dialog_with_ok.setMessage(msg);
            dialog_with_ok.create().show();
        }
    }

    /*
     * token update view
     */
    final void updateTokenView() {
        ((Activity)mContext).runOnUiThread(() -> updateTokenViewText());
    }

    //=========================================================
    // !Dialog Callbacks
    //---------------------------------------------------------

    @Override
    public void dismiss() {
        // The billing connection ends before the window closes. SanctionCenter is told afterwards,
        // matching the opened call made in onCreate.
        if(mMyBillingImpl != null)
            mMyBillingImpl.endConnection();
        super.dismiss();
        SanctionCenter.get().onPurchaseScreenClosed(this);
    }

    @Override
    public void onBackPressed() {
        // Same effect as the back button: the loader closes, then dismiss runs with its billing
        // cleanup.
        mLoadingDialog.dismiss();
        dismiss();
    }


    // Entry points of PurchaseClickListener: kinds 0 to 5 buy the six packs, the rest close.
    static void onFirstButtonClick(PurchaseDialog dialog, View view) {
        dialog.onBuyArgo500Clicked(view);
    }

    static void onSecondButtonClick(PurchaseDialog dialog, View view) {
        dialog.onBuyArgo1200Clicked(view);
    }

    static void onThirdButtonClick(PurchaseDialog dialog, View view) {
        dialog.onBuyArgo2500Clicked(view);
    }

    static void onFourthButtonClick(PurchaseDialog dialog, View view) {
        dialog.onBuyArgo4500Clicked(view);
    }

    static void onFifthButtonClick(PurchaseDialog dialog, View view) {
        dialog.onBuyArgo6000Clicked(view);
    }

    static void onSixthButtonClick(PurchaseDialog dialog, View view) {
        dialog.onBuyArgo10000Clicked(view);
    }

    static void onSeventhButtonClick(PurchaseDialog dialog, View view) {
        dialog.onBackClicked(view);
    }

    // Entry point of DialogClickDispatcher (kind 2): the help dialog's confirm button.
    public static void onDialogButtonClick(DialogInterface dialogInterface, int id) {
        onHelpDialogClicked(dialogInterface, id);
    }

    private static void onHelpDialogClicked(DialogInterface dialogInterface, int id) {
        /* Do nothing. */
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is registered with SanctionCenter before the loader and billing object are
        // created.
        SanctionCenter sanctionCenter = SanctionCenter.get();
        sanctionCenter.onPurchaseScreenOpened(this, (Activity)mContext);

        // The loader stays up until onUpdateUI, onConsumeDone or the help alert hides it.
        mLoadingDialog = new LoadingDialog(mContext);
        mLoadingDialog.show();


        // The callbacks below do their UI work through runOnUiThread or mHandler, so it runs on
        // the main thread whichever thread calls back.
        mMyBillingImpl = new PurchaseDialogCallback(this) {
            @Override
            public void onNoItem() {

            }

            @Override
            public void onConsumeDone() {
                // The count is refreshed from shared preferences before the result code is set and
                // the loader is hidden.
                updateTokenView();
                //  구매 완료를 호출한 Activity에 알려줌
                ((Activity) (PurchaseDialog.this.mContext)).setResult(2031);
                //  구매창의 로딩창을 hide한다.
                mHandler.sendEmptyMessage(STOP_LOADING_DIALOG);
            }

            @Override
            public void onConsumeError(EmojiSpec errObj) {
                ((Activity)(PurchaseDialog.this.mContext)).runOnUiThread(() -> PurchaseDialog.this.showHelpDialog());
            }

            @Override
            public void onError(EmojiSpec errObj) {
                // Only an error whose responseCode is not 1 shows the help alert; a code of 1 is
                // passed over without any UI.
                if (errObj.responseCode != 1) {
                    ((Activity)(PurchaseDialog.this.mContext)).runOnUiThread(() -> PurchaseDialog.this.showHelpDialog());
                }
            }

            @Override
            public void onPurchaseSuccess() {
                // Shows the loader again until onConsumeDone hides it or an error brings up the
                // help alert.
                mHandler.sendEmptyMessage(START_LOADING_DIALOG);
            }

            @Override
            public void onUpdateUI() {
                ((Activity)(PurchaseDialog.this.mContext)).runOnUiThread(() -> {
                    CustomLog.d(TAG, "update Ui , isShowing : " + PurchaseDialog.this.isShowing());
                    // initComponent runs only while this dialog is still showing, so an update
                    // after dismiss leaves its views alone. Each run wires the same listeners
                    // again.
                    if (PurchaseDialog.this.isShowing()) {
                        initComponent();
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }
                });
            }
        };

    }
}
