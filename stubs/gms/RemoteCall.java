/* Stand-in for GMS's RemoteCall (library internal, not rebuilt here). */
package gms;

public interface RemoteCall {
    void accept(Object client, Object completionSource);
}
