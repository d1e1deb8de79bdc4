/* Stand-in for datatransport's TransportFactory as a lazy value (library internal, not rebuilt here). */
package events;

public interface TransportSource {
}
