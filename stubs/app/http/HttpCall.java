// Stand-in for OkHttp's RealCall (OkHttp internal under an invented name): its transmitter knows whether it was cancelled.
package app.http;

public class HttpCall {
    public static class Transmitter {
        private volatile boolean canceled;

        public void cancel() {
            canceled = true;
        }

        public boolean isCanceled() {
            return canceled;
        }
    }

    public final Transmitter transmitter = new Transmitter();
}
