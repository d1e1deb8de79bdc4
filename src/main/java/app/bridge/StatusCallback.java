/*
 * Binder interface with two callbacks, each of which receives a Play services Status.
 */
package app.bridge;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface StatusCallback extends IInterface {
    void onStatus(Status status);

    void onStatusChanged(Status status);
}
