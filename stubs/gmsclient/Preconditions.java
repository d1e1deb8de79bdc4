// Stand-in for Google Play services' Preconditions (GMS internal under an invented name).
package gmsclient;

public final class Preconditions {
    private Preconditions() {
    }

    public static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
