/*
 * Stand-in for Google Play Billing's BillingClientImpl (the store is not rebuilt here). It lists the
 * six products the app's SKUs name, with prices; a purchase answers unpaid (response 6, nothing is
 * bought) unless a test's own call, setNextPurchasePaid, has named an order id for the next purchase.
 * A paid purchase stays owned (and is returned by the purchase query) until it is consumed.
 * Results reach the listeners on the main thread, as the real client delivers them.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.emoji2.text.f_2;
import androidx.emoji2.text.o_2;

import app.bridge.TaggedAdapter;

import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import purchaseflow.PurchaseFlowParams;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ViewUpdater extends StoreClient {
    private static final String TAG = "BillingStandIn";

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;
    public static final int ITEM_NOT_OWNED = 8;
    public static final int SERVICE_DISCONNECTED = -1;

    /** The store's products: id, token count in the name, price (micros, USD). */
    private static final Object[][] CATALOG = {
            {"argo500", 4990000L},
            {"argo1200", 9990000L},
            {"argo2500", 19990000L},
            {"argo4500", 34990000L},
            {"argo6000", 44990000L},
            {"argo10000", 69990000L},
    };

    /** Purchases bought and not yet consumed, shared by every client of this process. */
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static String sNextPaidOrderId;

    private final Context mContext;
    private final ActivityDelayedRunnable mUpdateListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "billing-stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile boolean mReady;

    /**
     * The pending-purchase options and the builder are never read; only the context and listener
     * are kept.
     */
    public ViewUpdater(PendingPurchaseOptions pendingOptions, Context context, ActivityDelayedRunnable listener, f_2 builder) {
        mContext = context;
        mUpdateListener = listener;
    }

    public ViewUpdater(PendingPurchaseOptions pendingOptions, Context context, f_2 builder) {
        this(pendingOptions, context, null, builder);
    }

    /**
     * Test-only: the next purchase is paid under this store order id (null: unpaid again). Nothing in
     * the app calls this; the order still has to be confirmed at the server (ArgoServer.confirmStoreOrder)
     * for the receipt to be credited.
     */
    public static synchronized void setNextPurchasePaid(String storeOrderId) {
        sNextPaidOrderId = storeOrderId;
    }

    /** Test-only: forgets every owned purchase and any paid order set for the next purchase. */
    public static synchronized void resetStore() {
        sOwned.clear();
        sNextPaidOrderId = null;
    }

    /** Test-only: the purchases bought and not consumed. */
    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(sOwned);
    }

    public boolean isReady() {
        return mReady;
    }

    public Handler getTimeoutHandler() {
        return mMainHandler;
    }

    public ExecutorService getExecutor() {
        return mExecutor;
    }

    public EmojiSpec getConnectionResult() {
        return mReady ? new EmojiSpec(OK, "") : new EmojiSpec(SERVICE_DISCONNECTED, "Service disconnected.");
    }

    public void logFailure(int reason, int operation, EmojiSpec result) {
        Log.w(TAG, "failure reason=" + reason + " operation=" + operation + " " + result);
    }

    /**
     * Runs the task on the executor; if it has not finished after the timeout, it is cancelled and
     * onTimeout runs on the handler. Null when the task cannot be started.
     */
    public static Future runWithTimeout(Callable task, long timeoutMillis, final Runnable onTimeout, Handler handler, ExecutorService executor) {
        final Future future;
        try {
            future = executor.submit(task);
        } catch (Exception e) {
            Log.w(TAG, "task could not be started", e);
            return null;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
        }, timeoutMillis);
        return future;
    }

    /** queryPurchasesAsync's work: the owned purchases, delivered on the main thread. */
    public void queryPurchases(final PurchasesQueryListener listener) {
        final EmojiSpec result = getConnectionResult();
        final List<Purchase> owned = mReady ? getOwnedPurchases() : new ArrayList<Purchase>();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, owned);
            }
        });
    }

    @Override
    public void connect(final DialogActionListener listener) {
        // Setup always ends with OK on the main thread and sets mReady, unlike the library, whose
        // setup can fail when billing is unavailable on the device.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(new EmojiSpec(OK, ""));
            }
        });
    }

    @Override
    public void queryProducts(TaggedAdapter queryParams, final JobCallback listener) {
        if (!mReady) {
            deliverProducts(listener, getConnectionResult(), new ArrayList<ProductInfo>());
            return;
        }
        List<ProductInfo> found = new ArrayList<>();
        // Only the ids are matched against CATALOG and each query's product type is never read,
        // unlike the library, which looks up products of the requested type.
        for (Object item : (List) queryParams.target) {
            String productId = ((ProductQuery) item).productId;
            for (Object[] row : CATALOG) {
                if (row[0].equals(productId)) {
                    try {
                        found.add(new ProductInfo(productJson((String) row[0], (Long) row[1])));
                    } catch (JSONException e) {
                        Log.w(TAG, "bad product " + productId, e);
                    }
                }
            }
        }
        deliverProducts(listener, new EmojiSpec(OK, ""), found);
    }

    private void deliverProducts(final JobCallback listener, final EmojiSpec result, final List<ProductInfo> products) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, new ProductListResult(products));
            }
        });
    }

    private String productJson(String productId, long priceMicros) throws JSONException {
        JSONObject offer = new JSONObject();
        offer.put("priceAmountMicros", priceMicros);
        offer.put("priceCurrencyCode", "USD");
        // Prices are always USD, so 4990000 micros shows as $4.99, where the library gives the
        // price in the user's store currency.
        offer.put("formattedPrice", String.format(java.util.Locale.US, "$%.2f", priceMicros / 1000000d));
        offer.put("offerIdToken", "offer-" + productId);
        JSONObject json = new JSONObject();
        json.put("productId", productId);
        json.put("type", "inapp");
        // Title and name come from the id's digits, so argo1200 gives 1200 tokens, rather than the
        // titles the store holds for each product.
        json.put("title", productId.replaceAll("[^0-9]", "") + " tokens");
        json.put("name", productId.replaceAll("[^0-9]", "") + " tokens");
        json.put("packageName", mContext != null ? mContext.getPackageName() : "");
        json.put("oneTimePurchaseOfferDetails", offer);
        return json.toString();
    }

    @Override
    public EmojiSpec launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        if (!mReady) {
            return getConnectionResult();
        }
        String productId = ((AuthCompleteListener) params.productParamsList.get(0)).productDetails.productId;
        String orderId;
        synchronized (ViewUpdater.class) {
            orderId = sNextPaidOrderId;
            sNextPaidOrderId = null;
        }
        final EmojiSpec result;
        final List<Purchase> purchases;
        if (orderId == null) {
            // 결제 수단이 없으므로 결제되지 않음.
            result = new EmojiSpec(ERROR, "Payment not completed: this store stand-in takes no payment.");
            purchases = null;
        } else {
            // No purchase screen is shown and the activity only supplies the package name, unlike
            // the library, which opens the store's purchase dialog.
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", orderId);
                json.put("packageName", activity.getPackageName());
                json.put("productIds", new JSONArray().put(productId));
                json.put("purchaseTime", System.currentTimeMillis());
                // Raw state 0 is what Purchase.c() maps to 1, purchased.
                json.put("purchaseState", 0);
                json.put("purchaseToken", UUID.randomUUID().toString());
                json.put("quantity", 1);
                json.put("acknowledged", false);
                // The signature is empty, while purchases from the store carry one signed over
                // this JSON.
                Purchase purchase = new Purchase(json.toString(), "");
                synchronized (ViewUpdater.class) {
                    sOwned.add(purchase);
                }
                purchases = new ArrayList<>();
                purchases.add(purchase);
                result = new EmojiSpec(OK, "");
            } catch (JSONException e) {
                return new EmojiSpec(ERROR, e.toString());
            }
        }
        if (mUpdateListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUpdateListener.onPurchasesUpdated(result, purchases);
                }
            });
        }
        return new EmojiSpec(OK, "");
    }

    @Override
    public void consume(final ConsumeListener listener, o_2 consumeParams) {
        final String token = consumeParams.a;
        Purchase consumed = null;
        synchronized (ViewUpdater.class) {
            for (Purchase p : sOwned) {
                if (token != null && token.equals(p.c.optString("purchaseToken"))) {
                    consumed = p;
                }
            }
            if (consumed != null) {
                sOwned.remove(consumed);
            }
        }
        final EmojiSpec result = !mReady ? getConnectionResult()
                : consumed != null ? new EmojiSpec(OK, "") : new EmojiSpec(ITEM_NOT_OWNED, "Item not owned.");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    @Override
    public void disconnect() {
        mReady = false;
        mExecutor.shutdown();
    }
}
