/* Stand-in for datatransport's Event (library internal, not rebuilt here). */
package events;

public class Event {
    public final Object payload;
    public final Priority priority;
    public final Object context;

    public Event(Object payload, Priority priority, Object context) {
        this.payload = payload;
        this.priority = priority;
        this.context = context;
    }
}
