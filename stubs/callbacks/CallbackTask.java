// Stand-in for Cronet's Java callback tasks (Cronet is not served; not rebuilt here): kind 8 is the redirect callback.
package callbacks;

import http.GoogleVisionTimeoutRunnable;
import http.ResponseDetails;

public class CallbackTask implements Runnable {
    public final GoogleVisionTimeoutRunnable runner;
    public final ResponseDetails info;
    public final String url;
    public final int kind;

    public CallbackTask(GoogleVisionTimeoutRunnable runner, ResponseDetails info, String url, int kind) {
        this.runner = runner;
        this.info = info;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Cronet is not rebuilt: no user callback stands behind the runner.
    }
}
