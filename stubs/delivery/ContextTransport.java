// Stand-in for Google datatransport's TransportImpl (datatransport is not served): the context it sends in.
package delivery;

public class ContextTransport {
    public final DeliveryContext context;

    public ContextTransport(DeliveryContext context) {
        this.context = context;
    }
}
