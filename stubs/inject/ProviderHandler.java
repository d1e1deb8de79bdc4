// Stand-in for Firebase's Deferred.DeferredHandler (Firebase internal under an invented name).
package inject;

public interface ProviderHandler {
    void onAvailable(ValueProvider provider);
}
