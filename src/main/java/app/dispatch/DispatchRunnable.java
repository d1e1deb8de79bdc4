/*
 * Runs one job per instance, picked by taskId, with its inputs in the three untyped slots first,
 * second and extra, which each case casts to the types it expects. Callers must therefore fill the
 * slots in the order that matches the chosen case, and the constructors differ in which parameter
 * lands in which slot. Most cases run straight through and return. Case 9 is different: it fetches
 * a URL and reports back through onResponse, which posts the outcome, with this instance as
 * callback, onto the host's task queue. The only state beyond the slots is a static language-tag
 * cache on LocaleHolder, which case 1 fills once under that class's lock.
 */
package app.dispatch;

import app.tasks.AnalyticsDatabase;
import app.tasks.AnalyticsHelper;
import app.tasks.AnalyticsLogger;
import app.tasks.AnalyticsService;
import app.tasks.AppContext;
import app.tasks.AppInstanceService;
import app.tasks.BundleRecord;
import app.tasks.CallbackTask;
import app.tasks.ConditionalEvent;
import app.tasks.ConsentType;
import app.tasks.Event;
import app.tasks.EventBuilder;
import app.tasks.EventConfig;
import app.tasks.EventDispatcher;
import app.tasks.EventNameUtils;
import app.tasks.EventParamsProto;
import app.tasks.EventRecord;
import app.tasks.EventState;
import analytics.MeasurementRuntime;
import app.tasks.ResponseArgs;
import app.tasks.ServiceHost;
import app.tasks.TaskQueue;

import animation.ViewAnimationListener;

import async.CallableSource;
import async.CallbackHandler2;

import app.bridge.TaggedAdapter;

import app.transcode.DispatchHolder;

import client.ConfigKeys;
import client.EmojiSpec;
import client.ImageLoader;
import client.JobCallback;
import client.ViewUpdater;

import componentutil.ComponentToggle;

import consent.ConsentHost;

import consentform.ConsentFormConfig;

import continuation.ListenableTask;
import continuation.TaskFunction;

import eval.EventOutcome;

import imaging.AppInfo;
import imaging.InputSource;
import imaging.LocaleEntry;
import imaging.LocaleHolder;
import imaging.LocaleRegistry;
import imaging.LocaleSet;
import imaging.ReportBuilder;
import imaging.VersionInfo;

import intrinsics.IntrinsicChecks;

import locales.LocaleAdapter;
import locales.LocaleIterator;

import messaging.MainExecutor;
import messaging.MessageEnvelope;
import messaging.MessageRequest;
import messaging.MessagingClient;

import metrics.ReportContext;

import reporting.ReportEnvelope;

import reports.CrashReport;

import runnables.CodedRunnable;

import strings.LanguageTags;

import support.ConsentFormFactory;
import support.TaskUtils;

import tasks.AsyncResult;
import tasks.RpcCall;

import text.TextSink;

import util.Checks;
import util.TagMatcher;

import viewutil.LayoutListener;
import viewutil.ViewCompat2;

import work.WorkProcessor;
import work.WorkToken;

import worklog.LoggerFactory;
import worklog.WorkerParams;

