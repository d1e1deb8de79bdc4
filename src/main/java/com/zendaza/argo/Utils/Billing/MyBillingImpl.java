/*
 * Sells one-time token packs through the store billing client and reports each purchase to the
 * app's API server before consuming it. A purchase moves through the E_BILLING_STEP values held in
 * a static field. It starts from idle, then reaches store purchase done, server purchase done and
 * consume done, and returns to idle through IAB05_reset_state. Every change goes through setStep,
 * which also tells SanctionCenter. The constructor connects the client, loads details for the six
 * SKUs into mProductDetailsMap and runs CheckResumePurchase to resend purchases the store still
 * holds. Resend results are kept in shared preferences so later checks can skip those orders, and
 * most steps post a PAYMENT event log to the server.
 */
package com.zendaza.argo.Utils.Billing;

import purchaseflow.PurchaseFlowParams;

import app.tasks.MultiTaskCallable;

import callbacks.UserSaveCallback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.emoji2.text.o_2;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.r_2;
import com.google.android.gms.internal.play_billing.v_2;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Manager.SanctionCenter;
import com.zendaza.argo.Model.TokenContent;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import app.version.ObjectHolder;
import app.bridge.TaggedAdapter;

import productparams.ProductParamsBuilder;
import productquery.ProductIdBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import billing.StoreClient;
import billing.ViewUpdater;
import billing.DialogActionListener;
import billing.AuthCompleteListener;
import billing.EmojiSpec;
import billing.JobCallback;
import billing.PendingPurchaseOptions;
import billing.OneTimeOffer;
import billing.ProductInfo;
import billing.ProductListResult;
import billing.ProductQuery;
import billing.PurchasesQueryListener;
import billing.UpgradeParams;
import billing.ActivityDelayedRunnable;
import billing.ImageLoader;

import org.json.JSONObject;

public abstract class MyBillingImpl {
	public static final String SKU_TOKEN_1 = "argo500";
	public static final String SKU_TOKEN_2 = "argo1200";
	public static final String SKU_TOKEN_3 = "argo2500";
	public static final String SKU_TOKEN_4 = "argo4500";
	public static final String SKU_TOKEN_5 = "argo6000";
	public static final String SKU_TOKEN_6 = "argo10000";

	/**
	 * Holds the six SKU constants in ascending order; initialize builds one product query per
	 * entry in this order.
	 */
	public static final ArrayList<String> SKU_TOKEN_ARRAY = new ArrayList<>();
	static {
		SKU_TOKEN_ARRAY.add(SKU_TOKEN_1);
		SKU_TOKEN_ARRAY.add(SKU_TOKEN_2);
		SKU_TOKEN_ARRAY.add(SKU_TOKEN_3);
		SKU_TOKEN_ARRAY.add(SKU_TOKEN_4);
		SKU_TOKEN_ARRAY.add(SKU_TOKEN_5);
		SKU_TOKEN_ARRAY.add(SKU_TOKEN_6);
	}
	/**
	 * Steps of one purchase, from the buy action through store purchase, server confirmation and
	 * consume; IAB05_reset_state returns to IAB_00 after a finish or failure.
	 */
	public enum E_BILLING_STEP {
		IAB_00_STATE_IDLE,
		IAB_01_STATE_BUY_ACTION,
		IAB_02_STATE_GOOGLE_PURCHASE_DONE,
		IAB_03_STATE_API_SERVER_PURCHASE_DONE,
		IAB_04_STATE_GOOGLE_CONSUME_DONE
	}
	/**
	 * Static, so every instance shares a single purchase state, and IAB00_action_buy refuses a new
	 * buy while any instance is past idle.
	 */
	public static E_BILLING_STEP IAB_CURRENT_STATE = E_BILLING_STEP.IAB_00_STATE_IDLE;

	private static final String PREF_RESEND_RECORDS = "billing_resend_records";

	private Timer paymentTimer = null;
	private StoreClient mBillingClient;
	/**
	 * Keyed by productId and filled only when the product details response arrives;
	 * IAB01_action_google_purchase ignores SKUs not yet in this map.
	 */
	public final HashMap<String, ProductInfo> mProductDetailsMap = new HashMap<>();
	private final Activity mActivity;

