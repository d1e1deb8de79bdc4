/* Stand-in for a GMS client bound to its service (library internal, not rebuilt here). */
package remote;

import client.ServiceClient;

public class RemoteClient implements ServiceClient {
    public ServiceStub service;

    @Override
    public Object getService() {
        return service;
    }
}
