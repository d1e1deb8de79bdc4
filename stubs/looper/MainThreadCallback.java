/* Stand-in for a main-looper Handler.Callback (merged lambda; library internal, not rebuilt here). */
package looper;

import android.os.Handler;
import android.os.Message;

public class MainThreadCallback implements Handler.Callback {
    public final int kind;
    public final Object target;

    public MainThreadCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