	public abstract void onUpdateUI();
	public abstract void onNoItem();
	public abstract void onPurchaseSuccess();
	public abstract void onError(EmojiSpec billingResult);
	public abstract void onConsumeError(EmojiSpec billingResult);
	public abstract void onConsumeDone();

	private final String TAG = "ARGO_BILLING";

	public MyBillingImpl(Activity mActivity) {
		logD("INIT");
		this.mActivity = mActivity;
		initialize();
	}

	/**
	 * Returns the last dot-separated part of the local class name, so "ui.MainActivity" gives
	 * "MainActivity"; used to tag every app log.
	 */
	private String getCurrentActivity() {
		if (mActivity != null) {
			String[] activityName = mActivity.getLocalClassName().split("\\.");
			return activityName[activityName.length-1];
		}
		return "Activity NULL Unknown";
	}

	/**
	 * Returns "" when either the product or its one-time offer is null, so callers can show the
	 * result without null checks.
	 */
	public static String getFormattedPrice(ProductInfo productDetail) {
		if (productDetail == null) {
			return "";
		}
		OneTimeOffer offers = productDetail.getOffer();
		return offers != null ? offers.formattedPrice : "";
	}

	/**
	 * Instance initializers run before the constructor body, so this listener already exists when
	 * the constructor calls initialize and hands it to the client.
	 */
	ActivityDelayedRunnable mPurchasesUpdatedListener = new ActivityDelayedRunnable() {
		@Override
		public void onPurchasesUpdated(EmojiSpec billingResult, List<Purchase> purchases) {
			sendAppLog("[1]PURCHASE_UPDATE_EVENT", "Receive Event from google");
			// A zero response code with a null or empty list also takes the error branch below.
			if (billingResult.responseCode == 0 && purchases != null && purchases.size() > 0) {
				logD("purchase Success, No consume");
				setStep(E_BILLING_STEP.IAB_02_STATE_GOOGLE_PURCHASE_DONE);
				// Called once for the whole batch, before any purchase is sent to the server.
				onPurchaseSuccess();
				for (Purchase temp : purchases) {
					String querySkuToken = (String) temp.b().get(0);
					String whereUseCode = skuToWhereUseCode(querySkuToken);
					// SKUs outside SKU_TOKEN_ARRAY map to "" and are skipped without a server
					// call; only entries whose c() is 1 are sent, with isRetry false.
					if (!whereUseCode.isEmpty()) {
						sendAppLog("[1]PURCHASE_UPDATE_EVENT", " state : " + temp.c() + " , " + temp.b().get(0) + ", getOrderId : " + temp.a());
						if(temp.c() == 1) {
							IAB03_action_api_server_purchase(whereUseCode, temp);
						}
					}
				}
			} else {
				logE("onPurchasesUpdated error... responseCode = "  + billingResult.responseCode + ", message = " + billingResult.debugMessage);
				sendAppLog("[1]PURCHASE_UPDATE_EVENT", " ERROR (responseCode = "  + billingResult.responseCode + ", message = " + billingResult.debugMessage + ")");
				IAB05_reset_state();
				onError(billingResult);
			}
		}
	};

