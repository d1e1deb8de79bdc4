/* Stand-in for one GMS service proxy (library internal, not rebuilt here). */
package remote;

import android.os.IBinder;

public class ServiceStub extends BaseProxy {
    public ServiceStub(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
