// Stand-in for Kotlin's Lazy (Kotlin runtime internal): a value made once, on first use.
package lazy;

public abstract class LazyHolder {
    private Object value;
    private boolean made;

    protected abstract Object create();

    public synchronized Object getValue() {
        if (!made) {
            value = create();
            made = true;
        }
        return value;
    }
}
