// Stand-in for Cronet's JavaUrlRequest callback executor wrapper (Cronet is not served; not rebuilt here).
package app.cronet;

import org.chromium.net.CronetException;
import org.chromium.net.UrlResponseInfo;

public class CallbackDispatcher {
    public interface Callback {
        void onFailed(CronetRequest request, UrlResponseInfo info, CronetException error);
    }

    public final CronetRequest request;
    public final Callback callback;
    public boolean finished;

    public CallbackDispatcher(CronetRequest request, Callback callback) {
        this.request = request;
        this.callback = callback;
    }

    public void finish() {
        finished = true;
    }
}
