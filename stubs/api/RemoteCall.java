// Stand-in for Google Play services' RemoteCall (GMS internal under an invented name): one call on a bound client,
// completing the given completion source.
package api;

public interface RemoteCall {
    void accept(Object client, Object completion);
}
