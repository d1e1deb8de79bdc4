/* Stand-in for AndroidX HandlerCompat.createAsync on API 28+ (library internal, not rebuilt here). */
package compat;

import android.os.Handler;
import android.os.Looper;

public final class HandlerFactory {
    private HandlerFactory() {
    }

    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
