// Stand-in for Google datatransport's TransportRuntime (datatransport is not served): there is no backend, so the
// uploader only counts the upload requests it is given.
package delivery;

public class DeliveryRuntime {
    private static final DeliveryRuntime INSTANCE = new DeliveryRuntime();

    public final Uploader uploader = new Uploader();

    public static DeliveryRuntime getInstance() {
        return INSTANCE;
    }

    public static class Uploader {
        public int requests;

        public synchronized void upload(DeliveryContext context, int attemptNumber) {
            requests++;
        }
    }
}
