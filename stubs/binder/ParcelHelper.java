// Stand-in for Google Play services' parcel helper constants (GMS internal under an invented name).
package binder;

public final class ParcelHelper {
    public static int flag;

    private ParcelHelper() {
    }
}
