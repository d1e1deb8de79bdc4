/*
 * Packs many unrelated callback, provider and decoder roles into one class: a constructor records
 * an integer kind and a target object, and each interface method casts target to the type that
 * role needs. Kind decides what some constructors put in target, and it picks the branch inside
 * perform, onFailure and onResponse. The other methods ignore kind, so a holder built with a
 * target of the wrong type fails with ClassCastException on first use. For kind 8, onResponse
 * turns a response without a body into an error and passes it to onFailure, so both outcomes reach
 * the same LoginResultHandler. getInstance lazily builds one shared holder whose target is a
 * single-thread executor.
 */
package app.transcode;

import accessibility.ViewCommand;

import anim.DrawableAnimation;

import api.RemoteCall;

import binder.ActivityDelayedRunnable;
import binder.BinderProxy;
import binder.BoundClient;
import binder.ParcelHelper;
import binder.RequestHolder;
import binder.ResultCallback;

import bitmap.BitmapResource;

import app.bridge.TaggedAdapter;

import checks.EntryChecks;

import collect.MultiMap;
import collect.ValueList;

import compat.ViewCompat;

import crypto.EngineLookup;
import crypto.EngineSource;

import decode.ResourceDecoder;

import errors.WrappedException;

import events.EventLogger;

import firebase.FirebaseIdKey;

import gif.FrameDecoder;

import gmsclient.Preconditions;
import gmsclient.ServiceClient;

import http.ResponseContent;

import intrinsics.IntrinsicChecks;

import kakao.SdkJson;
import kakao.SdkLog;
import kakao.SdkLogger;

import lazy.LazyHolder;

import menu.MenuBuilder;
import menu.MenuCallback;

import ndk.SessionFileProvider;

import pager.PagerController;

import platform.ContextHolder;
import platform.SdkState;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import report.ExitInfo;

import resource.Resource;

import rest.AdultCheckCancelAction;
import rest.ApiCall;
import rest.ApiResponse;
import rest.HttpError;
import rest.ResponseFuture;

import session.SessionFiles;

import settings.ConsentFormConfig;

import store.ObjectStore;

import tasks.CompletionListener;
import tasks.RpcCall;
import taskapi.TaskImpl;
import tasks.TaskResult;

import threading.UserSaveCallback;

import util.StreamUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.z_2;
import androidx.viewpager2.widget.ViewPager2;

import behavior.SwipeDismissBehavior;
import com.kakao.sdk.common.model.ApiError;
import com.kakao.sdk.common.model.ApiErrorCause;
import com.kakao.sdk.common.model.ApiErrorResponse;
import com.kakao.sdk.user.model.User;
import com.zendaza.argo.Fragment.LoginResultHandler;

