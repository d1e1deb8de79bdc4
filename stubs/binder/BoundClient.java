// Stand-in for a Google Play services bound client (GMS internal under an invented name): the service proxy it holds.
package binder;

import gmsclient.ServiceClient;

public class BoundClient extends ServiceClient {
    private final Object service;

    public BoundClient(Object service) {
        this.service = service;
    }

    @Override
    public Object getService() {
        return service;
    }
}
