/*
 * Parcelable callback that crosses process boundaries as a binder: writing it stores a strong
 * binder wrapping this object, and results are expected through onResult.
 */
package app.remote;

import parcel.IndexedCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CallbackParcel implements Parcelable {
    public static final Creator<CallbackParcel> CREATOR = new IndexedCreator(24);
    public ResultStub binder;

    /**
     * Does nothing here; the class is not final, so subclasses can override it to receive result
     * codes and bundles.
     */
    public void onResult(int i, Bundle bundle) {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        // Synchronizing keeps concurrent writes from creating two binders for the same object.
        synchronized (this) {
            // The binder is created on the first write and reused afterwards.
            if (this.binder == null) {
                this.binder = new DialogActionListener(this);
            }
            parcel.writeStrongBinder(this.binder.asBinder());
        }
    }
}