	/**
	 * Asks the store for purchases it still holds and resends each one to the server as a retry.
	 * Orders whose earlier retry result is stored in the resend records are skipped.
	 */
	public void CheckResumePurchase() {
		sendAppLog("[0]RE_CHECK_PURCHASE", "START from " + getCurrentActivity());
		logD("CheckResumePurchase start");
		StoreClient billingClient = mBillingClient;
		PurchasesQueryListener listener = new PurchasesQueryListener() {
			@Override
			public void onQueryPurchasesResponse(EmojiSpec billingResult, List<Purchase> list) {
				if (list != null && !list.isEmpty()) {
					Map<String, PurchaseResendRules.Entry> records = loadResendRecords();
					long now = System.currentTimeMillis();
					int skipped = 0;
					int dispatched = 0;
					for (Purchase temp : list) {
						String querySkuToken = ((String) temp.b().get(0));
						// Only entries whose c() is 1 can be skipped; the others fall through to
						// the PENDING log below.
						if (temp.c() == 1 && PurchaseResendRules.shouldSkip(records, temp.a(), now)) {
							skipped++;
							continue;
						}
						if(temp.c() != 1){
							sendAppLog("[0]RE_CHECK_PURCHASE", "PurchaseState PENDING " + " (querySkuToken : " + querySkuToken + ", getOrderId : " + temp.a() + ")");
						} else {
							logD("CheckResumePurchase : " + IAB_CURRENT_STATE + ", querySkuToken : " + querySkuToken);
							String whereUseCode = skuToWhereUseCode(querySkuToken);
							if(!whereUseCode.isEmpty()){
								sendAppLog("[0]RE_CHECK_PURCHASE", "PurchaseState PURCHASED" + " (querySkuToken : " + querySkuToken + ", getOrderId : " + temp.a() + ")");
								IAB03_action_api_server_purchase(whereUseCode, temp, true);
								dispatched++;
							}
						}
					}
					// Example: with three purchases all skipped, dispatched is 0 and skipped
					// equals the list size, so the state resets and onNoItem fires. With two
					// skipped and one pending, neither callback fires.
					if (skipped > 0) {
						sendAppLog("[0]RE_CHECK_PURCHASE", "SKIP " + skipped + " (server already answered 409/406), sent " + dispatched);
						if (dispatched == 0 && skipped == list.size()) {
							IAB05_reset_state();
							onNoItem();
						}
					}
				}else{
					IAB05_reset_state();
					logD("CheckResumePurchase onNoItem");
					onNoItem();
					sendAppLog("[0]RE_CHECK_PURCHASE", "NO ITEM");
				}
			}
		};

		// The client is cast to ViewUpdater to reach its timeout helper, handler and executor.
		ViewUpdater clientImpl = (ViewUpdater) billingClient;

		// Runs the purchase query with a 30 second timeout; reports a failure when it cannot be started
		if (ViewUpdater.runWithTimeout(new MultiTaskCallable(clientImpl, listener), 30000L,
				new UserSaveCallback(28, clientImpl, listener),
				clientImpl.getTimeoutHandler(), clientImpl.getExecutor()) == null) {
			// A null result from runWithTimeout means the query was never started, so the listener
			// is called at once with the client's connection result.
			EmojiSpec fail = clientImpl.getConnectionResult();
			clientImpl.logFailure(25, 9, fail);
			listener.onQueryPurchasesResponse(fail, v_2.e);
		}
	}

	/**
	 * Returns false without doing anything unless the shared state is idle. It returns true once
	 * the request is handed on, even if IAB01 then stops because the SKU has no loaded details.
	 */
	public boolean IAB00_action_buy(final String skuToken) {
		if (IAB_CURRENT_STATE != E_BILLING_STEP.IAB_00_STATE_IDLE) {
			return false;
		}

		logD("IAB01_action_buy(" + skuToken + ")");

		IAB01_action_google_purchase(skuToken);
		return true;
	}

