/*
 * Wraps one object in target, tagged with an int kind, and implements many unrelated callback,
 * decoder and factory interfaces by casting target to whatever type each method needs. The
 * constructor chosen decides what target holds, so only the methods matching that object work; any
 * other method fails with ClassCastException. The consent map kept by kind 8 is written by
 * toString and read back by fromConsentString. A TaskFunction target is completed through
 * setResult, setException and throwIfCompleted. getInstance keeps one process-wide adapter built
 * over a preference store, and buildGraph wires a transport component from a Context target.
 */
package app.bridge;

import legacy.LegacySettingsTransform;

import transport.ActivityDelayedRunnable;

import support.ResultUtils;
import support.ServiceFactory;
import support.TaskUtils;

import app.tasks.AnalyticsLogger;
import app.tasks.AppMeasurement;
import app.tasks.ConsentType;
import app.tasks.ConsentValue;

import facebook.FacebookException;

import taskapi.Task;
import taskapi.TaskImpl;

import status.StatusMapper;

import android.app.Activity;
import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.G_2;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import providers.RequestBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import menu.SubMenuBuilder;
import menu.MenuBuilder;
import menu.MenuPresenterCallback;

import cache.SettingsCache;

import org.json.JSONException;
import org.json.JSONObject;

import host.ImageDecoder;

import http.TaskFailure;
import http.TaskOutcome;

import api.ApiException;
import appset.AppSetIdClient;
import async.TaskFunction;
import callbacks.TaggedTransformer;

public final class TaggedAdapter implements taskapi.Continuation, decode.ResourceDecoder, taskapi.OnCompleteListener, compat.ContentInfoSource, inject.InstanceFactory, menu.MenuBuilderCallback, MenuPresenterCallback, ImageDecoder, http.ResponseCallback {
    /**
     * Process-wide adapter, created on the first getInstance call from the application context and
     * returned by every later call.
     */
    public static TaggedAdapter instance;
    public static TaggedAdapter sharedInstance;
    /**
     * The single wrapped object. Each method casts it to its own expected type, so it must match
     * the kind the adapter was built for.
     */
    public Object target;
    /**
     * Fixed at construction; it selects the setup in the int constructor and the output format in
     * toString.
     */
    public final int kind;

    /**
     * Maps the integer code to a status through StatusMapper, resolves that status with
     * StatusLookup, and wraps the result as kind 16.
     */
    public static TaggedAdapter ofCode(int i) {
        return new TaggedAdapter(16, lookup.StatusLookup.forStatus(StatusMapper.fromCode(i)));
    }

    /**
     * Target must be a Service. The logger goes through ensureInitialized before it is handed
     * back, so callers receive an initialized logger.
     */
    public AnalyticsLogger buildServiceHandle() {
        AppMeasurement measurement = AppMeasurement.obtain((Service) target, null, null);
        AnalyticsLogger logger = measurement.logger;
        AppMeasurement.ensureInitialized(logger);
        return logger;
    }

    @Override // menu.MenuPresenterCallback
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // When a submenu closes, the root of its parent menu is also closed. After that, the
        // presenter's callback, if one is set, is told.
        if (menu instanceof SubMenuBuilder) {
            ((SubMenuBuilder) menu).parentMenu.getRootMenu().close(false);
        }
        MenuPresenterCallback callback = ((menuview.PresenterBase) target).callback;
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override // compat.ContentInfoSource
    public ClipData getClip() {
        return ((ContentInfo) target).getClip();
    }

