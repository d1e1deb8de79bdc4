/* Stand-in for Dagger's DoubleCheck (library internal, not rebuilt here): of() gives a provider that yields one shared value. */
package inject;

import provide.Provider;

public final class MemoizedProvider implements Provider {
    private final Object source;
    private Object value;
    private boolean made;

    private MemoizedProvider(Object source) {
        this.source = source;
    }

    public static Provider of(Object source) {
        return source instanceof MemoizedProvider ? (Provider) source : new MemoizedProvider(source);
    }

    @Override
    public synchronized Object get() {
        if (!made) {
            // A non-provider source is itself the value; Dagger's DoubleCheck needs a non-null
            // provider.
            value = source instanceof Provider ? ((Provider) source).get()
                    : source instanceof InstanceFactory ? ((InstanceFactory) source).get() : source;
            made = true;
        }
        return value;
    }
}
