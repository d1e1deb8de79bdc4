/* Stand-in for GMS's parcel helper (library internal, not rebuilt here): a present marker then the parcelable. */
package remote;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelHelper {
    public static final int FLAGS = 0;

    private ParcelHelper() {
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, FLAGS);
        }
    }
}
