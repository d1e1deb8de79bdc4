/*
 * Bundles several unrelated background jobs behind one Callable and picks the job by kind. The
 * jobs are an analytics bundle, identifier and app-instance-id lookups, a paged query of owned
 * in-app purchases, a traced face-detection call, clearing or sending cached crash reports, a
 * crash session step and a consent step. target and arg are cast to the types each kind expects,
 * so a kind built with the wrong objects fails with ClassCastException in call(). Kinds 3 and 4
 * have their own constructors; the other kinds use the general one.
 */
package app.tasks;

import profiling.NoOpTrace;
import profiling.ProfilingConfig;
import profiling.ProfilingSetup;
import profiling.ProfilingTrace;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.u_2;
import com.google.mlkit.vision.common.internal.MobileVisionBase;
import com.google.mlkit.vision.face.internal.FaceDetectorImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import async.PendingResult;
import async.PendingResultImpl;
import async.RpcCall;
import billing.ConfigKeys;
import billing.EmojiSpec;
import billing.PurchaseResponseListener;
import billing.ViewUpdater;
import builders.ConsentHost;
import common.Checks;
import completion.TaskUtils;
import errors.VisionException;
import reports.ConsentTaskRunner;
import reports.CrashController;
import reports.DataCollectionGate;
import results.ViewAnimationListener;
import storage.ConsentFormConfig;
import storage.FileStore;
import support.FirebaseIdKey;
import support.ReportController;
import vision.VisionImage;

/**
 * Callable whose work is chosen by the kind passed to the constructor.
 */
public final class ProfileImageSaveCallback implements Callable {
    public final int kind;
    public final Object arg;
    public final Object target;

    /**
     * General constructor; target comes before arg in the parameters, the reverse of the field
     * order.
     */
    public ProfileImageSaveCallback(int kind, Object target, Object arg) {
        this.kind = kind;
        this.arg = arg;
        this.target = target;
    }

    /**
     * Kind 3: target is the billing updater, which must not be null, and arg is the listener that
     * receives the purchase query result.
     */
    public ProfileImageSaveCallback(ViewUpdater updater, PurchaseResponseListener listener) {
        kind = 3;
        arg = listener;
        Objects.requireNonNull(updater);
        target = updater;
    }

    /**
     * Kind 4: arg holds the detector and target holds the image.
     */
    public ProfileImageSaveCallback(FaceDetectorImpl detector, VisionImage image) {
        kind = 4;
        arg = detector;
        target = image;
    }