	/**
	 * Builds purchase flow parameters for a single product with its offer token, if one is
	 * present, and launches the store's purchase UI.
	 */
	public void IAB01_action_google_purchase(final String skuToken) {
		logD("IAB02_action_google_purchase(" + skuToken + ")");
		if (!mProductDetailsMap.containsKey(skuToken)) {
			logE("Not found SkuToken.. SkuToken name = " + skuToken);
			return;
		}

		// The step becomes BUY_ACTION only after the SKU is found in the map.
		setStep(E_BILLING_STEP.IAB_01_STATE_BUY_ACTION);
		ProductInfo productDetailsList = mProductDetailsMap.get(skuToken);
		if (productDetailsList == null) {
			logE("ProductDetails is null.. SkuToken name = " + skuToken);
			return;
		}

		ArrayList products = new ArrayList();
		ProductParamsBuilder paramsBuilder = new ProductParamsBuilder();

		paramsBuilder.productDetails = productDetailsList;
		if (productDetailsList.getOffer() != null) {
			String offerToken = productDetailsList.getOffer().offerToken;
			if (offerToken != null) {
				paramsBuilder.offerToken = offerToken;
			}
		}

		// Wraps the builder for the single product; the empty and null checks below guard this
		// one-element list.
		products.add(new AuthCompleteListener(paramsBuilder));

		ArrayList productDetailsParamsList =
				new ArrayList<>(products);

		boolean isEmpty = productDetailsParamsList.isEmpty();
		if (isEmpty) {
			throw new IllegalArgumentException("Details of the products must be provided.");
		}
		for (Object productParams : productDetailsParamsList) {
			if (productParams == null) {
				throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
			}
		}

		PurchaseFlowParams billingFlowParams = new PurchaseFlowParams();
		// True only when the product's JSON carries a non-empty "packageName".
		billingFlowParams.hasPackageName = !isEmpty
				&& !((AuthCompleteListener) productDetailsParamsList.get(0)).productDetails.json.optString("packageName").isEmpty();

		int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
		boolean hasNoExternalTransactionId = TextUtils.isEmpty(null);
		if (hasOldPurchase != 0 && !hasNoExternalTransactionId) {
			throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
		}

		billingFlowParams.updateParams = new UpgradeParams(0);

		billingFlowParams.legacyDetails = new ArrayList<>();
		billingFlowParams.productParamsList = r_2.u(productDetailsParamsList);

		// Launch the billing flow
		mBillingClient.launchPurchaseFlow(mActivity, billingFlowParams);
	}

	public void IAB03_action_api_server_purchase(final String whereUseCode, final Purchase purchaseItem) {
		IAB03_action_api_server_purchase(whereUseCode, purchaseItem, false);
	}

