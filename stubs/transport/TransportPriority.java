// Stand-in for Google datatransport's Priority (datatransport is not served).
package transport;

public enum TransportPriority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
