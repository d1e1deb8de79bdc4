/* Stand-in for Retrofit's Call.enqueue (library internal, not rebuilt here). */
package network;

public interface PendingCall {
    void enqueue(Object callback);
}
