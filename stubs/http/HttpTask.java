// Stand-in for Cronet's Java request tasks (Cronet is not served; not rebuilt here): kind 2 reads into the sink.
package http;

import buffers.TextSink;

public class HttpTask implements Runnable {
    public final HttpRequest request;
    public final TextSink sink;
    public final int kind;

    public HttpTask(HttpRequest request, TextSink sink, int kind) {
        this.request = request;
        this.sink = sink;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Cronet is not rebuilt: there is no network stack to read from.
    }
}
