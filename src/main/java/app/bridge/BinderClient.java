/*
 * Concrete binder client that passes its binder, string and int constructor arguments unchanged to
 * BinderBase.
 */
package app.bridge;

import android.os.IBinder;

import binder.BinderBase;

public final class BinderClient extends BinderBase {
    public BinderClient(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
