/*
 * Holds one untyped value and implements many unrelated callback and helper interfaces over it.
 * Each method casts value to the type it needs, such as a name/value header list, a token
 * callback, a context, a file, a menu popup or delegate, a decoder pool, an engine wrapper, a task
 * holder or a Callable. The int constructor picks the initial value by code, while the other
 * constructors take it from the caller. Which methods may be called therefore depends on what
 * value holds, and a mismatch fails with a ClassCastException.
 */
package app.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.y_2;
import androidx.appcompat.app.z_2;

import app.transcode.DispatchHolder;

import auth.AuthCompleteListener;

import bitmap.BitmapCache;

import callback.TokenCallback;

import channel.ChannelSource;

import client.ServiceClient;

import com.kakao.sdk.auth.model.AgtResponse;

import compat.HandlerFactory;

import crypto.EngineWrapper;
import crypto.ProviderPolicy;

import decoder.SourceDecoder;

import diskcache.CacheDirectorySource;

import format.TextFormat;

import gif.GifFrameDecoder;

import gms.RemoteCall;

import headers.MessageRunnable;

import holder.TaskHolder;

import image.PooledBitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Callable;

import lang.NullChecks;

import menu.ActivityDelayedRunnable;
import menu.CascadingPopup;
import menu.MenuBuilder;
import menu.MenuInfo;
import menu.MenuPresenterCallback;

import network.AdultCheckCancelAction;
import network.ApiCall;
import network.ApiResponse;
import network.CallFuture;
import network.HttpErrorException;
import network.PendingCall;
import network.ResponseAdapter;

import remote.BaseProxy;
import remote.ParcelHelper;
import remote.RemoteClient;
import remote.ResultCallback;
import remote.ServiceStub;

import request.ServiceRequest;

import resource.DecodedResource;

import result.ResultMarker;

import runnable.DispatchRunnable;

import sdk.ContextHolder;

import source.ValueSource;

import support.AuthErrorFactory;
import support.HeaderChecks;

import tasks.SuccessListener;
import tasks.Task;
import tasks.TaskContinuation;
import tasks.TaskSource;

import text.TextUtil;

import util.HexChars;

import widget.MenuHoverListener;

