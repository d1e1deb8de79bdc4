// Stand-in for a Google Play services request (GMS internal under an invented name): the key it sends.
package binder;

public class RequestHolder {
    public final String key;

    public RequestHolder(String key) {
        this.key = key;
    }
}
