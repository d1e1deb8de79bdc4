// Stand-in for Google datatransport's TransportContext (datatransport is not served): backend name and priority.
package delivery;

import transport.TransportPriority;

public class DeliveryContext {
    public final String backendName;
    public final TransportPriority priority;

    public DeliveryContext(String backendName, TransportPriority priority) {
        this.backendName = backendName;
        this.priority = priority;
    }

    public DeliveryContext withPriority(TransportPriority priority) {
        return new DeliveryContext(backendName, priority);
    }
}
