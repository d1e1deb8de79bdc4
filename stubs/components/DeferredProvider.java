// Stand-in for Firebase components' OptionalProvider (Firebase internal under an invented name): the delegate may be
// provided once, and the waiting handler is told of it.
package components;

import inject.ProviderHandler;
import inject.ValueProvider;

public class DeferredProvider {
    public static final ValueProvider EMPTY = new ValueProvider() {
        @Override
        public Object get() {
            return null;
        }
    };

    public ProviderHandler handler;
    public volatile ValueProvider delegate = EMPTY;

    public DeferredProvider(ProviderHandler handler) {
        this.handler = handler;
    }
}