public final class ObjectHolder implements CacheDirectorySource, RemoteCall, AdultCheckCancelAction, SuccessListener,
        MenuPresenterCallback, ProviderPolicy, MenuHoverListener, ChannelSource, ValueSource, ResponseAdapter,
        TaskContinuation, SourceDecoder {
    public static volatile ObjectHolder instance;
    /**
     * Set only by a constructor and never reassigned by the methods shown.
     */
    public Object value;

    public ObjectHolder() {
    }

    /**
     * Codes 3, 7, 8 and 10 select a deque, a header list sized for ten name/value pairs,
     * app-private shared preferences, or a main-thread Handler. Any other code gives an empty
     * HashSet, the form LibraryVersionSet's describe expects.
     */
    public ObjectHolder(int i) {
        switch (i) {
            case 3:
                char[] hexChars = HexChars.DIGITS;
                // This deque is the pool that release offers decoders to.
                this.value = new ArrayDeque(0);
                return;
            case 7:
                this.value = new ArrayList(20);
                return;
            case 8:
                SharedPreferences sharedPreferences = ContextHolder.getApplicationContext().getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", 0);
                NullChecks.checkExpression(sharedPreferences, "FacebookSdk.getApplicati\u2026ME, Context.MODE_PRIVATE)");
                this.value = sharedPreferences;
                return;
            case 10:
                Looper mainLooper = Looper.getMainLooper();
                // From API 28 the platform factory builds an asynchronous handler. Below that, the
                // non-public three-argument constructor is called by reflection with async set to
                // true. If that constructor cannot be reached, a plain, non-asynchronous Handler
                // is used instead.
                Handler createAsync = Build.VERSION.SDK_INT >= 28 ? HandlerFactory.createAsync(mainLooper) : null;
                if (Build.VERSION.SDK_INT < 28) {
                    try {
                        createAsync = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(mainLooper, null, Boolean.TRUE);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        createAsync = new Handler(mainLooper);
                    } catch (InvocationTargetException e) {
                        // Exceptions thrown inside the constructor are unwrapped, so the caller
                        // sees the original RuntimeException or Error; checked causes are wrapped
                        // in a RuntimeException.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw ((RuntimeException) cause);
                        }
                        if (cause instanceof Error) {
                            throw ((Error) cause);
                        }
                        throw new RuntimeException(cause);
                    }
                }
                this.value = createAsync;
                return;
            default:
                this.value = new HashSet();
                return;
        }
    }

    public ObjectHolder(Object obj) {
        this.value = obj;
    }

    @Override
    public void accept(Object o, Object o1) {
        ServiceClient serviceClient = (RemoteClient) o;
        TaskSource taskSource = (TaskSource) o1;
        ResultCallback resultCallback = new ResultCallback(taskSource, 1);
        BaseProxy service = (ServiceStub) serviceClient.getService();
        ServiceRequest serviceRequest = (ServiceRequest) this.value;
        // The binder callback is written before the request, and a parcel must be read in write
        // order, so these two writes must not be swapped.
        Parcel parcel = service.obtainParcel();
        int flags = ParcelHelper.FLAGS;
        parcel.writeStrongBinder(resultCallback);
        ParcelHelper.writeParcelable(parcel, serviceRequest);
        service.transact(parcel, 1);
    }

    @Override
    public final void onFailure(ApiCall call, Throwable e) {
        ((TokenCallback) this.value).invoke(null, e);
    }

    public void setField(Serializable serializable, Object obj) {
        try {
            ((Field) this.value).set(serializable, obj);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void deliverResult(ApiCall call, ApiResponse response) {
        TokenCallback tokenCallback = (TokenCallback) this.value;
        AgtResponse agtResponse = (AgtResponse) response.body;
        // A present body yields the token from its a() method with no error. A missing body gives
        // a null result and an auth error built from the HTTP response.
        if (agtResponse != null) {
            tokenCallback.invoke(agtResponse.a(), null);
            return;
        }
        ResultMarker marker = AuthCompleteListener.STATE;
        tokenCallback.invoke(null, AuthErrorFactory.fromResponse(new HttpErrorException(response)));
    }

    @Override
    public File getExternalCacheFile() {
        File externalCacheDir = ((Context) this.value).getExternalCacheDir();
        // With no external cache directory, for example when shared storage is unavailable, null
        // is returned. Otherwise the result is a cache subfolder, which is not created here.
        if (externalCacheDir == null) {
            return null;
        }
        return new File(externalCacheDir, "cache");
    }

    @Override
    public FileChannel openChannel() throws FileNotFoundException {
        // Each call opens a new stream on the held file. The caller owns the channel and must
        // close it, which also closes the stream.
        return new FileInputStream((File) this.value).getChannel();
    }

    /**
     * Removes only callbacks posted with this menu as token, which is how postPanelUpdate tags its
     * delayed runnable, so work queued for other menus survives.
     */
    @Override
    public void onItemHoverExit(MenuBuilder menuBuilder, MenuItem item) {
        ((CascadingPopup) this.value).handler.removeCallbacksAndMessages(menuBuilder);
    }

    public void add(String name, String value) {
        NullChecks.checkParameter(name, "name");
        NullChecks.checkParameter(value, "value");
        HeaderChecks.checkName(name);
        HeaderChecks.checkValue(value, name);
        addLenient(name, value);
    }

    @Override
    public String getId() {
        return "FileDescriptorBitmapDecoder.com.bumptech.glide.load.data.bitmap";
    }

    public void addLenient(String name, String value) {
        NullChecks.checkParameter(name, "name");
        NullChecks.checkParameter(value, "value");
        // Headers are stored as alternating entries: a name at an even index and its value at the
        // next odd index. Both removeAll and build rely on this pairing. Only the value is
        // trimmed.
        ArrayList values = (ArrayList) this.value;
        values.add(name);
        values.add(TextUtil.trim(value).toString());
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menuBuilder) {
        z_2 delegate = (z_2) this.value;
        // Only the root menu reaches the window callback, and only when F is true and Q_3 is
        // false. The method returns true in every case.
        if (menuBuilder == menuBuilder.getRootMenu() && delegate.F) {
            Window.Callback callback = delegate.l.getCallback();
            if (callback != null && !delegate.Q_3) {
                callback.onMenuOpened(108, menuBuilder);
            }
        }
        return true;
    }

    @Override
    public Type getType() {
        return (Type) this.value;
    }

    @Override
    public DecodedResource decode(int width, int height, Object source) throws IOException {
        ParcelFileDescriptor descriptor = (ParcelFileDescriptor) source;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The retriever is released and the descriptor closed before the null check, so both are
        // freed even when no frame comes back. In that case the method returns null; otherwise the
        // frame is wrapped with the held bitmap cache.
        retriever.setDataSource(descriptor.getFileDescriptor());
        Bitmap frameAtTime = retriever.getFrameAtTime();
        retriever.release();
        descriptor.close();
        BitmapCache bitmapCache = (BitmapCache) this.value;
        if (frameAtTime == null) {
            return null;
        }
        return new PooledBitmap(frameAtTime, bitmapCache);
    }

    // Only the header name is validated; the value is added as given.
    public void addNonAscii(String name, String value) {
        NullChecks.checkParameter(name, "name");
        NullChecks.checkParameter(value, "value");
        // Names must be non-empty and may contain only characters from '!' to '~'. Spaces, control
        // characters and anything from DEL upward are rejected; for example, "X Y" fails at index
        // 1 with 0x20.
        if (name.length() <= 0) {
            throw new IllegalArgumentException("name is empty");
        }
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char charAt = name.charAt(i);
            if ('!' > charAt || charAt >= '\u007f') {
                String message = TextFormat.format("Unexpected char %#04x at %d in header name: %s", (int) charAt, i, name);
                throw new IllegalArgumentException(message.toString());
            }
        }
        addLenient(name, value);
    }

    public MessageRunnable build() {
        // The list is copied into a new array, so later additions to this holder do not reach the
        // built object.
        return new MessageRunnable((String[]) ((ArrayList) this.value).toArray(new String[0]));
    }

    @Override
    public void postPanelUpdate(MenuBuilder menuBuilder, ActivityDelayedRunnable menuItem) {
        CascadingPopup popup = (CascadingPopup) this.value;
        Handler handler = popup.handler;
        // All pending callbacks on the popup's handler are cancelled first. Then the menu's
        // position among the showing menus is looked up; if the menu is not shown, nothing is
        // posted.
        handler.removeCallbacksAndMessages(null);
        ArrayList arrayList = popup.showingMenus;
        int size = arrayList.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                i = -1;
                break;
            } else if (menuBuilder == ((MenuInfo) arrayList.get(i)).menu) {
                break;
            } else {
                i++;
            }
        }
        if (i == -1) {
            return;
        }
        // The runnable gets the next showing menu, or null when this menu is the last. For
        // example, with three menus shown and this one at index 1, it gets index 2. The runnable
        // is posted 200 ms ahead with the menu as token.
        int next = i + 1;
        handler.postAtTime(new DispatchRunnable(this, next < arrayList.size() ? (MenuInfo) arrayList.get(next) : null, menuItem, menuBuilder, 9, false), menuBuilder, SystemClock.uptimeMillis() + 200);
    }

    @Override
    public void onSuccess(Object o) {
        // The success value is ignored; success only completes the task owned by the held
        // completion source.
        Void result = (Void) o;
        ((TaskSource) ((TaskHolder) this.value).completion).task.complete();
    }

    /**
     * Synchronized, so concurrent releases do not interleave their updates to the shared deque.
     */
    public synchronized void release(GifFrameDecoder decoder) {
        decoder.header = null;
        decoder.data = null;
        decoder.pixels = null;
        Bitmap previousImage = decoder.previousImage;
        // The previous frame goes back to the bitmap pool; if the pool refuses it, the bitmap is
        // recycled at once.
        if (previousImage != null && !((BitmapCache) decoder.bitmapProvider.pool).put(previousImage)) {
            previousImage.recycle();
        }
        decoder.previousImage = null;
        decoder.rawData = null;
        ((ArrayDeque) this.value).offer(decoder);
    }

    // Tries the preferred providers in order and keeps the first failure as the cause.
    @Override
    public Object getInstance(String algorithm) throws GeneralSecurityException {
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
        ArrayList list = new ArrayList<>();
        // Only installed providers are kept, in the listed order. If none is installed, the
        // exception thrown at the end has a null cause.
        for (int i = 0; i < 3; i++) {
            Provider provider = Security.getProvider(providerNames[i]);
            if (provider != null) {
                list.add(provider);
            }
        }
        Exception cause = null;
        for (Provider provider : (ArrayList<Provider>) list) {
            try {
                return ((EngineWrapper) this.value).getInstance(algorithm, provider);
            } catch (Exception e) {
                if (cause == null) {
                    cause = e;
                }
            }
        }
        throw new GeneralSecurityException("No good Provider found.", cause);
    }

    public void removeAll(String name) {
        ArrayList values = (ArrayList) this.value;
        for (int i = 0; i < values.size(); i += 2) {
            if (name.equalsIgnoreCase((String) values.get(i))) {
                // Only names are compared, case-insensitively, stepping two entries at a time. A
                // match removes the name and then the value that shifts into the same index.
                // Moving i back by two makes the pair that slides in get checked next. For
                // example, removing "a" from [A, 1, b, 2] leaves [b, 2] and then checks b at index
                // 0.
                values.remove(i);
                values.remove(i);
                i -= 2;
            }
        }
    }

    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean closeAll) {
        z_2 delegate = (z_2) this.value;
        MenuBuilder rootMenu = menuBuilder.getRootMenu();
        y_2 panel = null;
        // A submenu is replaced by its root, so the search looks for the panel that owns the whole
        // menu tree. A null panel array means no match, and the method returns early.
        boolean isSubMenu = rootMenu != menuBuilder;
        if (isSubMenu) {
            menuBuilder = rootMenu;
        }
        y_2[] panels = delegate.L_2;
        int length = panels != null ? panels.length : 0;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            y_2 candidate = panels[i];
            if (candidate != null && candidate.h == menuBuilder) {
                panel = candidate;
                break;
            }
            i++;
        }
        if (panel == null) {
            return;
        }
        // For a submenu, s is called with the panel and root menu, and u always gets true. For the
        // root menu, closeAll is passed through.
        if (isSubMenu) {
            delegate.s(panel.a, panel, rootMenu);
            delegate.u(panel, true);
        } else {
            delegate.u(panel, closeAll);
        }
    }

    @Override
    public Object then(Task task) throws Exception {
        // The finished task is ignored; the held Callable's result or exception becomes the
        // continuation's outcome.
        return ((Callable) this.value).call();
    }

    @Override
    public Object createFuture(PendingCall call) {
        // The future is returned before the call completes. The enqueued DispatchHolder holds the
        // same future, so results arrive through it.
        CallFuture future = new CallFuture(call);
        call.enqueue(new DispatchHolder(21, future));
        return future;
    }
}