import java.io.File;
import java.io.FileInputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public final class DispatchHolder implements SessionFileProvider, RemoteCall, ResourceDecoder, DrawableAnimation, AdultCheckCancelAction, ViewCommand, MenuCallback, EngineLookup, CompletionListener {

    /**
     * Fixed at construction. Several constructors switch on it to fill target, and perform,
     * onFailure and onResponse switch on it to choose their behavior.
     */
    public final int kind;

    /**
     * Not final, because getInstance assigns it after construction; its runtime type must match
     * the cast in whichever method is called.
     */
    public Object target;

    /**
     * Read without a lock in getInstance; because it is volatile, a thread that sees a non-null
     * value also sees the executor stored in its target before it was published.
     */
    public static volatile DispatchHolder instance;

    public DispatchHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Leaves target null and ignores the boolean; getInstance uses this constructor and then
     * assigns target itself.
     */
    @SuppressWarnings("unused")
    public DispatchHolder(int kind, boolean b) {
        this.kind = kind;
    }

    /**
     * Kind 12 wraps the context in an EventLogger with no measurement id. Any other kind stores
     * the application context, checked non-null both before and after getApplicationContext, so an
     * Activity passed in is not kept.
     */
    public DispatchHolder(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 12:
                target = new EventLogger(context, null);
                return;
            default:
                Preconditions.checkNotNull(context);
                context = context.getApplicationContext();
                Preconditions.checkNotNull(context);
                target = context;
                break;
        }
    }

    /**
     * Kind 1: target is the settings JSON file inside cfg.directory, which readCachedSettings
     * opens later; the file need not exist yet.
     */
    public DispatchHolder(ConsentFormConfig cfg) {
        kind = 1;
        target = new File((File) cfg.directory, "com.crashlytics.settings.json");
    }

    /**
     * Builds the same kind 12 target as the Context constructor, but with a measurement id;
     * logAnalyticsEvent sends events to it.
     */
    public DispatchHolder(Context context, String gaMeasurementId) {
        kind = 12;
        target = new EventLogger(context, gaMeasurementId);
    }

    /**
     * Kinds 6, 13, 14, 20, 22 and 23 start with a fresh container or adapter; every other kind
     * leaves target null.
     */
    public DispatchHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 6:
                // The MultiMap that putAll fills.
                target = MultiMap.create();
                return;
            case 13:
                target = new TaggedAdapter(12);
                return;
            case 14:
                target = new ObjectStore();
                return;
            case 20:
                target = new ConcurrentHashMap<>();
                return;
            case 22:
                // Access-ordered map (third argument true): each get moves its entry to the end,
                // so iteration runs from least to most recently used.
                target = new LinkedHashMap<>(0, 0.75F, true);
                return;
            case 23:
                target = new ArrayDeque<>();
                return;
            default:
                target = null;
                break;
        }
    }

    public static DispatchHolder getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building an executor.
        if (instance == null) {
            synchronized (DispatchHolder.class) {
                if (instance == null) {
                    DispatchHolder holder = new DispatchHolder(0, false);
                    // Core size 0, maximum 1 and an unbounded queue: submitted tasks run one after
                    // another in submission order on at most one thread. That thread exits after
                    // 60 idle seconds and a new one is started when work arrives.
                    holder.target = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new UserSaveCallback(1));
                    instance = holder;
                }
            }
        }
        return instance;
    }

    @Override
    public File getSessionFile() {
        // The file getters in this class all read fields of a SessionFiles target.
        return ((SessionFiles) target).sessionFile;
    }

    /**
     * Sends one binder transaction with code 2 to the bound service; the parcel carries a
     * ResultCallback built from rpcCall as a strong binder, followed by request.key.
     */
    @Override
    public void accept(Object o, Object o2) {
        RequestHolder request = (RequestHolder) target;
        ServiceClient client = (BoundClient) o;
        RpcCall rpcCall = (RpcCall) o2;

        ResultCallback callback = new ResultCallback(rpcCall);

        BinderProxy service = (ActivityDelayedRunnable) client.getService();
        String key = request.key;
        Parcel data = service.obtainData();
        int flag = ParcelHelper.flag;
        // Parcel values are read back in the order they were written, so the binder has to go in
        // before the key.
        data.writeStrongBinder(callback);
        data.writeString(key);
        service.transact(data, 2);
    }

    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean allClosed) {
        ((z_2) target).t(menuBuilder);
    }

    @Override
    public File getDeviceFile() {
        return ((SessionFiles) target).deviceFile;
    }

    @Override
    public boolean perform(View child) {
        switch (kind) {
            case 11: {
                ViewPager2 pager = (ViewPager2) child;
                PagerController controller = (PagerController) target;
                // Moves one page back; the move is made only when user input is enabled on the pager, yet
                // true is always returned.
                int previousItem = pager.getCurrentItem() - 1;
                // The index comes from child's current item but is applied to the controller's own
                // pager: with child on item 3, the controller's pager smooth-scrolls to item 2.
                ViewPager2 c2 = (ViewPager2) controller.pager;
                if (c2.isUserInputEnabled()) c2.setCurrentItem(previousItem, true);
                return true;
            }
            default: {
                SwipeDismissBehavior behavior = (SwipeDismissBehavior) target;
                // Only when behavior.v accepts the child is the child moved and hidden, and that
                // same answer is returned.
                boolean canSwipeDismissView = behavior.v(child);
                if (canSwipeDismissView) {
                    WeakHashMap weakHashMap = ViewCompat.weakMap;
                    boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                    int d = behavior.d;
                    // With d 1 in left-to-right layout or d 0 in right-to-left, the offset is
                    // negated. A 400-pixel-wide child then moves 400 pixels left; otherwise it
                    // moves 400 pixels right.
                    boolean mCanSwipeRightLtr = (d == 0 && isRtl) || (d == 1 && !isRtl);
                    int mViewWidth = child.getWidth();
                    if (mCanSwipeRightLtr) {
                        mViewWidth = -mViewWidth;
                    }
                    child.offsetLeftAndRight(mViewWidth);
                    // The child keeps its layout slot but ends up a full width away from it and
                    // fully transparent.
                    child.setAlpha(0.0f);
                }
                return canSwipeDismissView;
            }
        }
    }

    @Override
    public void onFailure(ApiCall call, Throwable error) {
        switch (kind) {
            default: {
                // Any kind other than 8 settles the target future with the error.
                ResponseFuture cancellable = (ResponseFuture) target;
                cancellable.completeExceptionally(error);
                return;
            }
            case 8: {
                // Unwraps only one level: a WrappedException contributes its wrapped throwable,
                // and any other error is used as it is.
                Throwable exceptionOrNull = error instanceof WrappedException ? ((WrappedException) error).wrapped : error;
                LazyHolder logger = SdkLogger.instance;
                SdkLog.logError(exceptionOrNull);
                ((LoginResultHandler) target).invoke(null, exceptionOrNull);
            }
        }
    }

    @Override
    public boolean animate(Object resource, com.bumptech.glide.request.animation.GlideAnimation.ViewAdapter target) {
        Drawable drawable = (Drawable) resource;
        Drawable current = target.getCurrentDrawable();
        // With no current drawable there is nothing to fade from, so the work goes to the
        // animation held in the field and false is returned. Here this.target is that field, while
        // target alone is the view adapter parameter.
        if (current == null) {
            ((DrawableAnimation) this.target).animate(drawable, target);
            return false;
        }

        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{current, drawable});
        // With cross-fade on, the old layer fades out while the new one fades in, so after 300 ms
        // a partly transparent new drawable does not show the old one beneath it.
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(300);
        target.setDrawable(transitionDrawable);
        return true;
    }

    @Override
    public File getAppFile() {
        return ((SessionFiles) target).appFile;
    }

    @Override
    public String getId() {
        return "GifFrameResourceDecoder.com.bumptech.glide.load.resource.gif";
    }

    @Override
    public ExitInfo getExitInfo() {
        // nativeCore's first element is the minidump file and its second is the exit info; with no
        // nativeCore this returns null.
        FirebaseIdKey core = ((SessionFiles) target).nativeCore;

        return core != null ? (ExitInfo) core.second : null;
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menuBuilder) {
        // When the window has a callback, it is told about the menu opening with feature id 108;
        // true is returned whether or not a callback is set.
        Window.Callback callback = ((z_2) target).l.getCallback();
        if (callback != null) {
            callback.onMenuOpened(108, menuBuilder);
        }
        return true;
    }

    @Override
    public void onResponse(ApiCall call, ApiResponse result) {
        switch (kind) {
            default: {
                // Any kind other than 8 completes the target future with the response, with or
                // without a body.
                ResponseFuture cancellable = (ResponseFuture) target;
                cancellable.complete(result);
                return;
            }
            case 8: {
                Object body = result.body;

                // A body means success: it is logged and then passed to the handler as the User,
                // with no error.
                if (body != null) {
                    LazyHolder logger = SdkLogger.instance;
                    SdkLog.logInfo(body);
                    ((LoginResultHandler) target).invoke((User) body, null);
                } else {
                    HttpError httpError = new HttpError(result);

                    Throwable error;
                    // Any throwable raised while reading the error body becomes the error passed
                    // on instead of an ApiError. This covers a missing body, null text failing
                    // checkNotNull and malformed JSON.
                    try {
                        ApiResponse errorResponse = httpError.response;
                        ResponseContent errorBody = errorResponse != null ? errorResponse.errorBody : null;
                        String errorText = errorBody != null ? errorBody.text() : null;
                        com.google.gson.Gson gson = SdkJson.gson;
                        IntrinsicChecks.checkNotNull(errorText);
                        ApiErrorResponse response = (ApiErrorResponse) SdkJson.fromJson(ApiErrorResponse.class, errorText);
                        // The cause is parsed as JSON from the string form of response.b(), and a
                        // null result falls back to ApiErrorCause.Unknown; the HTTP code comes
                        // from the response.
                        ApiErrorCause cause = (ApiErrorCause) SdkJson.fromJson(ApiErrorCause.class, String.valueOf(response.b()));
                        error = new ApiError(httpError.code, cause == null ? ApiErrorCause.Unknown : cause, response);
                    } catch (Throwable th2) {
                        error = th2;
                    }

                    // Sent through onFailure so that its kind 8 branch logs the error and calls
                    // the handler with a null user.
                    onFailure(call, error);
                }
            }
        }
    }

    @Override
    public Resource decode(int width, int height, Object obj) {
        // A null frame from the decoder yields a null resource; otherwise the frame is wrapped,
        // together with target's BitmapPool, in a BitmapResource.
        Bitmap bitmap = ((FrameDecoder) obj).nextFrame();
        BitmapPool pool = (BitmapPool) target;
        if (bitmap == null) {
            return null;
        }
        return new BitmapResource(bitmap, pool);
    }

    @Override
    public File getMinidumpFile() {
        return (File) ((SessionFiles) target).nativeCore.first;
    }

    @Override
    public File getMetadataFile() {
        return ((SessionFiles) target).metadataFile;
    }

    @Override
    public File getBinaryImagesFile() {
        return ((SessionFiles) target).binaryImagesFile;
    }

    /**
     * Needs a TaggedAdapter target whose own target is a TaskImpl, and completes that task with a
     * null result.
     */
    public void completeTask() {
        TaskImpl task = (TaskImpl) ((TaggedAdapter) target).target;
        task.setResult(null);
    }

    @Override
    public void onComplete(TaskResult task) {
        // Counts down once per completed task, whatever the outcome, so a thread waiting on the
        // latch resumes after as many completions as the latch was created with.
        CountDownLatch countDownLatch = (CountDownLatch) target;
        countDownLatch.countDown();
    }

    @Override
    public Object createEngine(String object) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Delegates to the target EngineSource with a null second argument;
        // NoSuchAlgorithmException and NoSuchPaddingException from it reach the caller unchanged.
        EngineSource source = (EngineSource) target;
        return source.newEngine(object, null);
    }

    public void logAnalyticsEvent(String eventName, Bundle params) {
        HashSet flags = ContextHolder.flags;
        // Events are dropped without notice until SdkState reports that it is initialized; target
        // must be an EventLogger from a kind 12 constructor.
        if (SdkState.isInitialized()) {
            ((EventLogger) target).logEvent(eventName, params);
        }
    }

    /**
     * Adds the values to target's MultiMap under k. For example, putAll("a", 1, 2) on an empty map
     * stores the list [1, 2] under "a", and a later putAll("a", 3) extends it to [1, 2, 3].
     */
    public void putAll(Object k, Object... vArr) {
        Object obj;
        List valueList = Arrays.asList(vArr);
        MultiMap multimap = (MultiMap) target;
        // A null key fails before anything is stored, with a message listing the values: a null
        // key with values 1 and 2 gives "null key in entry: null=[1, 2]".
        if (k == null) {
            StringBuilder message = new StringBuilder();
            message.append("null key in entry: null=");
            Iterator iterator = valueList.iterator();
            StringBuilder values = new StringBuilder("[");
            boolean first = true;
            while (iterator.hasNext()) {
                if (!first) {
                    values.append(", ");
                }
                values.append(iterator.next());
                first = false;
            }
            values.append(']');
            message.append(values.toString());
            throw new NullPointerException(message.toString());
        }
        Collection collection = (Collection) multimap.get(k);
        // For an existing key, each value is checked and then added in turn. If the third value is
        // null, the first two are already in the collection when the check throws.
        if (collection != null) {
            for (Object value : valueList) {
                EntryChecks.checkEntryNotNull(k, value);
                collection.add(value);
            }
            return;
        }
        Iterator valueIterator = valueList.iterator();
        // A new key with no values stores nothing, and a new list goes into the map only after
        // every value has passed its null check.
        if (valueIterator.hasNext()) {
            ValueList newValues = ValueList.create();
            while (valueIterator.hasNext()) {
                obj = valueIterator.next();
                EntryChecks.checkEntryNotNull(k, obj);
                newValues.add(obj);
            }
            multimap.put(k, newValues);
        }
    }

    /**
     * Returns the cached settings as a JSON object, or null when the file is missing or when
     * reading or parsing throws; such exceptions are logged, not propagated.
     */
    public JSONObject readCachedSettings() {
        // Level 3 is Log.DEBUG, and level 2 below is Log.VERBOSE.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        JSONObject jSONObject = null;
        FileInputStream fileInputStream = null;
        try {
            try {
                File file = (File) target;
                if (file.exists()) {
                    fileInputStream = new FileInputStream(file);
                    jSONObject = new JSONObject(StreamUtils.readFully(fileInputStream));
                } else if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
                }
            } catch (Exception e10) {
                Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e10);
            }
            return jSONObject;
        } finally {
            // Closes the stream after a successful read and after a parse failure alike.
            StreamUtils.closeQuietly(fileInputStream, "Error while closing settings cache file.");
        }
    }
}
