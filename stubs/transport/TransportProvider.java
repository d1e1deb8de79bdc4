/* Stand-in for the datatransport TransportFactory (library internal, not rebuilt here). */
package transport;

import callbacks.TaggedTransformer;

import events.Encoding;
import events.Event;
import events.TransportSource;

import scheduling.TaggedScheduleCallback;

public interface TransportProvider extends TransportSource {
    interface Transport {
        void schedule(Event event, TaggedScheduleCallback callback);
    }

    Transport getTransport(String name, Encoding encoding, TaggedTransformer transformer);
}