    @Override
    public final Object call() throws VisionException {
        // Each kind returns its own value; kinds 3 and 6 return null on every path.
        switch (kind) {
            case 0: {
                ResetLoadingRunnable holder = (ResetLoadingRunnable) target;
                holder.helper.ensureInitialized();
                // Builds the event bundle for the appId of the EventConfig in arg and wraps it in
                // a BundleHolder.
                return new BundleHolder(holder.helper.buildEventBundle(((EventConfig) arg).appId));
            }
            case 1: {
                AnalyticsHelper helper = ((ResetLoadingRunnable) target).helper;
                helper.ensureInitialized();
                AnalyticsDatabase database = helper.database;
                // Fails before the lookup when the helper has no database.
                AnalyticsHelper.requireDatabase(database);
                return database.getIdentifier((String) arg);
            }
            case 2: {
                AnalyticsHelper helper = (AnalyticsHelper) target;
                EventConfig config = (EventConfig) arg;
                String appId = config.appId;
                // appId must be non-null before it is used as the settings key.
                Checks.checkNotNull(appId);
                ConsentSettings settings = helper.getConsentSettings(appId);
                ConsentType consentType = ConsentType.ANALYTICS_STORAGE;
                // The id is returned only when both the stored settings for this appId and the
                // config's own consent string, parsed with value 100, grant analytics storage; if
                // either denies, null is returned after logging.
                if (settings.isGranted(consentType)
                        && ConsentSettings.fromValue(100, config.consentString).isGranted(consentType)) {
                    return helper.fetchConfig(config).getAppInstanceId();
                }
                helper.getLogger().info.log("Analytics storage consent denied. Returning null app instance id");
                return null;
            }
            case 3: {
                ViewUpdater h = (ViewUpdater) target;
                // When the updater is not ready, error reason 2 is reported and the listener gets
                // the disconnected result with v_2.e as its list.
                if (!h.isReady()) {
                    EmojiSpec disconnected = ConfigKeys.disconnected;
                    h.reportError(2, 9, disconnected);
                    PurchaseResponseListener listener = (PurchaseResponseListener) arg;
                    com.google.android.gms.internal.play_billing.p billingDefaults = com.google.android.gms.internal.play_billing.r_2.b;
                    listener.onQueryPurchasesResponse(disconnected, com.google.android.gms.internal.play_billing.v_2.e);
                    return null;
                }
                if (TextUtils.isEmpty("inapp")) {
                    u_2.h("BillingClient", "Please provide a valid product type.");
                    EmojiSpec invalidType = ConfigKeys.invalidProductType;
                    h.reportError(50, 9, invalidType);
                    PurchaseResponseListener c1 = (PurchaseResponseListener) arg;
                    com.google.android.gms.internal.play_billing.p billingDefaults = com.google.android.gms.internal.play_billing.r_2.b;
                    c1.onQueryPurchasesResponse(invalidType, com.google.android.gms.internal.play_billing.v_2.e);
                    return null;
                }
                u_2.g("BillingClient", "Querying owned items, item type: ".concat("inapp"));
                // Collects purchases across every page the service returns.
                ArrayList<Purchase> d = new ArrayList<>();
                boolean pendingSupported = h.pendingPurchasesSupported;
                h.handler.getClass();
                h.handler.getClass();
                long j = h.timeout;
                Bundle extras = new Bundle();
                u_2.b(h.clientId, h.apiVersion, extras, j);
                // Pending purchases are requested only when the updater supports them.
                if (pendingSupported) {
                    extras.putBoolean("enablePendingPurchases", true);
                }
                // Continuation token: null for the first page, then the token from each previous
                // page until one comes back empty.
                String token = null;
                ViewAnimationListener result;
                // Each pass fetches one page, and the loop ends only by break, with result set
                // either to an error or, after the last page, to success.
                outer:
                while (true) {
                    com.google.android.gms.internal.play_billing.c_2 service;
                    Bundle bundle;
                    try {
                        // The service reference is read under the updater's lock and used outside
                        // it; a null reference ends the query with reason 107.
                        synchronized (h.lock) {
                            service = h.service;
                        }
                        if (service == null) {
                            result = h.buildErrorResult(ConfigKeys.disconnected, 107, "Service has been reset to null", null);
                            break;
                        }
                        // Without pending-purchase support the call takes only the package name
                        // and token; with it, the call also takes an API level and the extras.
                        if (!h.pendingPurchasesSupported) {
                            String packageName = h.context.getPackageName();
                            bundle = ((com.google.android.gms.internal.play_billing.a_2) service).U(packageName, token);
                        } else {
                            // Picks the highest supported level; for example, features 24 and 19
                            // supported but not 26 gives 24, and with none of them it falls back
                            // to 9.
                            int apiVersion = h.supportsFeature26 ? 26 : h.supportsFeature24 ? 24 : h.supportsFeature19 ? 19 : 9;
                            String packageName = h.context.getPackageName();
                            bundle = ((com.google.android.gms.internal.play_billing.a_2) service)
                                    .V(apiVersion, packageName, token, extras);
                        }
                    } catch (DeadObjectException e) {
                        result = h.buildErrorResult(ConfigKeys.disconnected, 52, "Got exception trying to get purchases try to reconnect", e);
                        break;
                    } catch (Exception e2) {
                        result = h.buildErrorResult(ConfigKeys.internalError, 52, "Got exception trying to get purchases try to reconnect", e2);
                        break;
                    }
                    // Each validation failure below pairs the internal error result with its own
                    // reason: 54 for a null bundle, 23 for a non-zero response code, 55 for
                    // missing keys, and 56, 57 or 58 for a null item, data or signature list.
                    EmojiSpec specf = ConfigKeys.internalError;
                    int reason;
                    EmojiSpec spec;
                    if (bundle == null) {
                        u_2.h("BillingClient", "getPurchase() got null owned items list");
                        reason = 54;
                        spec = specf;
                    } else {
                        // The response code and debug message are read from the bundle into a new
                        // result spec.
                        int responseCode = u_2.a("BillingClient", bundle);
                        String debugMessage = u_2.f("BillingClient", bundle);
                        ConsentHost builder = EmojiSpec.newBuilder();
                        builder.responseCode = responseCode;
                        builder.debugMessage = debugMessage;
                        // For a non-zero response code, the result built from the bundle's own
                        // code and message is kept instead of the internal error.
                        spec = builder.build();
                        if (responseCode != 0) {
                            u_2.h("BillingClient", "getPurchase() failed. Response code: " + responseCode);
                            reason = 23;
                        } else if (bundle.containsKey("INAPP_PURCHASE_ITEM_LIST")
                                && bundle.containsKey("INAPP_PURCHASE_DATA_LIST")
                                && bundle.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                            ArrayList<String> stringArrayList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                            ArrayList<String> stringArrayList3 = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            ArrayList<String> stringArrayList4 = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                            if (stringArrayList == null) {
                                u_2.h("BillingClient", "Bundle returned from getPurchase() contains null SKUs list.");
                                reason = 56;
                                spec = specf;
                            } else if (stringArrayList3 == null) {
                                u_2.h("BillingClient", "Bundle returned from getPurchase() contains null purchases list.");
                                reason = 57;
                                spec = specf;
                            } else if (stringArrayList4 != null) {
                                spec = ConfigKeys.ok;
                                reason = 1;
                            } else {
                                u_2.h("BillingClient", "Bundle returned from getPurchase() contains null signatures list.");
                                reason = 58;
                                spec = specf;
                            }
                        } else {
                            u_2.h("BillingClient", "Bundle returned from getPurchase() doesn't contain required fields.");
                            reason = 55;
                            spec = specf;
                        }
                    }
                    // Identity comparison: only the shared ok instance counts as success.
                    if (spec != ConfigKeys.ok) {
                        result = h.buildErrorResult(spec, reason, "Purchase bundle invalid", null);
                        break;
                    }
                    // The lists are read again here; the checks above ensured none of them is
                    // null.
                    ArrayList<String> stringArrayList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> stringArrayList3 = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> stringArrayList4 = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    boolean missingToken = false;
                    // Walks the data list and reads the signature and item lists at the same
                    // index, so all three must be parallel and at least as long as the data list.
                    for (int i = 0; i < stringArrayList3.size(); i++) {
                        String str = stringArrayList3.get(i);
                        String str2 = stringArrayList4.get(i);
                        u_2.g("BillingClient", "Sku is owned: ".concat(String.valueOf((String) stringArrayList.get(i))));
                        Purchase purchase;
                        try {
                            purchase = new Purchase(str, str2);
                        } catch (JSONException e3) {
                            result = h.buildErrorResult(ConfigKeys.internalError, 51, "Got an exception trying to decode the purchase!", e3);
                            break outer;
                        }
                        JSONObject json = purchase.c;
                        if (TextUtils.isEmpty(json.optString("token", json.optString("purchaseToken")))) {
                            u_2.h("BillingClient", "BUG: empty/null token!");
                            // A purchase with neither token nor purchaseToken is still added; the
                            // flag only triggers one error report, reason 26, after the page.
                            missingToken = true;
                        }
                        d.add(purchase);
                    }
                    if (missingToken) {
                        h.reportError(26, 9, specf);
                    }
                    // An empty or missing continuation token marks the last page and yields a
                    // success result holding every collected purchase; otherwise the loop fetches
                    // the next page with this token.
                    token = bundle.getString("INAPP_CONTINUATION_TOKEN");
                    u_2.g("BillingClient", "Continuation token: ".concat(String.valueOf(token)));
                    if (TextUtils.isEmpty(token)) {
                        result = new ViewAnimationListener(13, ConfigKeys.ok, d);
                        break;
                    }
                }
                List purchases = (List) result.purchases;
                // When result carries a purchase list, that list goes to the listener; otherwise
                // the listener gets the result with v_2.e.
                if (purchases != null) {
                    ((PurchaseResponseListener) arg).onQueryPurchasesResponse((EmojiSpec) result.billingResult, purchases);
                    return null;
                }
                PurchaseResponseListener obj2 = (PurchaseResponseListener) arg;
                EmojiSpec obj3 = (EmojiSpec) result.billingResult;
                com.google.android.gms.internal.play_billing.p billingDefaults = com.google.android.gms.internal.play_billing.r_2.b;
                obj2.onQueryPurchasesResponse(obj3, com.google.android.gms.internal.play_billing.v_2.e);
                return null;
            }
            case 4: {
                // Kind 4 runs the detector's b.k call on the image between trace.start() and
                // trace.close().
                MobileVisionBase faceDetectorImpl = (FaceDetectorImpl) arg;
                VisionImage image = (VisionImage) target;
                HashMap traces = ProfilingTrace.traces;
                ProfilingSetup.ensureLoaded();
                int level = ProfilingConfig.level;
                ProfilingSetup.ensureLoaded();
                ProfilingTrace trace;
                if (!Boolean.parseBoolean("")) {
                    trace = NoOpTrace.instance;
                } else {
                    HashMap allTraces = ProfilingTrace.traces;
                    if (allTraces.get("detectorTaskWithResource#run") == null) {
                        allTraces.put("detectorTaskWithResource#run", new ProfilingTrace("detectorTaskWithResource#run"));
                    }
                    trace = (ProfilingTrace) allTraces.get("detectorTaskWithResource#run");
                }
                trace.start();
                List list;
                // The trace is closed on failure too, and any close failure is attached as
                // suppressed to the original throwable before it is rethrown, as
                // try-with-resources would do.
                try {
                    list = faceDetectorImpl.b.k(image);
                } catch (Throwable e) {
                    try {
                        trace.close();
                    } catch (Throwable suppressed) {
                        e.addSuppressed(suppressed);
                    }
                    throw e;
                }
                trace.close();
                return list;
            }
            case 5: {
                ReportController seggs = (ReportController) this.target;
                CrashController shibadogelon = (CrashController) seggs.controller;
                // arg must be a non-null Boolean: false deletes the cached reports and true sends
                // them; unboxing a null arg throws NullPointerException.
                Boolean boolos = (Boolean) this.arg;
                PendingResult task;
                if (!boolos) {
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null);
                    }
                    ConsentFormConfig store = shibadogelon.fileStore;
                    com.zendaza.argo.Others.ReportFileFilter filter = CrashController.reportFileFilter;
                    // Deletes the root-directory files that pass the report filter, then every
                    // file in the reports, priority and native report directories, and then
                    // resolves unsentReportsSource with null.
                    for (File file : (List<File>) ConsentFormConfig.toList(((File) store.rootDir).listFiles(filter))) {
                        file.delete();
                    }
                    ConsentFormConfig consentFormConfig = ((FileStore) shibadogelon.sessionReporter.reportStore).config;
                    FileStore.deleteAll(ConsentFormConfig.toList(((File) consentFormConfig.reportsDir).listFiles()));
                    FileStore.deleteAll(ConsentFormConfig.toList(((File) consentFormConfig.priorityReportsDir).listFiles()));
                    FileStore.deleteAll(ConsentFormConfig.toList(((File) consentFormConfig.nativeReportsDir).listFiles()));
                    shibadogelon.unsentReportsSource.setResult(null);
                    // The delete path finishes synchronously, so an already completed task is
                    // returned.
                    task = TaskUtils.completed(null);
                } else {
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null);
                    }
                    boolean booleanValue = boolos;
                    DataCollectionGate gate = shibadogelon.dataCollectionGate;
                    if (!booleanValue) {
                        gate.getClass();
                        throw new IllegalStateException("An invalid data collection token was used.");
                    }
                    ((RpcCall) gate.collectionSource).setResult(null);
                    Executor executor = (Executor) shibadogelon.backgroundWorker.executor;
                    // FirebaseIdKey receives this callable and the executor for the continuation.
                    task = ((PendingResultImpl) seggs.pendingTask).continueOnSuccess(executor, new FirebaseIdKey(this, executor, false));
                }
                return task;
            }
            case 6:
                // Processes the session named by the String arg with the flag FALSE and returns
                // null.
                CrashController.processSession((CrashController) this.target, (String) this.arg, Boolean.FALSE);
                return null;
            default:
                // Every kind not matched above hands the consent runner in target and the value in
                // arg to ConsentTaskRunner.handle.
                return ConsentTaskRunner.handle((ConsentTaskRunner) this.target, (com.google.android.gms.internal.consent_sdk.b_2) this.arg);
        }
    }
}
