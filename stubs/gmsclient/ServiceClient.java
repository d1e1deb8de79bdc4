// Stand-in for Google Play services' BaseGmsClient (GMS internal under an invented name): the connected service.
package gmsclient;

public abstract class ServiceClient {
    public abstract Object getService();
}