	/**
	 * Posts the order to the API server on the UI thread and starts a 10 second no-response timer.
	 * On success it stores the token balance and consumes the purchase. On failure it consumes
	 * only on a retry or a 409, otherwise it resets to idle.
	 */
	public void IAB03_action_api_server_purchase(final String whereUseCode, final Purchase purchaseItem, final boolean isRetry) {
		logD("IAB03_action_api_server_purchase(" + whereUseCode  + ")");

		RequestParams params = new RequestParams();
		params.add("whereUseCode", whereUseCode);
		params.add("storeOrderId", purchaseItem.a());
		params.add("productId", (String) purchaseItem.b().get(0));
		JSONObject jsonObject = purchaseItem.c;
		// Prefers the "token" key, falls back to "purchaseToken", and gives "" when neither is
		// present.
		String purchaseToken = jsonObject.optString("token", jsonObject.optString("purchaseToken"));
		params.add("purchaseToken", purchaseToken);
		params.add("osType", "ANDROID");

		// The same fields as the request except the purchase token, for the app logs and the timer
		// message.
		String logParams ="whereUseCode=" + whereUseCode +
				"&storeOrderId=" + purchaseItem.a() +
				"&productId=" + purchaseItem.b().get(0) +
				"&osType=ANDROID";

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendAppLog("[2]API_SERVER_PURCHASE", "RETRY(" + isRetry + ") SEND params : " + logParams);
				ApiHelper.getInstance().purchaseToken(params, new CallbackHandler(mActivity) {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						// Either response cancels the timer, so "No Response" is logged only when
						// nothing arrives within 10 seconds.
						stopPaymentTimer();
						// Decodes the body with the platform default charset.
						String jsonString = new String(bytes);

						try {
							logD("purchaseToken success response : " + jsonString);
							sendAppLog("[2]API_SERVER_PURCHASE", "RETRY(" + isRetry + ") onSuccess response : " + jsonString);

							setStep(E_BILLING_STEP.IAB_03_STATE_API_SERVER_PURCHASE_DONE);

							SanctionCenter.get().onPurchaseCompleted();

							JSONObject jObject = new JSONObject(jsonString);
							TokenContent tc = Utils.parseJsonData(jObject, TokenContent.class);
							// Stores the balance under the key named by the pref_remain_token
							// string resource. If parsing throws, the catch below logs it, the
							// consume is skipped and the step stays at IAB_03.
							Utils.putSharedPrefInt(mActivity.getString(R.string.pref_remain_token), tc.getTokenBalances());

								IAB04_action_google_consume(purchaseItem);
						} catch (Exception e) {
							CustomLog.e(TAG, "Exception : " + e.toString());
							sendAppLog("[2]API_SERVER_PURCHASE", "Exception : " + e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
						stopPaymentTimer();
						super.onFailure(statusCode, headers, bytes, throwable);
						logD("purchaseToken fail response : " + statusCode);
						sendAppLog("[2]API_SERVER_PURCHASE", "RETRY(" + isRetry + ") onFail statusCode : " + statusCode);
						// Only retried orders are recorded, and recordResend keeps only the
						// statuses PurchaseResendRules accepts.
						if (isRetry) {
							recordResend(purchaseItem.a(), statusCode);
						}
						// Example: a first attempt that fails with 500 resets to idle and leaves
						// the purchase unconsumed, so a later CheckResumePurchase can resend it. A
						// retry that fails with any status is consumed.
						if (statusCode == 409 || isRetry) {
							IAB04_action_google_consume(purchaseItem);
						} else {
							IAB05_reset_state();
						}
					}
				}, mActivity);
				startPaymentTimer(logParams);
			}
		});
	}

	/**
	 * Consumes the purchase only when its c() is 1; otherwise it logs and returns with the step
	 * unchanged.
	 */
	public void IAB04_action_google_consume(final Purchase purchaseItem) {
		logD("IAB04_action_google_consume()");
		sendAppLog("[3]GOOGLE_CONSUME", "START state " + purchaseItem.c());

		if (purchaseItem.c() == 1) {
			JSONObject jsonObject = purchaseItem.c;
			String purchaseToken = jsonObject.optString("token", jsonObject.optString("purchaseToken"));

			if (purchaseToken == null) {
				throw new IllegalArgumentException("Purchase token must be set");
			}
			o_2 consumeParams =
					new o_2();
			consumeParams.a = purchaseToken;
			mBillingClient.consume((billingResult, consumedToken) -> {
				// A non-zero code resets to idle before onConsumeError, so the handler sees the
				// idle state.
				if (billingResult.responseCode != 0) {
					logE("onConsumeResponse error... responseCode = " + billingResult.responseCode + ", message = " + billingResult.debugMessage);
					sendAppLog("[3]GOOGLE_CONSUME", "ERROR  (responseCode = " + billingResult.responseCode + ", message = " + billingResult.debugMessage + ")");
					IAB05_reset_state();
					onConsumeError(billingResult);
					return;
				}
				logD("onConsumeResponse -- orderId : " + purchaseItem.a() + " -- done.");
				// onConsumeDone runs while the step is still CONSUME_DONE, and the reset to idle
				// comes after it.
				setStep(E_BILLING_STEP.IAB_04_STATE_GOOGLE_CONSUME_DONE);
				onConsumeDone();
				IAB05_reset_state();
				sendAppLog("[3]GOOGLE_CONSUME", "::: COMPLETION :::");
			}, consumeParams);
		}
	}


	public void IAB05_reset_state() {
		logD("IAB05_reset_state()");
		setStep(E_BILLING_STEP.IAB_00_STATE_IDLE);
	}

	/**
	 * Creates the billing client once, choosing ImageLoader or ViewUpdater from params.a(), then
	 * connects if the client is not ready. Calling it again reuses the existing client.
	 */
	public void initialize() {
		if (mBillingClient == null) {
			Context context = mActivity.getApplicationContext();
			androidx.emoji2.text.f_2 params = new androidx.emoji2.text.f_2(context);
			params.c = mPurchasesUpdatedListener;
			params.a = new PendingPurchaseOptions();
			if (context == null) {
				throw new IllegalArgumentException("Please provide a valid Context.");
			}
			if (params.c == null) {
				throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
			}
			if (params.a == null) {
				throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
			}
			ViewUpdater client;
			if (params.c != null) {
				PendingPurchaseOptions pendingOptions = (PendingPurchaseOptions) params.a;
				ActivityDelayedRunnable updateListener = (ActivityDelayedRunnable) params.c;
				client = params.a()
						? new ImageLoader(pendingOptions, context, updateListener, params)
						: new ViewUpdater(pendingOptions, context, updateListener, params);
			} else {
				PendingPurchaseOptions pendingOptions = (PendingPurchaseOptions) params.a;
				client = params.a()
						? new ImageLoader(pendingOptions, context, params)
						: new ViewUpdater(pendingOptions, context, params);
			}
			mBillingClient = client;
		}

		if (!((ViewUpdater) mBillingClient).isReady()) {
			mBillingClient.connect(new DialogActionListener() {
				@Override
				public void onBillingServiceDisconnected() {
					MyBillingImpl.this.logD("onBillingServiceDisconnected");
				}

				@Override
				public void onBillingSetupFinished(EmojiSpec billingResult) {
					// A setup failure only calls onError, so no product details load and no resume
					// check runs.
					if (billingResult.responseCode != 0) {
						logE("onBillingSetupFinished error.. responseCode = " + billingResult.responseCode + ", message = " + billingResult.debugMessage);
						onError(billingResult);
					} else {
						logD("onBillingSetupFinished success");
						ArrayList<ProductQuery> productList = new ArrayList<>();

						// Builds one query per SKU, six in all; a null id throws.
						for (String thisToken : SKU_TOKEN_ARRAY) {
							ProductIdBuilder productBuilder = new ProductIdBuilder();
							productBuilder.productId = thisToken;
							if (thisToken == null) {
								throw new IllegalArgumentException("Product id must be provided.");
							}
							productList.add(new ProductQuery(productBuilder));
						}

						ObjectHolder params = new ObjectHolder();
						if (productList.isEmpty()) {
							throw new IllegalArgumentException("Product list cannot be empty.");
						}

						HashSet<String> productIdsSet = new HashSet<String>();

						for (ProductQuery p : productList) {
							productIdsSet.add("inapp");
						}

						boolean containsOneTimePurchaseOfferTag = productIdsSet.size() > 1;

						if (containsOneTimePurchaseOfferTag) {
							throw new IllegalArgumentException(
									"All products should be of the same product type.");
						}

						params.value = r_2.u(productList);
						if (params.value == null) {
							throw new IllegalArgumentException("Product list must be set to a non empty list.");
						}

						TaggedAdapter helper = new TaggedAdapter(params);
						// Runs asynchronously. Each returned product replaces any earlier entry
						// with the same productId, and the whole map is shared through DataCash
						// before onUpdateUI.
						mBillingClient.queryProducts(helper, new JobCallback() {
							@Override
							public void onProductDetailsResponse(EmojiSpec billingResult, ProductListResult productDetailsResult) {
								List<ProductInfo> productDetailsList = null;
								if (billingResult.responseCode != 0) {
									logE("onProductDetailsResponse error... responseCode = " + billingResult.responseCode + ", message = " + billingResult.debugMessage);
									onError(billingResult);
								} else {
									productDetailsList = productDetailsResult.productList;
									if (productDetailsList == null) {
										logE("ProductList is Null...");
										onError(billingResult);
									} else {
										logD("onProductDetailsResponse success");
										for (ProductInfo thisDetails : productDetailsList) {
											mProductDetailsMap.put(thisDetails.productId, thisDetails);
										}

										DataCash.getInstance().put(DataCashKeys.CASH_KEY_TOKEN_PRICE, mProductDetailsMap);
										onUpdateUI();
									}
								}
							}
						});

						// Starts right after the details query is issued, without waiting for its
						// response. It does not need mProductDetailsMap because SKUs are mapped
						// through skuToWhereUseCode.
						CheckResumePurchase();
					}
				}
			});
		}
	}

	/**
	 * Cancels any pending no-response timer and disconnects only a ready client. The static
	 * purchase state is left as it is.
	 */
	public void endConnection() {
		logD("endConnection");
		if (paymentTimer != null) {
			paymentTimer.cancel();
			paymentTimer = null;
		}
		if(((ViewUpdater) mBillingClient).isReady()){
			mBillingClient.disconnect();
		}
	}

	private void logD(String s) {
		// Prefixes the shared state, so the first line reads "[IAB_00_STATE_IDLE] INIT".
		String stateLog = "[" + IAB_CURRENT_STATE + "] " + s;
		CustomLog.d(TAG, stateLog);
	}

	private void logE(String s) {
		// Error logging is disabled.
	}


	/**
	 * For example, "argo1200" maps to "C0001200". Any other SKU gives "", which callers treat as
	 * unknown, and a null SKU makes the string switch throw NullPointerException.
	 */
	private String skuToWhereUseCode(String skuToken) {
		// Maps a store SKU to the where-use code expected by the API server
		switch (skuToken) {
			case SKU_TOKEN_1 : return "C0000500";
			case SKU_TOKEN_2 : return "C0001200";
			case SKU_TOKEN_3 : return "C0002500";
			case SKU_TOKEN_4 : return "C0004500";
			case SKU_TOKEN_5 : return "C0006000";
			case SKU_TOKEN_6 : return "C0010000";
		}

		return "";

	}

	/**
	 * Hops to the UI thread, so it can be called from the Timer thread and from billing callbacks
	 * alike. It posts one PAYMENT event with the caller's number, the activity name and a
	 * millisecond timestamp, and ignores the response.
	 */
	private void sendAppLog(final String logType, final String msg) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.add("userCallNumber", ArgoConstants.MY_CALL_NUMBER);
				params.add("eventType", "PAYMENT");
				params.add("logType", logType);

				params.add("msg",  "[" + getCurrentActivity() + "] " + msg);
				params.add("timestamp", Long.toString(System.currentTimeMillis()));

				logD(":::::::::  sendAppLog : " + params.toString());

				ApiHelper.getInstance().postAppLog(params, new CallbackHandler(mActivity) {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
					}
					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						super.onFailure(i, headers, bytes, throwable);
					}
				});
			}
		});
	}

	/**
	 * Static because the state is shared. SanctionCenter learns only whether the new step is idle.
	 */
	private static void setStep(E_BILLING_STEP step) {
		IAB_CURRENT_STATE = step;
		SanctionCenter.get().onPurchaseStep(step == E_BILLING_STEP.IAB_00_STATE_IDLE);
	}

	/**
	 * Replaces any running timer, so at most one no-response report is pending per instance.
	 */
	private void startPaymentTimer(final String msg) {
		stopPaymentTimer();
		paymentTimer = new Timer();
		paymentTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendAppLog("[2]API_SERVER_PURCHASE", "No Response " + msg);
			}
		}, 10000);
	}

	private void stopPaymentTimer() {
		if (paymentTimer != null) {
			paymentTimer.cancel();
			paymentTimer = null;
		}
	}

	/**
	 * Does a read-modify-write of the stored records under the class lock, so two concurrent
	 * recordings cannot overwrite each other's entries.
	 */
	private static synchronized void recordResend(String orderId, int httpStatus) {
		if (!PurchaseResendRules.isRecordable(httpStatus)) return;
		Map<String, PurchaseResendRules.Entry> records = loadResendRecords();
		PurchaseResendRules.record(records, orderId, httpStatus, System.currentTimeMillis());
		Utils.putSharedPrefString(PREF_RESEND_RECORDS, PurchaseResendRules.format(records));
	}

	/**
	 * Reads the stored record string, defaulting to "" when none is saved, and parses it with
	 * PurchaseResendRules.
	 */
	private static synchronized Map<String, PurchaseResendRules.Entry> loadResendRecords() {
		return PurchaseResendRules.parse(Utils.getSharedPrefString(PREF_RESEND_RECORDS, ""));
	}
}
