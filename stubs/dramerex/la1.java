// Stand-in for a Google Mobile Ads SDK internal initializer. No ad network is reached: initializing marks the
// stand-in SDK as started and reports completion to the listener.
package dramerex;

import android.util.Log;

import adinit.AuthCompleteListener;
import adinit.InitListener;
import adinit.InitStatus;

public final class la1 {
    private final AuthCompleteListener config;
    private volatile boolean initialized;

    public la1(AuthCompleteListener config) {
        this.config = config;
    }

    /** Starts the stand-in SDK once and reports completion to the listener. */
    public void a(InitListener listener) {
        synchronized (this) {
            if (!initialized) {
                Log.i("AdsStandIn", "ads SDK stand-in started for " + config.applicationId);
                initialized = true;
            }
        }
        if (listener != null) {
            listener.onInitializationComplete(new InitStatus());
        }
    }
}
