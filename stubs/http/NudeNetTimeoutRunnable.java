// Stand-in for Cronet's RequestFinishedInfo.Listener (Cronet is not served; not rebuilt here).
package http;

public interface NudeNetTimeoutRunnable {
    void onRequestFinished(RequestSummary summary);
}
