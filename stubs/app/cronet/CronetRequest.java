// Stand-in for Cronet's JavaUrlRequest state (Cronet is not served; there is no network stack behind it): URL chain,
// state transitions and failure.
package app.cronet;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.chromium.net.CronetException;

public class CronetRequest {
    public static class Engine {
        public final AtomicInteger activeRequestCount = new AtomicInteger();
    }

    public final Engine engine;
    public String currentUrl;
    public String pendingRedirectUrl;
    public final List<String> urlChain = new ArrayList<String>();
    private final AtomicInteger state = new AtomicInteger(0);
    public CronetException failure;

    public CronetRequest(Engine engine, String url) {
        this.engine = engine;
        this.currentUrl = url;
        urlChain.add(url);
    }

    /** Moves from one state to the next and then runs the follow-up; a request in another state is left alone. */
    public void transitionStates(int expected, int next, Runnable afterTransition) {
        if (state.compareAndSet(expected, next) && afterTransition != null) {
            afterTransition.run();
        }
    }

    /**
     * Only records the error, and no onFailed is delivered.
     */
    public void fail(CronetException e) {
        failure = e;
    }

    /**
     * Only logs, while Cronet also fails the request with a callback exception.
     */
    public static void reportCallbackError(CronetRequest request, String method, Exception e) {
        Log.e("JavaUrlRequest", "Exception in " + method + " method", e);
    }
}
