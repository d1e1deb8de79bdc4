// Stand-in for Cronet's JavaUrlRequest (Cronet is not served; not rebuilt here): tasks run at once, in order.
package http;

public class HttpRequest {
    public final GoogleVisionTimeoutRunnable listener;
    public final String url;

    public HttpRequest(GoogleVisionTimeoutRunnable listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    public void postTask(Runnable task, String name) {
        task.run();
    }
}
