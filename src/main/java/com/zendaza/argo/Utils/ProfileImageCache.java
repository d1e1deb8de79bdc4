package com.zendaza.argo.Utils;

import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves profile thumbnail byte[]s from a small in-memory LRU, loading misses from the
 * database on a single background thread and delivering them on the main thread.
 * Missing thumbnails are cached as well, so repeat lookups do not query the database again.
 */
public final class ProfileImageCache {

    /** Receives thumb bytes (null when there is no thumbnail). */
    public interface Callback {
        void onResult(byte[] bytes);
    }

    /** A Callback that receives the thumb bytes through onFinishedFetch. */
    public abstract static class OnImageFetchListener implements Callback {
        public abstract void onFinishedFetch(byte[] thumb);

        @Override
        public final void onResult(byte[] bytes) {
            onFinishedFetch(bytes);
        }
    }

    private static final ExecutorService IO = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "profile-img-io");
        thread.setDaemon(true);
        return thread;
    });

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Sentinel for a profile with no thumbnail; compared by identity so a real empty array is not
     * confused with it.
     */
    private static final byte[] EMPTY = new byte[0];

    /**
     * The 2 MiB limit is measured in bytes through sizeOf.
     */
    private static final LruCache<String, byte[]> CACHE = new LruCache<String, byte[]>(2 * 1024 * 1024) {
        @Override
        public int sizeOf(String key, byte[] value) {
            // EMPTY weighs 0, so missing thumbnails never evict real ones.
            return value == null ? 0 : value.length;
        }
    };

    private ProfileImageCache() {
    }

    /** Thumbnail bytes for {@code profileId}. Never reads the database on the caller thread. */
    public static void getThumb(final String profileId, final Callback callback) {
        if (callback == null) {
            return;
        }
        if (profileId == null) {
            // A null id answers immediately on the caller thread; cache hits do too, misses answer
            // later on the main thread.
            callback.onResult(null);
            return;
        }
        byte[] hit = CACHE.get(profileId);
        if (hit != null) {
            callback.onResult(hit == EMPTY ? null : hit);
            return;
        }
        // Concurrent misses for one id each queue a load; the single thread runs them in order.
        IO.execute(() -> loadThumb(profileId, callback));
    }

    /** Drop a profile's cached thumbnail; call when it changes or is removed. */
    public static void invalidate(String profileId) {
        if (profileId != null) {
            CACHE.remove(profileId);
        }
    }

    /** Drop all cached thumbnails. */
    public static void invalidateAll() {
        CACHE.evictAll();
    }

    private static void loadThumb(String profileId, Callback callback) {
        byte[] data = null;
        try {
            DBHelper dbHelper = DBHelper.getInstance();
            if (dbHelper != null) {
                data = dbHelper.getUserThumbImg(profileId);
            }
        } catch (Throwable e) {
        }
        if (data != null) {
            CACHE.put(profileId, data);
        } else {
            CACHE.put(profileId, EMPTY);
        }
        final byte[] result = data;
        MAIN.post(() -> deliverThumb(callback, result));
    }

    public static void loadImage(String profileId, Callback callback) {
        loadThumb(profileId, callback);
    }

    public static void deliverImage(Callback callback, byte[] bytes) {
        deliverThumb(callback, bytes);
    }

    private static void deliverThumb(Callback callback, byte[] bytes) {
        try {
            callback.onResult(bytes);
        } catch (Throwable thr) {
            // Listener failures are ignored.
        }
    }
}
