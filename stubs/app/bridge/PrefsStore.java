/* Stand-in for Google Sign-In's stored-account Storage (library internal, not rebuilt here): keys in one SharedPreferences file. */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance over the application context; read takes the lock and returns null for a missing
 * key.
 */
public class PrefsStore {
    private static PrefsStore sInstance;

    public final ReentrantLock lock = new ReentrantLock();
    public final SharedPreferences prefs;

    PrefsStore(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrefsStore(context.getApplicationContext());
        }
        return sInstance;
    }

    public static String buildKey(String prefix, String id) {
        return prefix + ":" + id;
    }

    public void load() {
        prefs.getAll();
    }

    public String read(String key) {
        lock.lock();
        try {
            return prefs.getString(key, null);
        } finally {
            lock.unlock();
        }
    }
}