import android.animation.ValueAnimator;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.work.impl.background.systemalarm.ConstraintProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.google.android.gms.internal.consent_sdk.E2_2;
import com.google.android.gms.internal.consent_sdk.F_2;
import com.google.android.gms.internal.consent_sdk.G_2;
import com.google.android.gms.internal.consent_sdk.h3_2;
import com.google.android.gms.internal.consent_sdk.h_2;
import com.google.android.gms.internal.consent_sdk.k_2;
import com.google.android.gms.internal.consent_sdk.l_2;
import com.google.android.gms.internal.consent_sdk.n_2;
import com.google.android.gms.internal.consent_sdk.o_2;
import com.google.android.gms.internal.measurement.I_2;
import com.google.android.gms.internal.measurement.N_2;
import com.google.android.gms.internal.measurement.T_2;
import com.google.android.gms.internal.measurement.f1_2;
import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.i1_2;
import com.google.android.gms.internal.measurement.j1_2;
import com.google.android.gms.internal.measurement.u_2;
import com.zendaza.argo.Activity.MainListenerAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.chromium.net.InlineExecutionProhibitedException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of several tasks; {@code taskId} selects the task and the three
 * object slots hold its arguments.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Argument slot whose type depends on taskId. It is usually the owning service, dispatcher or
     * executor, and the default case overwrites it with an exception when inline execution is
     * refused.
     */
    public Object extra;
    /**
     * Selects the switch branch in run(). Values 0 to 22 have their own cases; 23 and any
     * unmatched value fall to the default branch, which expects a Runnable in first and a Thread
     * in second.
     */
    public final int taskId;
    /**
     * First argument slot; each case casts it to its own expected type, so the wrong type throws
     * ClassCastException when run() executes.
     */
    public Object first;
    public Object second;

    /**
     * Sets only the task id and leaves all three slots null, so the slots must be assigned before
     * run() for any case that reads them.
     */
    public DispatchRunnable(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        // Each branch unpacks its slots, does its work synchronously on the calling thread and
        // returns. Cases 15, 16, 18 and 20 to 22 delegate to private methods that read the same
        // slots.
        switch (this.taskId) {
            case 0: {
                Object[] formatArgs = new Object[1];
                // Sends one report, resets the sender's counter, then sleeps this thread to
                // rate-limit the next report.
                AdultCheckCancelAction sender = (AdultCheckCancelAction) this.extra;
                CrashReport report = (CrashReport) this.first;
                sender.sendReport(report, (RpcCall) this.second);
                ((AtomicInteger) sender.counters.current).set(0);
                // Spreads reports evenly across a minute; for example, ratePerMinute 10 gives 6000
                // ms per report.
                double millisPerReport = 60000.0d / sender.ratePerMinute;
                // Delay is base^exponent times the per-report spacing, capped at one hour. With
                // base 2, exponent 3 and 6000 ms spacing this is 48000 ms, logged as "48.00 s"; a
                // large exponent is clamped to 3600000 ms.
                double min = Math.min(3600000.0d, Math.pow(sender.backoffBase, sender.backoffExponent()) * millisPerReport);
                StringBuilder builder = new StringBuilder("Delay for: ");
                Locale locale = Locale.US;
                formatArgs[0] = min / 1000.0d;
                String message = builder.append(String.format(locale, "%.2f", formatArgs)).append(" s for report: ")
                        .append(report.reportId).toString();
                // Level 3 is Log.DEBUG, so the message is only built into a log call when debug
                // logging is enabled for that tag, although the string is formatted either way.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", message, null);
                }
                // The sleep blocks the running thread for the whole delay; an interrupt ends it
                // early and is swallowed without restoring the interrupt flag.
                try {
                    Thread.sleep((long) min);
                } catch (InterruptedException e) {
                }
                return;
            }
            case 1: {
                LocaleHolder holder = (LocaleHolder) this.first;
                ReportEnvelope envelope = (ReportEnvelope) this.second;
                InputSource inputSource = InputSource.INPUT_IMAGE_CONSTRUCTION;
                String label = (String) this.extra;
                // Marks the report context with the input source before the system info is
                // attached below.
                ReportContext reportContext = (ReportContext) envelope.context;
                reportContext.inputSource = inputSource;
                AppInfo appInfo = (AppInfo) reportContext.appInfo;
                String version;
                // A missing AppInfo, or one with a null or empty version, both yield the literal
                // "NA" as the SDK version.
                if (appInfo != null) {
                    version = appInfo.version;
                    // touched for its static initializer
                    int current = VersionInfo.current;
                    if (version == null || version.isEmpty()) {
                        version = "NA";
                    }
                } else {
                    version = "NA";
                }
                ReportBuilder reportBuilder = new ReportBuilder();
                reportBuilder.appId = holder.appId;
                reportBuilder.appVersion = holder.appVersion;
                LocaleSet languages;
                // The language list is computed at most once per process and shared by all later
                // reports; holding the class lock keeps two threads from building it at the same
                // time.
                synchronized (LocaleHolder.class) {
                    languages = LocaleHolder.cachedLanguages;
                    // Only the first caller reads the system locales; after that the cached set is
                    // reused even if the device locales change.
                    if (languages == null) {
                        LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
                        LocaleIterator locales = new LocaleIterator(new LocaleAdapter(localeList));
                        Object[] tags = new Object[4];
                        int count = 0;
                        // Collects each system locale's BCP 47 tag into a growable Object array,
                        // starting at capacity 4.
                        for (int index = 0; index < locales.size(); index++) {
                            Locale locale = locales.get(index);
                            // touched for its static initializer
                            TagMatcher matcher = LanguageTags.matcher;
                            String tag = locale.toLanguageTag();
                            // Grows the array by about one and a half times when the next tag
                            // would not fit. For example, adding a fifth tag with length 4 gives 4
                            // + 2 + 1 = 7, then 11.
                            int newCount = count + 1;
                            int length = tags.length;
                            if (length < newCount) {
                                int newLength = length + (length >> 1) + 1;
                                // Falls back to twice the highest set bit of the current count if
                                // the one-and-a-half growth is still too small.
                                if (newLength < newCount) {
                                    int highestOneBit = Integer.highestOneBit(count);
                                    newLength = highestOneBit + highestOneBit;
                                }
                                // A negative length means the int arithmetic overflowed, so the
                                // capacity is clamped to Integer.MAX_VALUE.
                                if (newLength < 0) {
                                    newLength = Integer.MAX_VALUE;
                                }
                                tags = Arrays.copyOf(tags, newLength);
                            }
                            tags[count] = tag;
                            count = newCount;
                        }
                        // touched for its static initializer
                        LocaleEntry entry = LocaleRegistry.shared;
                        // No locales maps to the shared empty set; otherwise only the first count
                        // entries of tags are meaningful, since the array may be longer.
                        languages = count == 0 ? LocaleSet.empty : new LocaleSet(count, tags);
                        LocaleHolder.cachedLanguages = languages;
                    }
                }
                reportBuilder.languages = languages;
                reportBuilder.active = Boolean.TRUE;
                reportBuilder.sdkVersion = version;
                reportBuilder.label = label;
                // An explicitly configured instance id wins; only when it is absent is the
                // supplier asked for one.
                reportBuilder.instanceId = holder.configuredInstanceId.isPresent()
                        ? (String) holder.configuredInstanceId.get() : holder.instanceIdSource.get();
                reportBuilder.eventCode = 10;
                reportBuilder.sessionId = holder.sessionId;
                envelope.systemInfo = reportBuilder;
                holder.logger.log(envelope);
                return;
            }
            case 2: {
                Object result = null;
                try {
                    // Any exception from the callable is swallowed and the handler still receives
                    // a null result.
                    result = ((CallableSource) this.first).call();
                } catch (Exception e) {
                }
                CallbackHandler2 callbackHandler = (CallbackHandler2) this.second;
                ((Handler) this.extra).post(new CodedRunnable(10, callbackHandler, result));
                return;
            }
            case 3:
                // The listener is attached before start() so that it sees the animation from its
                // first frame.
                ViewCompat2.setAnimationListener((View) this.first, (ViewAnimationListener) this.second);
                ((ValueAnimator) this.extra).start();
                return;
            case 4: {
                EventDispatcher dispatcher = (EventDispatcher) this.first;
                String appId = (String) this.second;
                Bundle bundle = (Bundle) this.extra;
                // Saves default event parameters for one app id into the local database; it must
                // run on the database's worker thread after initialization, and the two checks
                // below throw otherwise.
                AnalyticsDatabase database = dispatcher.helper.database;
                AnalyticsHelper.checkInitialized(database);
                database.ensureWorkerThread();
                database.ensureInitialized();
                MeasurementRuntime runtime = (MeasurementRuntime) database.host;
                // An empty app id throws here, before any bundle work.
                Checks.checkNotEmpty(appId);
                Checks.checkNotEmpty("dep");
                TextUtils.isEmpty("");
                BundleRecord record;
                // Works on a copy so that removing invalid entries never changes the caller's
                // bundle. A null or empty bundle stores an empty parameter set.
                if (bundle != null && !bundle.isEmpty()) {
                    Bundle copy = new Bundle(bundle);
                    Iterator<String> it = copy.keySet().iterator();
                    while (it.hasNext()) {
                        String name = it.next();
                        // Null keys are logged and dropped through the iterator, which is the only
                        // removal that is safe during iteration.
                        if (name == null) {
                            AnalyticsLogger logger = runtime.logger;
                            MeasurementRuntime.checkActive(logger);
                            logger.error.log("Param name can't be null");
                            it.remove();
                            continue;
                        }
                        EventState eventState = runtime.eventState;
                        MeasurementRuntime.checkReady(eventState);
                        // normalizeParam may convert the value; a null result means the value is
                        // rejected, so the entry is removed.
                        Object value = eventState.normalizeParam(copy.get(name), name);
                        if (value == null) {
                            AnalyticsLogger logger = runtime.logger;
                            MeasurementRuntime.checkActive(logger);
                            logger.warning.logArg(runtime.formatter.describeParam(name), "Param value can't be null");
                            it.remove();
                            continue;
                        }
                        EventState state = runtime.eventState;
                        MeasurementRuntime.checkReady(state);
                        // Writes the normalized value back under the same key, replacing the
                        // original value in the copy.
                        state.putParam(copy, name, value);
                    }
                    record = new BundleRecord(copy);
                } else {
                    record = new BundleRecord(new Bundle());
                }
                BaseBundle baseBundle = record.bundle;
                EventBuilder eventBuilder = database.eventBuilder();
                f1_2 paramsBuilder = g1_2.C();
                paramsBuilder.e();
                g1_2.z(0L, (g1_2) paramsBuilder.b);
                // Each surviving key and value is added as a named parameter; the null check
                // cannot fail here because null values were removed above.
                for (String key : baseBundle.keySet()) {
                    i1_2 paramBuilder = j1_2.D();
                    paramBuilder.h(key);
                    Object value = baseBundle.get(key);
                    Checks.checkNotNull(value);
                    eventBuilder.setParamValue(paramBuilder, value);
                    paramsBuilder.g(paramBuilder);
                }
                // The serialized byte array is what gets stored; its length is logged together
                // with the app id.
                byte[] bytes = ((g1_2) paramsBuilder.a()).c();
                database.logger().verbose.logArgs("Saving default event parameters, appId, data size",
                        runtime.formatter.describeAppId(appId), bytes.length);
                ContentValues contentValues = new ContentValues();
                contentValues.put("app_id", appId);
                contentValues.put("parameters", bytes);
                try {
                    // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a conflicting
                    // row for this app id is replaced rather than kept. A return of -1 is logged
                    // but not retried.
                    if (database.writableDatabase().insertWithOnConflict("default_event_params", null, contentValues, 5) == -1L) {
                        database.logger().error.logArg(AnalyticsLogger.safeId(appId), "Failed to insert default event parameters (got -1). appId");
                    }
                } catch (SQLiteException e) {
                    // Database errors are logged, not rethrown, so the task ends normally even
                    // when nothing was saved.
                    database.logger().error.logArgs("Error storing default event parameters. appId", AnalyticsLogger.safeId(appId), e);
                }
                return;
            }
            case 5: {
                EventConfig config = (EventConfig) this.second;
                EventDispatcher dispatcher = (EventDispatcher) this.extra;
                dispatcher.helper.ensureWorkerThread();
                EventRecord record = (EventRecord) this.first;
                // A record whose property value is null means a removal; any other value is
                // stored. Both paths pass the same config.
                if (record.property.getValue() == null) {
                    dispatcher.helper.removeRecord(record, config);
                } else {
                    dispatcher.helper.storeRecord(record, config);
                }
                return;
            }
            case 6: {
                EventDispatcher dispatcher = (EventDispatcher) this.extra;
                dispatcher.helper.ensureWorkerThread();
                // Runs on the helper's worker thread and logs the event under the given string;
                // the check above throws if called from another thread.
                dispatcher.helper.logEvent((Event) this.first, (String) this.second);
                return;
            }
            case 7: {
                EventDispatcher dispatcher = (EventDispatcher) this.extra;
                AnalyticsHelper helper = dispatcher.helper;
                Event event = (Event) this.first;
                String name = event.name;
                BundleRecord params = event.params;
                // A "_cmp" event whose "_cis" source is one of the two referrer strings is renamed
                // "_cmpx", keeping its params, origin and timestamp, so it is processed as the
                // filtered variant.
                if ("_cmp".equals(name) && params != null) {
                    BaseBundle baseBundle = params.bundle;
                    if (baseBundle.size() != 0) {
                        String string = baseBundle.getString("_cis");
                        if ("referrer broadcast".equals(string) || "referrer API".equals(string)) {
                            helper.logger().debug.logArg(event.toString(), "Event has been filtered ");
                            event = new Event("_cmpx", event.params, event.origin, event.timestamp);
                        }
                    }
                }
                String eventName = event.name;
                EventConfig config = (EventConfig) this.second;
                AppContext appContext = helper.appContext;
                EventBuilder eventBuilder = helper.eventBuilder;
                AnalyticsHelper.checkInitialized(appContext);
                String appId = config.appId;
                if (!TextUtils.isEmpty(appId)) {
                    com.google.android.gms.internal.measurement.Q0_2 eesConfig = (com.google.android.gms.internal.measurement.Q0_2) appContext.eesConfigs.get(appId);
                    if (eesConfig != null && eesConfig.p() != 0) {
                        helper.logger().verbose.logArg(appId, "EES config found for");
                        AppContext context = helper.appContext;
                        AnalyticsHelper.checkInitialized(context);
                        u_2 evaluator = null;
                        if (!TextUtils.isEmpty(appId)) {
                            evaluator = (u_2) context.evaluatorCache.get(appId);
                        }
                        // Without a loaded evaluator the event is dispatched unchanged, exactly as
                        // if no config existed.
                        if (evaluator == null) {
                            helper.logger().verbose.logArg(appId, "EES not loaded for");
                            dispatcher.dispatchEvent(event, config);
                            return;
                        }
                        // Stays false if evaluation throws, so an evaluation error falls back to
                        // dispatching the original event.
                        boolean applied = false;
                        try {
                            AnalyticsHelper.checkInitialized(eventBuilder);
                            HashMap paramMap = EventBuilder.toMap(event.params.copyBundle(), true);
                            // Evaluation uses the mapped name when the name tables hold one; for
                            // example, a name with no mapping is evaluated as is.
                            String mappedName = EventNameUtils.mapName(eventName, EventNameUtils.sourceNames, EventNameUtils.targetNames);
                            String evaluatedName = mappedName == null ? eventName : mappedName;
                            applied = evaluator.b(new com.google.android.gms.internal.measurement.c_2(evaluatedName, event.timestamp, paramMap));
                        } catch (I_2 e) {
                            helper.logger().error.logArgs("EES error. appId, eventName", config.appIdLabel, eventName);
                        }
                        // Not applied means the evaluator left the event alone, so the original is
                        // dispatched and no created events are sent.
                        if (!applied) {
                            helper.logger().verbose.logArg(eventName, "EES was not applied to event");
                            dispatcher.dispatchEvent(event, config);
                            return;
                        }
                        EventOutcome outcome = evaluator.c;
                        // Sends the evaluated version only when it differs from the original. In
                        // either branch exactly one version of the event is dispatched before any
                        // created events.
                        if (!((com.google.android.gms.internal.measurement.c_2) outcome.current)
                                .equals((com.google.android.gms.internal.measurement.c_2) outcome.original)) {
                            helper.logger().verbose.logArg(eventName, "EES edited event");
                            AnalyticsHelper.checkInitialized(eventBuilder);
                            dispatcher.dispatchEvent(EventBuilder.fromEvaluated((com.google.android.gms.internal.measurement.c_2) evaluator.c.current), config);
                        } else {
                            dispatcher.dispatchEvent(event, config);
                        }
                        // Events the evaluator created are dispatched after the main event, in
                        // list order, with the same config.
                        if (!((ArrayList) evaluator.c.createdEvents).isEmpty()) {
                            for (com.google.android.gms.internal.measurement.c_2 created : (ArrayList<com.google.android.gms.internal.measurement.c_2>) evaluator.c.createdEvents) {
                                helper.logger().verbose.logArg(created.a, "EES logging created event");
                                AnalyticsHelper.checkInitialized(eventBuilder);
                                dispatcher.dispatchEvent(EventBuilder.fromEvaluated(created), config);
                            }
                        }
                        return;
                    }
                }
                // Reached when there is no app id, no config, or a config with a zero p().
                dispatcher.dispatchEvent(event, config);
                return;
            }
            case 8: {
                EventConfig config = (EventConfig) this.second;
                EventDispatcher dispatcher = (EventDispatcher) this.extra;
                dispatcher.helper.ensureWorkerThread();
                ConditionalEvent conditionalUserProperty = (ConditionalEvent) this.first;
                // A null value clears the property by name; any other value stores the whole
                // conditional property.
                if (conditionalUserProperty.getValue() == null) {
                    dispatcher.helper.clearProperty(conditionalUserProperty.name, config);
                } else {
                    dispatcher.helper.setProperty(conditionalUserProperty, config);
                }
                return;
            }
            case 9: {
                // The fetch blocks on network I/O, so it must not run on the main thread; the
                // queue check throws if it does.
                TaskQueue taskQueue = ((MeasurementRuntime) ((ServiceHost) this.extra).host).taskQueue;
                MeasurementRuntime.checkActive(taskQueue);
                taskQueue.checkNotOnMainThread();
                int responseCode = 0;
                Map<String, List<String>> headers = null;
                HttpURLConnection connection = null;
                byte[] body;
                try {
                    URL url = (URL) this.first;
                    synchronized (N_2.class) {
                    }
                    URLConnection urlConnection = url.openConnection();
                    if (!(urlConnection instanceof HttpURLConnection)) {
                        throw new IOException("Failed to obtain HTTP connection");
                    }
                    connection = (HttpURLConnection) urlConnection;
                    connection.setDefaultUseCaches(false);
                    // The read timeout is one second longer than the connect timeout, so each
                    // stage can block for about a minute.
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(61000);
                    // Redirects are not followed, so a 3xx status is reported as-is to onResponse.
                    connection.setInstanceFollowRedirects(false);
                    connection.setDoInput(true);
                    responseCode = connection.getResponseCode();
                    headers = connection.getHeaderFields();
                    body = ServiceHost.readResponse(connection);
                } catch (IOException e) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    onResponse(responseCode, e, null, headers);
                    return;
                } catch (Throwable e) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    onResponse(responseCode, null, null, headers);
                    throw e;
                }
                // The connection is closed before the callback is posted, so the body must already
                // have been fully read.
                connection.disconnect();
                onResponse(responseCode, null, body, headers);
                return;
            }
            case 10: {
                EventConfig config = (EventConfig) this.first;
                T_2 callback = (T_2) this.second;
                AnalyticsService service = (AnalyticsService) this.extra;
                String appInstanceId = null;
                try {
                    // The app instance id is fetched only when analytics storage consent is
                    // granted; on denial the stored id is cleared in both places.
                    if (service.preferences().consent().allows(ConsentType.ANALYTICS_STORAGE)) {
                        AppInstanceService remote = service.remote;
                        // With no service connection this returns early, but the finally block
                        // still delivers a null id to the callback.
                        if (remote == null) {
                            service.logger().error.log("Failed to get app instance id");
                            return;
                        }
                        appInstanceId = remote.getAppInstanceId(config);
                        // A null id from the service is not saved, so any previously stored id is
                        // kept.
                        if (appInstanceId != null) {
                            service.identity().setAppInstanceId(appInstanceId);
                            service.preferences().appInstanceId.set(appInstanceId);
                        }
                        service.refreshConnection();
                    } else {
                        service.logger().info.log("Analytics storage consent denied; will not get app instance id");
                        service.identity().setAppInstanceId(null);
                        service.preferences().appInstanceId.set(null);
                    }
                } catch (RemoteException e) {
                    service.logger().error.logArg(e, "Failed to get app instance id");
                } finally {
                    // Runs on every path, including failures, so the callback is always answered;
                    // it gets null unless the remote call succeeded.
                    service.delivery().deliver(appInstanceId, callback);
                }
                return;
            }
            case 11: {
                AtomicReference result = (AtomicReference) this.first;
                // Holds the reference's monitor for the whole fetch; a waiting caller can then
                // read the result after the notify in the finally block.
                synchronized (result) {
                    try {
                        // Uses the same consent rule as case 10, but publishes the id through the
                        // shared AtomicReference instead of a callback.
                        if (((AnalyticsService) this.extra).preferences().consent().allows(ConsentType.ANALYTICS_STORAGE)) {
                            AnalyticsService service = (AnalyticsService) this.extra;
                            AppInstanceService remote = service.remote;
                            // Returning here still runs the finally block, so the waiter is woken
                            // with the reference unchanged.
                            if (remote == null) {
                                service.logger().error.log("Failed to get app instance id");
                                return;
                            }
                            EventConfig config = (EventConfig) this.second;
                            ((AtomicReference) this.first).set(remote.getAppInstanceId(config));
                            String appInstanceId = (String) ((AtomicReference) this.first).get();
                            if (appInstanceId != null) {
                                ((AnalyticsService) this.extra).identity().setAppInstanceId(appInstanceId);
                                ((AnalyticsService) this.extra).preferences().appInstanceId.set(appInstanceId);
                            }
                            ((AnalyticsService) this.extra).refreshConnection();
                        } else {
                            ((AnalyticsService) this.extra).logger().info
                                    .log("Analytics storage consent denied; will not get app instance id");
                            ((AnalyticsService) this.extra).identity().setAppInstanceId(null);
                            ((AnalyticsService) this.extra).preferences().appInstanceId.set(null);
                            ((AtomicReference) this.first).set(null);
                        }
                    } catch (RemoteException e) {
                        ((AnalyticsService) this.extra).logger().error.logArg(e, "Failed to get app instance id");
                    } finally {
                        ((AtomicReference) this.first).notify();
                    }
                }
                return;
            }
            case 12: {
                EventConfig config = (EventConfig) this.first;
                AnalyticsService service = (AnalyticsService) this.extra;
                AppInstanceService remote = service.remote;
                // With no service connection the parameters are not queued or retried; only an
                // error is logged.
                if (remote == null) {
                    service.logger().error.log("Failed to send default event parameters to service");
                } else {
                    try {
                        remote.setDefaultEventParameters(config, (Bundle) this.second);
                    } catch (RemoteException e) {
                        service.logger().error.logArg(e, "Failed to send default event parameters to service");
                    }
                }
                return;
            }
            case 13: {
                TaggedAdapter adapter = (TaggedAdapter) this.first;
                AnalyticsLogger logger = (AnalyticsLogger) this.second;
                JobParameters jobParameters = (JobParameters) this.extra;
                // After logging, the job is marked finished on the service that owns the adapter,
                // so the system can release the job.
                logger.verbose.log("AppMeasurementJobService processed last upload request.");
                ((EventParamsProto) (Service) adapter.owner).onJobFinished(jobParameters);
                return;
            }
            case 14: {
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.extra;
                Context context = (Context) this.second;
                Intent intent = (Intent) this.first;
                try {
                    // Each proxy flag defaults to false when the extra is absent, which disables
                    // the matching receiver.
                    boolean batteryNotLow = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean batteryCharging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean storageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean networkState = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    String message = "Updating proxies: (BatteryNotLowProxy (" + batteryNotLow
                            + "), BatteryChargingProxy (" + batteryCharging + "), StorageNotLowProxy ("
                            + storageNotLow + "), NetworkStateProxy (" + networkState + "), ";
                    LoggerFactory.get().debug(ConstraintProxyUpdateReceiver.a, message);
                    // Enables or disables each constraint proxy receiver component to match the
                    // flags, in a fixed order.
                    ComponentToggle.setEnabled(context, ConstraintProxy.BatteryNotLowProxy.class, batteryNotLow);
                    ComponentToggle.setEnabled(context, ConstraintProxy.BatteryChargingProxy.class, batteryCharging);
                    ComponentToggle.setEnabled(context, ConstraintProxy.StorageNotLowProxy.class, storageNotLow);
                    ComponentToggle.setEnabled(context, ConstraintProxy.NetworkStateProxy.class, networkState);
                } finally {
                    // Finishing in finally ends the asynchronous broadcast even if a component
                    // toggle throws.
                    pendingResult.finish();
                }
                return;
            }
            case 15:
                performAction();
                return;
            case 16:
                loadConsentForm();
                return;
            // Starts work for the token with the given parameters; the processor was null-checked
            // in the matching constructor.
            case 17:
                ((WorkProcessor) this.first).startWork((WorkToken) this.second, (WorkerParams) this.extra);
                return;
            case 18:
                handleMessageIntent();
                return;
            case 19: {
                TaggedAdapter adapter = (TaggedAdapter) this.first;
                // Chains the function onto the task and hands the resulting task to the adapter.
                // Cancellation cancels the adapter, and any other exception is set on it as its
                // failure.
                try {
                    adapter.set(((ListenableTask) this.second).then((TaskFunction) this.extra));
                } catch (CancellationException e) {
                    adapter.cancel();
                } catch (Exception e) {
                    adapter.setException(e);
                }
                return;
            }
            case 20:
                initEmojiCompat();
                return;
            case 21:
                runWithJobCallback();
                return;
            case 22:
                runWithCallback();
                return;
            default:
                // Refuses to run inline on the thread that posted it.
                if (Thread.currentThread() == (Thread) this.second) {
                    // The exception is stored in extra rather than thrown, so the posting side can
                    // inspect it afterwards and the runnable is not executed.
                    this.extra = new InlineExecutionProhibitedException();
                } else {
                    ((Runnable) this.first).run();
                }
                return;
        }
    }

    private final void performAction() {
        String actionName = (String) this.first;
        // A null or empty action name is logged and ignored.
        if (TextUtils.isEmpty(actionName)) {
            Log.d("UserMessagingPlatform", "Error on action: empty action name");
            return;
        }
        String args = (String) this.second;
        // Handlers receive the lowercased name, so action matching ignores the case of the
        // incoming name.
        String lowerCase = actionName.toLowerCase();
        JSONObject jSONObject;
        // Missing arguments become an empty JSON object; unparsable arguments abort the action
        // after logging.
        if (TextUtils.isEmpty(args)) {
            jSONObject = new JSONObject();
        } else {
            try {
                jSONObject = new JSONObject(args);
            } catch (JSONException e) {
                Log.d("UserMessagingPlatform", "Action[" + lowerCase + "]: failed to parse args: " + args);
                return;
            }
        }
        G_2[] handlers = (G_2[]) this.extra;
        Log.d("UserMessagingPlatform", "Action[" + lowerCase + "]: " + jSONObject.toString());
        // Offers the action to each handler in array order until one reports it handled.
        for (int i = 0; i < handlers.length; i++) {
            G_2 handler = handlers[i];
            // Each handler's task runs on that handler's own executor, while get() blocks this
            // thread until the task finishes.
            FutureTask futureTask = new FutureTask(new CallbackTask(handler, lowerCase, jSONObject, 1));
            handler.f().execute(futureTask);
            try {
                // A true result stops the loop. A false result, an execution failure or an
                // interrupt moves on to the next handler, and the interrupt flag is not restored.
                if ((Boolean) futureTask.get()) {
                    return;
                }
            } catch (ExecutionException e) {
                Log.d("UserMessagingPlatform", ai.onnxruntime.a_2.q("Failed to run Action[", lowerCase, "]: "), e.getCause());
            } catch (InterruptedException e) {
                Log.d("UserMessagingPlatform", "Thread interrupted for Action[" + lowerCase + "]: ", e);
            }
        }
    }

    private final void loadConsentForm() {
        com.google.android.gms.internal.consent_sdk.b_2 component = (com.google.android.gms.internal.consent_sdk.b_2) this.first;
        MainListenerAdapter mainListenerAdapter = (MainListenerAdapter) this.second;
        ConsentHost host = (ConsentHost) this.extra;
        // The listener notification is posted first and unconditionally, before any form loading
        // begins.
        h_2 notifyTask = new h_2(2, mainListenerAdapter);
        ((Handler) component.b).post(notifyTask);
        // When consentStatus is 2, only the notification is posted and no form is loaded.
        if (host.consentStatus != 2) {
            n_2 formLoader = (n_2) component.e;
            o_2 formResources = (o_2) formLoader.c.get();
            // Without form resources nothing is cached; the error is logged and the method
            // returns.
            if (formResources == null) {
                Log.e("UserMessagingPlatform", "Failed to load and cache a form due to null consent form resources.");
                return;
            }
            com.google.android.gms.internal.consent_sdk.c_2 formComponent = (com.google.android.gms.internal.consent_sdk.c_2) formLoader.a.c();
            com.google.android.gms.internal.consent_sdk.b_2 graph = formComponent.a;
            E2_2 contextFactory = (E2_2) graph.b;
            h3_2 scopedFactory = h3_2.a(new E2_2(5, contextFactory));
            E2_2 resourcesFactory = new E2_2(9, formResources);
            E2_2 formFactory = new E2_2(8);
            E2_2 applicationFactory = (E2_2) graph.b;
            h3_2 handlerFactory = (h3_2) graph.f;
            com.google.android.gms.internal.consent_sdk.f_2 executorFactory = (com.google.android.gms.internal.consent_sdk.f_2) graph.i;
            h3_2 loaderFactory = (h3_2) graph.c;
            ConsentFormFactory consentFormFactory = new ConsentFormFactory(applicationFactory, scopedFactory, handlerFactory,
                    executorFactory, formFactory, loaderFactory);
            com.google.android.gms.internal.consent_sdk.m_2 bridgeFactory = new com.google.android.gms.internal.consent_sdk.m_2(scopedFactory,
                    consentFormFactory);
            h3_2 infoFactory = (h3_2) graph.d;
            h3_2 callbackFactory = (h3_2) graph.g;
            h3_2 configFactory = h3_2.a(new ConsentFormConfig(applicationFactory, infoFactory, scopedFactory, loaderFactory,
                    resourcesFactory, bridgeFactory, callbackFactory));
            // formFactory is freshly created, so its slot must still be empty; a non-null value
            // means a second assignment, which is refused with IllegalStateException.
            if ((h3_2) formFactory.b != null) {
                throw new IllegalStateException();
            }
            formFactory.b = configFactory;
            k_2 form = (k_2) formFactory.c();
            // The flag is set on the form before it is posted with the loader for the next step.
            form.m = true;
            F_2.a.post(new l_2(0, formLoader, form));
            return;
        }
    }

    private final void handleMessageIntent() {
        MessageEnvelope envelope = (MessageEnvelope) this.second;
        Intent intent = envelope.intent;
        // The message id comes from "google.message_id", falling back to "message_id"; the same
        // lookup is repeated below to fill the bundle.
        String stringExtra = intent.getStringExtra("google.message_id");
        boolean empty = TextUtils.isEmpty(stringExtra == null ? intent.getStringExtra("message_id") : stringExtra);
        Integer productId = null;
        AsyncResult result;
        // Without a message id no request is sent, and an already-completed null result stands in
        // for it.
        if (empty) {
            result = TaskUtils.completed(null);
        } else {
            Bundle bundle = new Bundle();
            Intent messageIntent = envelope.intent;
            String messageId = messageIntent.getStringExtra("google.message_id");
            bundle.putString("google.message_id", messageId == null ? messageIntent.getStringExtra("message_id") : messageId);
            Intent productIntent = envelope.intent;
            // The product id is added only when the intent carries that extra; a missing extra
            // leaves it out instead of storing 0.
            if (productIntent.hasExtra("google.product_id")) {
                productId = productIntent.getIntExtra("google.product_id", 0);
            }
            if (productId != null) {
                bundle.putInt("google.product_id", productId);
            }
            Context context = (Context) this.first;
            // Marks the request as supporting handled-message acknowledgement.
            bundle.putBoolean("supports_message_handled", true);
            MessagingClient messagingClient = MessagingClient.getInstance(context);
            int requestId;
            // Reading and incrementing under the client's lock gives concurrent callers distinct
            // request ids, for example 5 and then 6.
            synchronized (messagingClient) {
                requestId = messagingClient.nextRequestId++;
            }
            // The request is sent with the new id, the fixed type 2 and the built bundle.
            result = messagingClient.send(new MessageRequest(requestId, 2, bundle, 0));
        }
        CountDownLatch latch = (CountDownLatch) this.extra;
        // Both branches register the same listener with the latch on the main executor, so the
        // caller waiting on the latch is handled the same way whether or not a request was sent.
        result.addListener(MainExecutor.instance, new DispatchHolder(17, latch));
    }

    private final void initEmojiCompat() {
        ViewUpdater updater = (ViewUpdater) this.first;
        TextSink textSink = (TextSink) this.second;
        androidx.emoji2.text.o_2 emojiResult = (androidx.emoji2.text.o_2) this.extra;
        EmojiSpec spec = ConfigKeys.timedOut;
        // Logs using the timed-out spec, then passes that spec and the result's value to the sink.
        updater.log(24, 4, spec);
        textSink.accept(spec, emojiResult.a);
    }

    private final void runWithJobCallback() {
        // Delegates to ImageLoader.onJob with the three slots in the order first, second, extra.
        ImageLoader.onJob((ImageLoader) this.first, (TaggedAdapter) this.second, (JobCallback) this.extra);
    }

    private final void runWithCallback() {
        // Delegates to ImageLoader.onText; unlike runWithJobCallback, second holds the emoji
        // result and extra the sink.
        ImageLoader.onText((ImageLoader) this.first, (androidx.emoji2.text.o_2) this.second, (TextSink) this.extra);
    }

    public void onResponse(int status, IOException error, byte[] body, Map headers) {
        TaskQueue taskQueue = ((ServiceHost) this.extra).taskQueue();
        // Packs status, error and body with this instance as callback and posts them to the host's
        // task queue, so the result is handled on that queue's thread rather than on the fetching
        // thread.
        ResponseArgs responseArgs = new ResponseArgs(0);
        responseArgs.callback = this;
        responseArgs.status = status;
        responseArgs.error = error;
        responseArgs.body = body;
        taskQueue.post(responseArgs);
    }

    /**
     * Parameter order is extra, first, second; it differs from the next constructor, so the chosen
     * overload decides where each argument lands.
     */
    public DispatchRunnable(Object extra, Object first, Object second, int taskId) {
        this.taskId = taskId;
        this.extra = extra;
        this.first = first;
        this.second = second;
    }

    /**
     * Takes first, second, extra in slot order; the boolean only selects this overload, and its
     * value is never read.
     */
    public DispatchRunnable(Object first, Object second, Object extra, int taskId, boolean argumentsInOrder) {
        this.taskId = taskId;
        this.first = first;
        this.second = second;
        this.extra = extra;
    }

    /**
     * Builds the URL fetch of case 9. The app id must be non-empty, otherwise this throws, but it
     * is not stored.
     */
    public DispatchRunnable(ServiceHost serviceHost, String appId, URL url, DispatchHolder callback) {
        this.taskId = 9;
        this.extra = serviceHost;
        Checks.checkNotEmpty(appId);
        this.first = url;
        this.second = callback;
    }

    /**
     * Builds the work-start task of case 17; a null processor throws at construction rather than
     * when run.
     */
    public DispatchRunnable(WorkProcessor processor, WorkToken token, WorkerParams params) {
        this.taskId = 17;
        IntrinsicChecks.checkParameter(processor, "processor");
        this.first = processor;
        this.second = token;
        this.extra = params;
    }

    /**
     * Id 23 has no case of its own, so run() uses the default branch and compares the current
     * thread with this one.
     */
    public DispatchRunnable(Thread thread, Runnable runnable) {
        this.taskId = 23;
        this.first = runnable;
        this.second = thread;
    }

    /**
     * Builds the animation task of case 3; the layout listener argument is not stored in any slot.
     */
    public DispatchRunnable(View view, LayoutListener layoutListener, ViewAnimationListener animationListener, ValueAnimator valueAnimator) {
        this.taskId = 3;
        this.first = view;
        this.second = animationListener;
        this.extra = valueAnimator;
    }
}
