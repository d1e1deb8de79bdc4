/* Stand-in for OkHttp's Headers (library internal, not rebuilt here): alternating names and values. */
package headers;

public class MessageRunnable {
    public final String[] namesAndValues;

    public MessageRunnable(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }
}
