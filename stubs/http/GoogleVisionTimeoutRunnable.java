// Stand-in for Cronet's JavaUrlRequest callback runner (Cronet is not served; not rebuilt here).
package http;

public class GoogleVisionTimeoutRunnable {
    public void runCallback(Runnable callback, String name) {
        callback.run();
    }
}