    public transport.TransportComponent buildGraph() {
        Context b = (Context) target;
        // A missing context fails here with a clear message, rather than later inside one of the
        // providers.
        if (b == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        transport.TransportComponent component = new transport.TransportComponent();
        component.executor = inject.MemoizedProvider.of(ActivityDelayedRunnable.INSTANCE);
        contexts.ContextInstance contextInstance = new contexts.ContextInstance(b);
        component.context = contextInstance;
        host.ContextFactory contextFactory = new host.ContextFactory(contextInstance);
        component.backendRegistry = inject.MemoizedProvider.of(new providers.FirebaseIdKey(contextInstance, contextFactory));
        // The schema factory needs the context assigned just above. The store provider built next
        // needs both this factory and the adapter provider, so these assignments must keep their
        // order.
        component.schemaFactory = new async.TaggedFactory(10, component.context);
        provide.Provider ADAPTER = inject.MemoizedProvider.of(new TaggedAdapter(10, component.context));
        component.store = inject.MemoizedProvider.of(new providers.ProviderFactory(6, component.schemaFactory, ADAPTER));
        // The same store provider is passed into every JSON and adapter argument below, so all the
        // helpers share it.
        provide.Provider jsonAdapter = component.store;
        modules.TaggedModule module = new modules.TaggedModule(6);
        contexts.ContextInstance contextInstance2 = component.context;
        RequestBuilder apiProvider = new RequestBuilder(contextInstance2, jsonAdapter, module, 18);
        provide.Provider executor = component.executor;
        provide.Provider firebaseOptions = component.backendRegistry;
        RequestBuilder apiReq = apiProvider;
        provide.Provider adapter1 = jsonAdapter;
        provide.Provider adapter2 = jsonAdapter;
        ServiceFactory serviceFactory = new ServiceFactory(executor, firebaseOptions, apiReq, adapter1, adapter2);
        consent.ConsentFormConfig consentFormConfig = new consent.ConsentFormConfig(contextInstance2, firebaseOptions, jsonAdapter, apiReq, component.executor, jsonAdapter, jsonAdapter);
        messaging.MessagingHelper messagingHelper = new messaging.MessagingHelper(component.executor, jsonAdapter, apiReq, jsonAdapter);
        // Runtime is assembled last because it combines the service factory, consent config and
        // messaging helper, each of which needs the providers created earlier.
        component.runtime = inject.MemoizedProvider.of(new RequestBuilder(serviceFactory, consentFormConfig, messagingHelper, 9));
        return component;
    }

    /**
     * A transport-level failure resumes the waiting continuation with a failure result wrapping
     * the throwable.
     */
    @Override // http.ResponseCallback
    public void onFailure(http.HttpCall call, Throwable error) {
        ((coroutines.ResumableContinuation) target).resumeWith(ResultUtils.createFailure(error));
    }

    @Override // compat.ContentInfoSource
    public int getFlags() {
        return ((ContentInfo) target).getFlags();
    }

    @Override // menu.MenuBuilderCallback
    public void onMenuModeChange(MenuBuilder menu) {
        G_2 holder = (G_2) target;
        Window.Callback callback = holder.b;
        // Depending on the p() check, the panel is reported closed. Otherwise it is reported
        // opened, but only if the callback agrees to prepare it.
        if (holder.a.a.p()) {
            callback.onPanelClosed(108, menu);
        } else if (callback.onPreparePanel(0, null, menu)) {
            callback.onMenuOpened(108, menu);
        }
    }

    @Override // inject.InstanceFactory
    public Object get() {
        // The package name comes from the Context supplied by the target provider. A null name
        // throws rather than returning null.
        Object packageName = ((Context) ((provide.Provider) target).get()).getPackageName();
        if (packageName != null) {
            return packageName;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    @Override // decode.ResourceDecoder
    public String getId() {
        return ((decoder.StreamDecoder) target).getId();
    }

    @Override // compat.ContentInfoSource
    public ContentInfo unwrap() {
        return (ContentInfo) target;
    }

    @Override // menu.MenuPresenterCallback
    public boolean onOpenSubMenu(MenuBuilder menu) {
        menuview.PresenterBase presenter = (menuview.PresenterBase) target;
        // Asking to open the presenter's own menu as a submenu is refused with false.
        if (menu == presenter.menu) {
            return false;
        }
        ((SubMenuBuilder) menu).item.getClass();
        // The getClass calls throw NullPointerException if the submenu's item or the presenter is
        // null, before the callback is consulted.
        presenter.getClass();
        MenuPresenterCallback callback = presenter.callback;
        // With no callback set, the submenu is not opened. Otherwise the callback's answer is
        // returned.
        return callback != null && callback.onOpenSubMenu(menu);
    }

    @Override // http.ResponseCallback
    public void onResponse(http.HttpCall call, TaskOutcome response) {
        coroutines.ResumableContinuation continuation = (coroutines.ResumableContinuation) target;
        // Only a successful raw response resumes with the body. Any other status resumes with a
        // TaskFailure that carries the whole response.
        if (response.raw.isSuccessful()) {
            continuation.resumeWith(response.body);
        } else {
            continuation.resumeWith(ResultUtils.createFailure(new TaskFailure(response)));
        }
    }

    @Override // decode.ResourceDecoder
    public resource.Resource decode(int width, int height, Object source) throws IOException {
        // Source must be an InputStream. It is wrapped in a StreamWrapper with a null second
        // argument before being delegated to the stream decoder.
        return ((decoder.StreamDecoder) target).decode(width, height, new stream.StreamWrapper((InputStream) source, null));
    }

    @Override // menu.MenuBuilderCallback
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        // Always false, so this callback never reports a menu item as handled.
        return false;
    }

    @Override // compat.ContentInfoSource
    public int getSource() {
        return ((ContentInfo) target).getSource();
    }

    @Override // taskapi.Continuation
    public Object then(Task task) {
        // Target must be an AppSetIdClient. The returned task replaces the incoming one for
        // whoever chains after this continuation.
        AppSetIdClient client = (AppSetIdClient) target;
        boolean useFallback = true;
        // Successful tasks, canceled tasks, and failures whose exception is not an ApiException
        // are all returned unchanged.
        if (!task.isSuccessful() && !((TaskImpl) task).canceled) {
            Exception exception = task.getException();
            if (exception instanceof ApiException) {
                int statusCode = ((ApiException) exception).status.statusCode;
                // Codes 43001 to 43003 keep useFallback true, and any other code sets it only when
                // equal to 17. Examples: 43002 or 17 switch to the fallback client; 43000 yields
                // the internal-error task; 15 yields the timeout task; a code like 8 returns the
                // original failed task.
                if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003) {
                    useFallback = statusCode == 17;
                }
                if (useFallback) {
                    task = client.fallback.getAppSetIdInfo();
                } else if (statusCode == 43000) {
                    return TaskUtils.forException(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                } else {
                    if (statusCode == 15) {
                        return TaskUtils.forException(new Exception("The operation to get app set ID timed out. Please try again later."));
                    }
                }
            }
        }
        return task;
    }

    /**
     * Returns the hex SHA-256 of the key, first checking the host's map of earlier results.
     */
    public String cachedDigest(decode.CacheKey key) {
        String digest;
        // Lookup and store each run under the host's monitor, but hashing runs outside it. Two
        // threads missing on the same key can therefore both compute and store.
        synchronized (((collection.ConsentHost) target)) {
            digest = (String) ((LinkedHashMap) ((collection.ConsentHost) target).entries).get(key);
        }
        if (digest == null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                // The key writes its own content into the digest, and the digest bytes are
                // converted to hexadecimal text.
                key.updateDigest(messageDigest);
                digest = text.HexUtil.toHex(messageDigest.digest());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            synchronized (((collection.ConsentHost) target)) {
                ((collection.ConsentHost) target).put(key, digest);
            }
        }
        return digest;
    }

    @Override // taskapi.OnCompleteListener
    public void onComplete(Task task) {
        // Releases whoever waits on the latch once the task finishes, whether it succeeded, failed
        // or was canceled.
        CountDownLatch latch = (CountDownLatch) target;
        providers.FirebaseIdKey interruptClient = FirebaseInstanceId.j;
        latch.countDown();
    }

    public void sendSessionEvent(sessions.SessionEvent event) {
        // The transport source is fetched from the lazy provider at send time, not at
        // construction.
        events.TransportSource source = (events.TransportSource) ((lazy.LazyProvider) target).get();
        events.Encoding encoding = new events.Encoding("json");
        // The event is sent on the app-quality session transport with JSON encoding. A transformer
        // tagged 17 wraps this adapter, and the event is scheduled at default priority.
        TaggedTransformer transformer = new TaggedTransformer(17, this);
        ((transport.TransportProvider) source).getTransport("FIREBASE_APPQUALITY_SESSION", encoding, transformer).schedule(new events.Event(event, events.Priority.DEFAULT, null), new scheduling.TaggedScheduleCallback(5));
    }

    public settings.Settings parseSettings(JSONObject json) {
        try {
            settings.SettingsTransform transform;
            int version = json.getInt("settings_version");
            // Any version other than 3 logs an error and falls back to the legacy transform. For
            // example, version 2 logs and uses LegacySettingsTransform, while 3 uses the current
            // one.
            if (version != 3) {
                Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version " + version + ". Using default settings values.", null);
                transform = new LegacySettingsTransform(1);
            } else {
                transform = new settingsv3.CurrentSettingsTransform(1);
            }
            // The chosen transform receives the target SettingsCache together with the JSON.
            return transform.parse((SettingsCache) target, json);
        } catch (Throwable thrown) {
            // A missing or non-integer settings_version throws JSONException from getInt. It is
            // rethrown unchecked, so callers see it without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    public void throwIfCompleted() {
        // Cancels the target task. If the task has already completed, the cancel is refused and
        // this throws.
        if (!((TaskFunction) target).trySetCancelled()) {
            throw new IllegalStateException("Cannot cancel a completed task.");
        }
    }

    public void setException(Exception exc) {
        TaskFunction task = (TaskFunction) target;
        // All state changes happen under the task's lock, so a concurrent completion sees complete
        // already set and throws.
        synchronized (task.lock) {
            if (task.complete) {
                throw new IllegalStateException("Cannot set the error on a completed task.");
            }
            // Complete and error are set before notifyAll so woken waiters find the error.
            // Continuations then run while the lock is still held.
            task.complete = true;
            task.error = exc;
            task.lock.notifyAll();
            task.runContinuations();
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 7:
                // Kind 7 shows the wrapped ContentInfo.
                return "ContentInfoCompat{" + ((ContentInfo) target) + "}";
            case 8:
                // Kind 8 writes '1' followed by one value code per ConsentType, in declaration
                // order. A type missing from the map writes UNSET's code. fromConsentString reads
                // this format back.
                StringBuilder builder = new StringBuilder("1");
                for (ConsentType type : ConsentType.values()) {
                    ConsentValue value = (ConsentValue) ((EnumMap) target).get(type);
                    if (value == null) {
                        value = ConsentValue.UNSET;
                    }
                    builder.append(value.code);
                }
                return builder.toString();
            default:
                return super.toString();
        }
    }

    public void setResult(Object obj) {
        // Completes the target task with obj. It throws if the task had already completed.
        if (!((TaskFunction) target).trySetResult(obj)) {
            throw new IllegalStateException("Cannot set the result of a completed task.");
        }
    }

    /**
     * Holds both this adapter's monitor and the store's lock while every entry of the store's
     * prefs is cleared and the edit applied.
     */
    public synchronized void clearPreferences() {
        PrefsStore store = (PrefsStore) target;
        ReentrantLock reentrantLock = store.lock;
        reentrantLock.lock();
        try {
            store.prefs.edit().clear().apply();
        } finally {
            reentrantLock.unlock();
        }
    }

    public void setStateFromCode(ConsentType type, int i) {
        // Mapping: -30 gives TCF, -20 and 0 give API, -10 gives MANIFEST, 30 gives INITIALIZATION,
        // and any other code, such as 5, gives UNSET.
        ConsentValue value = ConsentValue.TCF;
        if (i != -30) {
            if (i == -20) {
                value = ConsentValue.API;
            } else if (i == -10) {
                value = ConsentValue.MANIFEST;
            } else {
                value = i != 0 ? i != 30 ? ConsentValue.UNSET : ConsentValue.INITIALIZATION : ConsentValue.API;
            }
        }
        ((EnumMap) target).put(type, value);
    }

    /**
     * Overwrites whatever value the type had, unlike fromConsentString, which only fills a new
     * map.
     */
    public void setState(ConsentType type, ConsentValue value) {
        ((EnumMap) target).put(type, value);
    }

    /**
     * General constructor. The caller must pass a target whose type matches what the methods used
     * with this kind expect.
     */
    public TaggedAdapter(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public TaggedAdapter(app.version.ObjectHolder holder) {
        this.kind = 19;
        // The holder's value is cast at construction, so a value of the wrong type fails here, not
        // on later use.
        this.target = (com.google.android.gms.internal.play_billing.r_2) holder.value;
    }

    /**
     * Kind 0 wraps the PrefsStore for this context, and it is loaded before any read.
     */
    public TaggedAdapter(Context context) {
        this.kind = 0;
        PrefsStore store = PrefsStore.getInstance(context);
        this.target = store;
        store.load();
        // The stored options are looked up under a key built from the default account id. Nothing
        // is read when there is no account id, and malformed JSON is ignored.
        String accountId = store.read("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(accountId)) {
            String options = store.read(PrefsStore.buildKey("googleSignInOptions", accountId));
            if (options != null) {
                try {
                    GoogleSignInOptions.a(options);
                } catch (JSONException unused) {
                }
            }
        }
    }

    public TaggedAdapter(EnumMap enumMap) {
        this.kind = 8;
        // The entries are copied into a fresh map, so later changes to the caller's map do not
        // reach this adapter.
        EnumMap copy = new EnumMap(ConsentType.class);
        this.target = copy;
        copy.putAll(enumMap);
    }

    @Override // host.ImageDecoder
    public final void onDialogComplete(Bundle bundle, FacebookException exc) {
        // Nothing happens if the fragment has no activity. Otherwise a null bundle becomes an
        // empty one, so the result intent always carries extras, and the activity is finished with
        // result code -1.
        Activity activity = ((host.DialogFragmentHost) target).getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            if (bundle == null) {
                bundle = new Bundle();
            }
            intent.putExtras(bundle);
            activity.setResult(-1, intent);
            activity.finish();
        }
    }

    public static synchronized TaggedAdapter getInstance(Context context) {
        TaggedAdapter result;
        // The singleton is built from the application context, not from the context the caller
        // passed.
        Context applicationContext = context.getApplicationContext();
        synchronized (TaggedAdapter.class) {
            TaggedAdapter taggedAdapter = instance;
            if (taggedAdapter == null) {
                taggedAdapter = new TaggedAdapter(applicationContext);
                instance = taggedAdapter;
            }
            result = taggedAdapter;
        }
        return result;
    }

    public static TaggedAdapter fromConsentString(String str) {
        EnumMap enumMap = new EnumMap(ConsentType.class);
        int length = ConsentType.values().length;
        // The loop reads indices 1 through length, so the input needs length + 1 characters;
        // anything shorter is rejected.
        if (str.length() <= length || str.charAt(0) != '1') {
            // A too-short string or a missing leading '1' yields an adapter with an empty consent
            // map.
            return new TaggedAdapter(8);
        }
        int i = 1;
        for (ConsentType type : ConsentType.values()) {
            // Each character is matched against every ConsentValue code. A character with no match
            // leaves the type UNSET, and characters beyond the last type are ignored.
            char code = str.charAt(i);
            ConsentValue value = ConsentValue.UNSET;
            ConsentValue[] values = ConsentValue.values();
            int valueCount = values.length;
            int index = 0;
            while (true) {
                if (index >= valueCount) {
                    break;
                }
                ConsentValue candidate = values[index];
                if (candidate.code == code) {
                    value = candidate;
                    break;
                }
                index++;
            }
            enumMap.put(type, value);
            i++;
        }
        return new TaggedAdapter(enumMap);
    }

    public TaggedAdapter(int i) {
        this.kind = i;
        switch (i) {
            case 5:
                // Kind 5 leaves target null, so any method that casts target fails for it.
                return;
            case 8:
                this.target = new EnumMap(ConsentType.class);
                return;
            case 11:
                this.target = new LinkedHashSet();
                return;
            case 12:
                this.target = new TaskImpl();
                return;
            case 18:
                this.target = new TaskFunction();
                return;
            case 23:
                // Kind 23 creates the ConsentHost that cachedDigest locks on and reads from.
                this.target = new collection.ConsentHost(1000);
                return;
            default:
                // Unlisted kinds get a plain Object target and create a Handler on the main looper
                // whose callback receives this adapter.
                this.target = new Object();
                new Handler(Looper.getMainLooper(), new looper.MainThreadCallback(0, this));
                return;
        }
    }

    public TaggedAdapter(ContentInfo contentInfo) {
        this.kind = 7;
        // A null ContentInfo is rejected here, before the getClip, getFlags and getSource
        // delegates can use it.
        Objects.requireNonNull(contentInfo);
        this.target = contentInfo;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check happens and the original throwable
        // propagates unchanged.
        throw (T) thrown;
    }
}
