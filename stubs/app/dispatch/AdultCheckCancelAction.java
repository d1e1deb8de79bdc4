// Stand-in for Google datatransport's upload-and-wait task holder (datatransport is not served): the transport to upload.
package app.dispatch;

import delivery.ContextTransport;

public class AdultCheckCancelAction {
    public final ContextTransport transport;

    public AdultCheckCancelAction(ContextTransport transport) {
        this.transport = transport;
    }
}
