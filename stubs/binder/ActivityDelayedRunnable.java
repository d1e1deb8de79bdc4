// Stand-in for a Google Play services service proxy (GMS internal under an invented name).
package binder;

import android.os.IBinder;

public class ActivityDelayedRunnable extends BinderProxy {
    public ActivityDelayedRunnable(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
